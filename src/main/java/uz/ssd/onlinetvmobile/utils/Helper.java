/*
 * Stores strings in one private preferences file, turns the server's JSON answers into the app's
 * model objects, and formats numbers and sizes for display. Every parser reads text fields through
 * getText or getNullableText, so a missing or null text key never throws, while a missing required
 * number always does. parseFullMedia parses each season entry through parseEpisode, and
 * prepareSeasons can then group a flat episode list by season. prepareUser is the one method that
 * changes shared state: it replaces Consts.CURRENT_USER.
 */
package uz.ssd.onlinetvmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.objects.Collection;
import uz.ssd.onlinetvmobile.objects.Country;
import uz.ssd.onlinetvmobile.objects.Episode;
import uz.ssd.onlinetvmobile.objects.Genre;
import uz.ssd.onlinetvmobile.objects.Media;
import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.objects.TariffPeriod;
import uz.ssd.onlinetvmobile.objects.Tariffs;
import uz.ssd.onlinetvmobile.objects.User;

/**
 * Static helpers: local key-value storage, parsers for the server's JSON answers and a few
 * formatting utilities. The parsers throw JSONException to their callers, which catch it.
 */
public class Helper {

    /**
     * Both getLocalData and setLocalData open this same file, so their keys share one namespace
     * across the whole app.
     */
    private static final String PREFERENCES_NAME = "onlinetv_local_data";

    /**
     * Read a value saved with setLocalData.
     *
     * @return the saved value, or null when the key was never set (or was removed)
     */
    public static String getLocalData(Context context, String key) {
        // MODE_PRIVATE makes the file readable only by this app, and getString returns the given
        // default (null) for an absent key.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    /**
     * Save a value under the key. A null value removes the key, so getLocalData returns null for it
     * again.
     */
    public static void setLocalData(Context context, String key, String value) {
        // Each call opens a fresh editor, so a write never carries edits left over from another
        // call.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply() changes the in-memory preferences at once, so a getLocalData right after sees
        // the new value; the disk write happens in the background.
        editor.apply();
    }

    /**
     * Build the signed-in user from the server's user JSON and make it Consts.CURRENT_USER. The
     * keys are those UserDB.setUserData reads, plus parent_control, media_language and
     * subscription. A JSON null birthday becomes null.
     *
     * @param user the "user" object of a login, sign-up or Facebook answer
     */
    public static void prepareUser(JSONObject user) throws JSONException {
        // Every argument is read before the assignment, so a missing id, balance, gender,
        // restrictions, status or subscription throws and leaves the previous CURRENT_USER in
        // place. A missing parent_control becomes -1 and a missing media_language becomes 0.
        Consts.CURRENT_USER = new User(user.getInt("id"),
                getText(user, "first_name"),
                getText(user, "last_name"),
                user.getInt("balance"),
                getText(user, "email"),
                getNullableText(user, "birthday"),
                user.getInt("gender"),
                user.getInt("restrictions"),
                user.getInt("status"),
                getText(user, "last_visit"),
                getText(user, "registered"),
                getText(user, "token"),
                0,
                user.optInt("parent_control", -1),
                user.optInt("media_language", 0),
                user.getString("subscription"));
    }

    /**
     * Convert density-independent pixels to pixels for the screen of the given context, rounded to
     * the nearest pixel.
     */
    public static int DPtoPX(Context context, int dp) {
        // density is the scale factor from dp to pixels for this screen.
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 10 dp at density 1.33 is 13.3 and rounds to 13 px, and 24 dp at density 1.5
        // is exactly 36 px.
        return Math.round(dp * density);
    }

    /**
     * Parse a list of short media items: {"id","name","thumb","region","is_new","is_updated"}.
     * Missing is_new / is_updated flags count as 0.
     */
    public static ArrayList<ShortMedia> parseShortMedia(JSONArray array) throws JSONException {
        // An empty array gives an empty list, and items keep the server's order.
        ArrayList<ShortMedia> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if an element is not an object, which aborts the whole list.
            JSONObject item = array.getJSONObject(i);
            items.add(new ShortMedia(item.getInt("id"),
                    getText(item, "name"),
                    getText(item, "thumb"),
                    item.getInt("region"),
                    item.optInt("is_new", 0),
                    item.optInt("is_updated", 0)));
        }
        return items;
    }

