/*
 * Defines the app's SQLite schema of four tables (user, genres, countries and regions) as shared
 * column-name constants that the table-specific subclasses use to build their queries. Each
 * constructor call makes sure one static writable database handle is open, and every subclass
 * reads and writes through that same handle. On the very first open, the platform calls onCreate
 * to build all four tables. delete() and close() act on that shared handle, so they affect every
 * helper instance at once.
 */
package uz.ssd.onlinetvmobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBHelper extends SQLiteOpenHelper implements BaseColumns {
    /**
     * Static and shared by every instance and subclass; a close() through any one of them closes
     * it for all until the next constructor reopens it.
     */
    protected static SQLiteDatabase db;
    protected Context context;

    private static final String DATABASE_NAME = "ssdonlinetvapp";

    protected static final String TABLE_USER = "user";
    protected static final String userID = "user_id";
    protected static final String userFirstName = "firstName";
    protected static final String userLastName = "lastName";
    protected static final String userBalance = "balance";
    protected static final String userEmail = "email";
    protected static final String userBirthday = "dob";
    protected static final String userGender = "gender";
    protected static final String userRestrictions = "restrictions";
    protected static final String userStatus = "status";
    protected static final String userLastVisit = "last_visit";
    protected static final String userRegistered = "register";
    protected static final String userToken = "token";
    protected static final String userParentControl = "parent_control";
    protected static final String userMediaRegion = "media_language";
    protected static final String userSubscription = "subscription";

    /**
     * Each table has its own _ID primary key and keeps the server id in a separate column with no
     * uniqueness rule, so repeated ids are stored as separate rows.
     */
    private static final String CREATE_TABLE_USER = "CREATE TABLE " + TABLE_USER + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + userID + " INTEGER, "
            + userFirstName + " TEXT, "
            + userLastName + " TEXT, "
            + userBalance + " INTEGER, "
            + userEmail + " TEXT, "
            + userBirthday + " TEXT, "
            + userGender + " INTEGER, "
            + userRestrictions + " INTEGER, "
            + userStatus + " INTEGER, "
            + userLastVisit + " TEXT, "
            + userRegistered + " TEXT, "
            + userToken + " TEXT, "
            + userParentControl + " INTEGER, "
            + userMediaRegion + " INTEGER, "
            + userSubscription + " TEXT)";

    protected static final String TABLE_GENRES = "genres";
    protected static final String genreID = "genre_id";
    protected static final String genreName = "genre";
    protected static final String genreThumb = "thumb";
    private static final String CREATE_TABLE_GENRES = "CREATE TABLE " + TABLE_GENRES + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + genreID + " INTEGER, "
            + genreName + " TEXT, "
            + genreThumb + " TEXT)";

    protected static final String TABLE_COUNTRIES = "countries";
    protected static final String countryID = "country_id";
    protected static final String countryName = "country";
    private static final String CREATE_TABLE_COUNTRIES = "CREATE TABLE " + TABLE_COUNTRIES + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + countryID + " INTEGER, "
            + countryName + " TEXT)";

    protected static final String TABLE_REGIONS = "regions";
    protected static final String regionID = "region_id";
    protected static final String regionName = "name";
    protected static final String regionKey = "key";
    private static final String CREATE_TABLE_REGIONS = "CREATE TABLE " + TABLE_REGIONS + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + regionID + " INTEGER, "
            + regionName + " TEXT, "
            + regionKey + " TEXT)";

    public DBHelper(Context context) {
        // Version 1 with an empty onUpgrade means edits to these CREATE statements reach only
        // databases created afterwards, since onCreate runs just once per database file.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        // Opens only if no handle exists yet or an earlier close() shut it, so creating many
        // helpers reuses one connection.
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Uses the parameter, not the static field, because this runs inside getWritableDatabase()
        // before its result is assigned.
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_GENRES);
        db.execSQL(CREATE_TABLE_COUNTRIES);
        db.execSQL(CREATE_TABLE_REGIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    /**
     * Delete data from the database.
     * It removes all data from the tables in database
     */
    public void delete() {
        // Clears rows but keeps the tables; each statement runs separately, so a failure partway
        // leaves the earlier tables already emptied.
        db.execSQL("delete from " + TABLE_USER);
        db.execSQL("delete from " + TABLE_COUNTRIES);
        db.execSQL("delete from " + TABLE_GENRES);
        db.execSQL("delete from " + TABLE_REGIONS);
    }

    /**
     * Close database if it is open
     */
    @Override
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
