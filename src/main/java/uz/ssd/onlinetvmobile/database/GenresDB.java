package uz.ssd.onlinetvmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import uz.ssd.onlinetvmobile.objects.Genre;

public class GenresDB extends DBHelper {

    public GenresDB(Context context) {
        super(context);
    }

    /**
     * Add genres to the database after clearing old data
     */
    public void addGenres(JSONArray genres) {
        // Old rows are removed first. An element missing "id", "genre" or "thumb" is skipped while
        // the rest still load.
        clear();
        for (int i = 0; i < genres.length(); i++) {
            ContentValues values = new ContentValues();
            try {
                values.put(genreID, genres.getJSONObject(i).getInt("id"));
                values.put(genreName, genres.getJSONObject(i).getString("genre"));
                values.put(genreThumb, genres.getJSONObject(i).getString("thumb"));
                db.insert(TABLE_GENRES, null, values);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get genres
     * Genres are taken from the database and return as array
     */
    public ArrayList<Genre> getGenres() {
        ArrayList<Genre> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_GENRES;
        Cursor c = db.rawQuery(selectQuery, null);
        // A synthetic entry with ID -1 and an empty thumb always comes first. The returned list is
        // therefore never empty, and database genres start at index 1.
        Genre genres = new Genre(-1, "Все жанры", "");
        list.add(genres);
        if (c.moveToFirst()) {
            do {
                Genre genre = new Genre(c.getInt(c.getColumnIndex(genreID)),
                        c.getString(c.getColumnIndex(genreName)),
                        c.getString(c.getColumnIndex(genreThumb)));
                list.add(genre);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Get genre titles separated with comma by IDs
     *
     * @param mGenres list of genres whose IDs are looked up
     * @return string of genre titles separated with comma
     */
    public String getGenres(ArrayList<Genre> mGenres) {
        int[] values = new int[mGenres.size()];
        for (int i = 0; i < mGenres.size(); i++) {
            values[i] = mGenres.get(i).getId();
        }

        String list = "";

        String where = "";
        // IDs [2, 5] give " WHERE genre_id=2 OR genre_id=5". An empty list adds no WHERE clause,
        // so all genre names are joined.
        for (int i = 0; i < values.length; i++) {
            if (i == 0) {
                where = " WHERE " + genreID + "=" + values[i];
            } else {
                where += " OR " + genreID + "=" + values[i];
            }
        }

        String selectQuery = "SELECT * FROM " + TABLE_GENRES + where;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                list += c.getString(c.getColumnIndex(genreName));
                list += ", ";
            } while (c.moveToNext());
        }
        c.close();
        // Strips the trailing ", ", so "Drama, Comedy, " becomes "Drama, Comedy". Unlike the
        // country lookup, no match gives an empty string.
        return list.length() > 0 ? list.substring(0, list.length() - 2) : "";
    }

    /**
     * Clear genres from the table
     * Method deletes all rows of the genres table
     */
    private void clear() {
        db.delete(TABLE_GENRES, null, null);
    }
}