    /**
     * Parse the similar media answer (action 8): {"id","name","image_url","region"}. These items
     * carry no new/updated flags, so both are 0.
     */
    public static ArrayList<ShortMedia> parseSimilarMedia(JSONArray array) throws JSONException {
        ArrayList<ShortMedia> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // image_url fills the same field that thumb fills in parseShortMedia, so both lists
            // can be shown the same way.
            items.add(new ShortMedia(item.getInt("id"),
                    getText(item, "name"),
                    getText(item, "image_url"),
                    item.getInt("region"),
                    0,
                    0));
        }
        return items;
    }

    /**
     * Parse one item of the media details answer (action 7). Countries and genres arrive as id
     * lists and become Country/Genre objects that hold only the id (names come from the database).
     * seasons is null when the JSON has no seasons or a null there. Counters and ratings the JSON
     * leaves out or sets to null count as 0; a missing id, media_file_id or access throws.
     */
    public static Media parseFullMedia(JSONObject item) throws JSONException {
        ArrayList<Country> countries = new ArrayList<>();
        // optJSONArray returns null for a missing key or a non-array value, so either case gives
        // an empty list rather than an exception.
        JSONArray countriesArr = item.optJSONArray("countries");
        if (countriesArr != null) {
            for (int i = 0; i < countriesArr.length(); i++) {
                // getInt throws when an id is not numeric. Names stay null here.
                countries.add(new Country(countriesArr.getInt(i), null));
            }
        }

        ArrayList<Genre> genres = new ArrayList<>();
        JSONArray genresArr = item.optJSONArray("genre");
        if (genresArr != null) {
            for (int i = 0; i < genresArr.length(); i++) {
                genres.add(new Genre(genresArr.getInt(i), null, null));
            }
        }

        // seasons stays null rather than empty when there is no array, so a media with no seasons
        // key differs from one with an empty seasons array.
        ArrayList<Episode> seasons = null;
        JSONArray seasonsArr = item.optJSONArray("seasons");
        if (seasonsArr != null) {
            seasons = new ArrayList<>();
            for (int i = 0; i < seasonsArr.length(); i++) {
                // A missing id, season, episode_num or access in any single episode throws and
                // fails the whole media parse.
                seasons.add(parseEpisode(seasonsArr.getJSONObject(i)));
            }
        }

        // getText turns numeric fields such as year into text (2015 becomes "2015"), and missing
        // text keys become "". The rating double is narrowed to float.
        return new Media(item.getInt("id"),
                getText(item, "name"),
                getText(item, "image_url"),
                getText(item, "year"),
                countries,
                getText(item, "producer"),
                genres,
                getText(item, "age"),
                getText(item, "actors"),
                item.optInt("quality", 0),
                item.optInt("translation", 0),
                item.optInt("language", 0),
                (float) item.optDouble("rating", 0),
                item.optInt("count_rating", 0),
                getText(item, "rating_imdb"),
                getText(item, "rating_kinopoisk"),
                item.optInt("hits", 0),
                getText(item, "category"),
                item.optInt("price", 0),
                item.getInt("access"),
                getText(item, "date"),
                getText(item, "updated"),
                item.optInt("server", 0),
                getText(item, "about_the_film"),
                getText(item, "directory"),
                getText(item, "screenshots"),
                getText(item, "video_url"),
                item.getInt("media_file_id"),
                item.optDouble("seek", 0),
                item.optBoolean("favorite", false),
                seasons);
    }

    /**
     * Parse one episode: {"id","season","episode_num","title","image_url","seek","access",
     * "watched"}. A null title stays null.
     */
    private static Episode parseEpisode(JSONObject item) throws JSONException {
        // seek defaults to 0.0 and watched defaults to 0 when absent, while id, season,
        // episode_num and access are required.
        return new Episode(item.getInt("id"),
                item.getInt("season"),
                item.getInt("episode_num"),
                getNullableText(item, "title"),
                getText(item, "image_url"),
                item.optDouble("seek", 0),
                item.getInt("access"),
                item.optInt("watched", 0));
    }

    /**
     * Group a flat episode list into seasons: one list per season number, seasons in ascending
     * order, episodes in the order they came in. For example, episodes of seasons 2, 1, 2 give
     * [[the season 1 episode], [both season 2 episodes]].
     */
    public static ArrayList<ArrayList<Episode>> prepareSeasons(ArrayList<Episode> episodes) {
        // TreeMap keeps its keys in ascending order, so iterating it later yields seasons sorted
        // by number, whatever order the episodes came in.
        TreeMap<Integer, ArrayList<Episode>> bySeason = new TreeMap<>();
        for (Episode episode : episodes) {
            ArrayList<Episode> season = bySeason.get(episode.getSeason());
            // The first episode of each season number creates that season's list; later episodes
            // of the same season are appended to it.
            if (season == null) {
                season = new ArrayList<>();
                bySeason.put(episode.getSeason(), season);
            }
            season.add(episode);
        }

        // An empty input list gives an empty result.
        ArrayList<ArrayList<Episode>> seasons = new ArrayList<>();
        for (Map.Entry<Integer, ArrayList<Episode>> entry : bySeason.entrySet()) {
            seasons.add(entry.getValue());
        }
        return seasons;
    }

    /**
     * Decrypt a video URL sent by the server. The plain text is padded with zero bytes, which
     * trim() removes.
     *
     * @return the URL, or an empty string when the text cannot be decrypted
     */
    public static String decrypt(String text) {
        // A new RijndaelCrypt is built on every call with the shared key; a null result is treated
        // as a failed decryption.
        String result = new RijndaelCrypt(Consts.CRYPT_KEY).decrypt(text);
        // trim() drops every leading and trailing character up to ' ', so zero bytes and any
        // surrounding spaces are both removed.
        return result == null ? "" : result.trim();
    }

    /**
     * Split the digits of a number into groups of three with plain spaces, so "15000" becomes
     * "15 000" and "1500000" becomes "1 500 000". Only spaces are added, so removing them gives
     * the number back.
     */
    public static String numberToMoney(String number) {
        // Any characters are grouped, not only digits, and an empty string gives "". For example,
        // "1234567" has length 7: at i = 1 the remainder is 6 and at i = 4 it is 3, so the result
        // is "1 234 567".
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            // a space goes before every group of three counted from the right
            if (i > 0 && (number.length() - i) % 3 == 0) {
                result.append(' ');
            }
            result.append(number.charAt(i));
        }
        return result.toString();
    }

    /**
     * Parse the tariff list of the tariffs answer (action 34):
     * [{"id","name","periods":[{"id": months,"amount"}]}].
     */
    public static ArrayList<Tariffs> parseTariffs(JSONArray array) throws JSONException {
        ArrayList<Tariffs> tariffs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ArrayList<TariffPeriod> periods = new ArrayList<>();
            // A tariff without a periods array still gets an empty period list.
            JSONArray periodsArr = item.optJSONArray("periods");
            if (periodsArr != null) {
                for (int j = 0; j < periodsArr.length(); j++) {
                    JSONObject period = periodsArr.getJSONObject(j);
                    // Both id and amount are required; a period missing either one throws and
                    // fails the whole tariff list.
                    periods.add(new TariffPeriod(period.getInt("id"), period.getInt("amount")));
                }
            }
            tariffs.add(new Tariffs(item.getInt("id"), getText(item, "name"), periods));
        }
        return tariffs;
    }

    /**
     * Parse the collections answer (action 12):
     * [{"id","title","under_title","image","position","collection":[media ids]}].
     */
    public static ArrayList<Collection> parseCollections(JSONArray array) throws JSONException {
        ArrayList<Collection> collections = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // When collection is missing, an empty JSONArray is passed instead, so Collection
            // never receives null ids.
            JSONArray ids = item.optJSONArray("collection");
            collections.add(new Collection(item.getInt("id"),
                    getText(item, "title"),
                    getText(item, "under_title"),
                    getText(item, "image"),
                    item.optInt("position", 0),
                    ids == null ? new JSONArray() : ids));
        }
        return collections;
    }

    /**
     * The value under the key as text; a JSON null or a missing key gives "".
     */
    private static String getText(JSONObject object, String key) throws JSONException {
        // isNull is true both for an absent key and for JSONObject.NULL, so get() only runs on a
        // value that is present. toString turns numbers and booleans into their text form.
        return object.isNull(key) ? "" : object.get(key).toString();
    }

    /**
     * The value under the key as text; a JSON null or a missing key gives null.
     */
    private static String getNullableText(JSONObject object, String key) throws JSONException {
        return object.isNull(key) ? null : object.get(key).toString();
    }
}
