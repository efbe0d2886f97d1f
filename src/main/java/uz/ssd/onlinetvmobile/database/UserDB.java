package uz.ssd.onlinetvmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.objects.User;

public class UserDB extends DBHelper {

    public UserDB(Context context) {
        super(context);
    }

    /**
     * Add user data to the database after clearing old data
     *
     * @param data user data
     */
    public void setUserData(JSONObject data) {
        // The table is emptied before the new data is written, so data from a previous user does
        // not remain alongside it.
        clear();
        ContentValues values = new ContentValues();
        try {
            // A missing or mistyped key throws before the insert, so nothing is stored.
            values.put(userID, data.getInt("id"));
            values.put(userFirstName, data.getString("first_name"));
            values.put(userLastName, data.getString("last_name"));
            values.put(userBalance, data.getInt("balance"));
            values.put(userEmail, data.getString("email"));
            values.put(userBirthday, data.getString("birthday"));
            values.put(userGender, data.getInt("gender"));
            values.put(userRestrictions, data.getInt("restrictions"));
            values.put(userStatus, data.getInt("status"));
            values.put(userLastVisit, data.getString("last_visit"));
            values.put(userRegistered, data.getString("registered"));
            values.put(userToken, data.getString("token"));
            // parent_control, media_language and subscription are not written here and stay
            // NULL in the inserted row.
            db.insert(TABLE_USER, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get user data
     * The method get user data queried from the database and return as {@code User} object
     *
     * @return {@code User} object
     */
    public User getUser() {
        // Stays null when the table has no rows.
        User user = null;
        String selectQuery = "SELECT * FROM " + TABLE_USER;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // With several rows, the last row read wins. The literal 0 is passed in the
                // position after the token.
                user = new User(c.getInt(c.getColumnIndex(userID)),
                        c.getString(c.getColumnIndex(userFirstName)),
                        c.getString(c.getColumnIndex(userLastName)),
                        c.getInt(c.getColumnIndex(userBalance)),
                        c.getString(c.getColumnIndex(userEmail)),
                        c.getString(c.getColumnIndex(userBirthday)),
                        c.getInt(c.getColumnIndex(userGender)),
                        c.getInt(c.getColumnIndex(userRestrictions)),
                        c.getInt(c.getColumnIndex(userStatus)),
                        c.getString(c.getColumnIndex(userLastVisit)),
                        c.getString(c.getColumnIndex(userRegistered)),
                        c.getString(c.getColumnIndex(userToken)),
                        0,
                        c.getInt(c.getColumnIndex(userParentControl)),
                        c.getInt(c.getColumnIndex(userMediaRegion)),
                        c.getString(c.getColumnIndex(userSubscription)));
            } while (c.moveToNext());
        }
        c.close();
        return user;
    }

    /**
     * Clear user data from the database
     * It removes all rows of the user table
     */
    private void clear() {
        db.delete(TABLE_USER, null, null);
    }
}
