package uz.ssd.onlinetvmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import uz.ssd.onlinetvmobile.objects.ContentRegion;

public class ContentRegionsDB extends DBHelper {

    public ContentRegionsDB(Context context) {
        super(context);
    }

    /**
     * Add regions to the database after clearing old data
     */
    public void addRegions(JSONArray regions) {
        // Old rows are removed before any parsing, so an empty or fully malformed array leaves the
        // table empty.
        clear();
        for (int i = 0; i < regions.length(); i++) {
            ContentValues values = new ContentValues();
            try {
                values.put(regionID, regions.getJSONObject(i).getInt("id"));
                values.put(regionName, regions.getJSONObject(i).getString("language"));
                values.put(regionKey, regions.getJSONObject(i).getString("key"));
                db.insert(TABLE_REGIONS, null, values);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get regions
     * The method queries regions from the database and return them as array
     */
    public ArrayList<ContentRegion> getRegions() {
        ArrayList<ContentRegion> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_REGIONS;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ContentRegion region = new ContentRegion(c.getInt(c.getColumnIndex(regionID)),
                        c.getString(c.getColumnIndex(regionName)),
                        c.getString(c.getColumnIndex(regionKey)));

                list.add(region);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Function returns region title by region ID
     *
     * @param key region ID
     * @return title
     */
    public String getRegionTitle(int key) {
        String title = "";
        String selectQuery = "SELECT * FROM " + TABLE_REGIONS + " WHERE " + regionID + "=" + key;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // If several rows share the ID, the last one read wins.
                title = c.getString(c.getColumnIndex(regionName));
            } while (c.moveToNext());
        }
        c.close();
        // When no row matches, the fixed fallback title is returned instead of an empty string.
        if (title.isEmpty()) {
            title = "Все языки";
        }
        return title;
    }

    /**
     * Clear regions from the database
     * It removes all rows of the regions table
     */
    private void clear() {
        db.delete(TABLE_REGIONS, null, null);
    }
}
