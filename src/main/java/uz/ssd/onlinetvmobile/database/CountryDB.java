package uz.ssd.onlinetvmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import uz.ssd.onlinetvmobile.objects.Country;

public class CountryDB extends DBHelper {

    public CountryDB(Context context) {
        super(context);
    }

    /**
     * Add countries to the database after clearing old data
     */
    public void addCountries(JSONArray countries) {
        // Existing rows are removed first. An element missing "id" or "country" is skipped while
        // the rest still load.
        clear();
        for (int i = 0; i < countries.length(); i++) {
            ContentValues values = new ContentValues();
            try {
                values.put(countryID, countries.getJSONObject(i).getInt("id"));
                values.put(countryName, countries.getJSONObject(i).getString("country"));
                db.insert(TABLE_COUNTRIES, null, values);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get countries
     * The method queries countries from the database and return them as array
     */
    public ArrayList<Country> getCountries() {
        ArrayList<Country> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_COUNTRIES;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Country country = new Country(c.getInt(c.getColumnIndex(countryID)),
                        c.getString(c.getColumnIndex(countryName)));
                list.add(country);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Get country titles by IDs
     * The method query country titles by IDs and return as string separated with comma
     *
     * @param mCountries list of countries whose IDs are looked up
     * @return string of countries
     */
    public String getCountries(ArrayList<Country> mCountries) {
        int[] values = new int[mCountries.size()];
        for (int i = 0; i < mCountries.size(); i++) {
            values[i] = mCountries.get(i).getId();
        }

        String list = "";

        String where = "";
        // IDs [3, 7] give " WHERE country_id=3 OR country_id=7". An empty list adds no WHERE
        // clause, so every country is returned.
        for (int i = 0; i < values.length; i++) {
            if (i == 0) {
                where = " WHERE " + countryID + "=" + values[i];
            } else {
                where += " OR " + countryID + "=" + values[i];
            }
        }

        String selectQuery = "SELECT * FROM " + TABLE_COUNTRIES + where;
        Cursor c = db.rawQuery(selectQuery, null);
        // Names come out in table order, not input order. A repeated input ID adds its name only
        // once.
        if (c.moveToFirst()) {
            do {
                list += c.getString(c.getColumnIndex(countryName));
                list += ", ";
            } while (c.moveToNext());
        }
        c.close();
        // Drops the trailing ", ", so "A, B, " becomes "A, B". When nothing matches, "-" is
        // returned.
        return list.length() > 0 ? list.substring(0, list.length() - 2) : "-";
    }

    /**
     * Clear countries from the database
     * It removes all rows of the countries table
     */
    private void clear() {
        db.delete(TABLE_COUNTRIES, null, null);
    }
}
