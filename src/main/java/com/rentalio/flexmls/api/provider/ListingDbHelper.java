/*
 * Defines the schema of one cached-listing SQLite table; the caller chooses the database file
 * name, so several files can share this layout. onCreate and onUpgrade both build the table
 * through createListingTable. onUpgrade first drops the table, so every cached row is lost
 * whenever DB_VERSION rises. The three column arrays are ready-made projections for queries
 * against this table, and insertListing is the write path it offers.
 */
package com.rentalio.flexmls.api.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ListingDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, which empties
     * the cache.
     */
    public final static int DB_VERSION = 6;

    public final static String LISTING_TABLE = "listing_table_result_fragment";
    /**
     * The name _id is the one Android's CursorAdapter requires. Declared INTEGER PRIMARY KEY, it
     * aliases SQLite's rowid, so insert returns this value.
     */
    public final static String COL_ANDROID_REQUIRED_ID = "_id";
    public final static String COL_LISTING_ID = "listingId";
    public final static String COL_RESOURCE_URI = "resourceUri";
    public final static String COL_STANDARD_FIELD_JSON = "standardFieldJson";
    public final static String COL_PHOTOS_JSON = "photosJson";
    public final static String COL_OPEN_HOUSES_JSON = "openHousesJson";
    public final static String COL_TOUR_OF_HOMES_JSON = "tourOfHomesJson";
    public final static String COL_MAJOR_CHANGE_TYPE = "majorChangeType";
    public final static String COL_MAJOR_CHANGE_TIME = "majorChangeTime";
    public final static String COL_ADDRESS_LINE_ONE = "addressLineOne";
    public final static String COL_ADDRESS_LINE_TWO = "addressLineTwo";
    public final static String COL_QUICK_DETAILS = "quickDetails";
    public final static String COL_PRICE = "price";
    public final static String COL_STATUS = "status";
    public final static String COL_STANDARD_STATUS = "standardStatus";
    public final static String COL_PUBLIC_REMARKS = "publicRemarks";
    public final static String COL_CONTINGENCY_CODE = "contingencyCode";

    /**
     * This projection holds every column except standardFieldJson, so queries using it never load
     * that column.
     */
    public final static String[] LISTING_ALL_COLUMNS = {
            COL_ANDROID_REQUIRED_ID,
            COL_LISTING_ID,
            COL_RESOURCE_URI,
            COL_PHOTOS_JSON,
            COL_OPEN_HOUSES_JSON,
            COL_TOUR_OF_HOMES_JSON,
            COL_MAJOR_CHANGE_TYPE,
            COL_MAJOR_CHANGE_TIME,
            COL_ADDRESS_LINE_ONE,
            COL_ADDRESS_LINE_TWO,
            COL_QUICK_DETAILS,
            COL_PRICE,
            COL_STATUS,
            COL_STANDARD_STATUS,
            COL_PUBLIC_REMARKS,
            COL_CONTINGENCY_CODE};

    /**
     * This projection has no _id column, so a cursor from it cannot back a CursorAdapter. It also
     * drops the resource URI, the major-change columns, standardStatus and publicRemarks.
     */
    public final static String[] LISTING_SHORT_COLUMNS = {
            COL_LISTING_ID,
            COL_PHOTOS_JSON,
            COL_OPEN_HOUSES_JSON,
            COL_TOUR_OF_HOMES_JSON,
            COL_ADDRESS_LINE_ONE,
            COL_ADDRESS_LINE_TWO,
            COL_QUICK_DETAILS,
            COL_PRICE,
            COL_STATUS,
            COL_CONTINGENCY_CODE};

    /**
     * This is the short projection plus publicRemarks.
     */
    public final static String[] LISTING_GALLERY_COLUMNS = {
            COL_LISTING_ID,
            COL_PHOTOS_JSON,
            COL_OPEN_HOUSES_JSON,
            COL_TOUR_OF_HOMES_JSON,
            COL_ADDRESS_LINE_ONE,
            COL_ADDRESS_LINE_TWO,
            COL_QUICK_DETAILS,
            COL_PRICE,
            COL_STATUS,
            COL_PUBLIC_REMARKS,
            COL_CONTINGENCY_CODE};

    /**
     * name is the database file name. The null factory means the default cursor class is used.
     */
    public ListingDbHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    public void createListingTable(SQLiteDatabase db) {

        // Every column except _id has TEXT affinity, so price and change time compare as strings.
        // For example, "900" sorts after "1000" in ORDER BY. IF NOT EXISTS makes a repeated call
        // harmless.
        String listingTableSql = "CREATE TABLE IF NOT EXISTS "
                + LISTING_TABLE + " ("
                + COL_ANDROID_REQUIRED_ID + " INTEGER PRIMARY KEY, "
                + COL_LISTING_ID + " TEXT, "
                + COL_RESOURCE_URI + " TEXT, "
                + COL_STANDARD_FIELD_JSON + " TEXT, "
                + COL_PHOTOS_JSON + " TEXT, "
                + COL_OPEN_HOUSES_JSON + " TEXT, "
                + COL_TOUR_OF_HOMES_JSON + " TEXT, "
                + COL_MAJOR_CHANGE_TYPE + " TEXT, "
                + COL_MAJOR_CHANGE_TIME + " TEXT, "
                + COL_ADDRESS_LINE_ONE + " TEXT, "
                + COL_ADDRESS_LINE_TWO + " TEXT, "
                + COL_QUICK_DETAILS + " TEXT, "
                + COL_PRICE + " TEXT, "
                + COL_STATUS + " TEXT, "
                + COL_STANDARD_STATUS + " TEXT, "
                + COL_PUBLIC_REMARKS + " TEXT, "
                + COL_CONTINGENCY_CODE + " TEXT )";

        db.execSQL(listingTableSql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createListingTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Cached listings are discarded rather than migrated
        db.execSQL("DROP TABLE IF EXISTS " + LISTING_TABLE);

        this.createListingTable(db);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails, and returns
     * 0 only when no database is obtained. The first call to getWritableDatabase may create or
     * upgrade the file.
     */
    public long insertListing(ContentValues values) {

        final SQLiteDatabase db = this.getWritableDatabase();

        if (db != null) {
            return db.insert(LISTING_TABLE, null, values);
        }

        return 0;
    }

}
