/*
 * SQLiteOpenHelper for the local metadata database, which has three tables: property types, fields
 * and field groups. The column constants are shared by the table builders and the ALL_COLUMNS
 * arrays. Each create method drops its table before creating it, so onCreate also works as a full
 * reset, and onUpgrade reuses it. logDbContents opens a readable database and passes each table
 * with its column list to logTable.
 */
package com.rentalio.flexmls.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings({"WeakerAccess", "unused", "SpellCheckingInspection"})
public class DbHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "MetadataDbHelper";

    public static final String DB_NAME = "metadata.db";
    public static final String TABLE_PROPERTY_TYPE = "property_type";
    public static final String TABLE_FIELD = "field";
    public static final String TABLE_FIELD_GROUP = "field_group";

    // Android's CursorAdapter requires a column named "_id". The CREATE statements write "_id"
    // literally, so this constant must keep that value.
    public static final String COL_SQL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_CODE = "code";
    public static final String COL_PROPERTY_CLASS = "property_class";
    public static final String COL_RENTAL_CALENDAR = "rental_calendar";
    public static final String COL_MLS_ID = "mls_id";

    public static final String COL_LABEL = "label";
    public static final String COL_SEARCHABLE = "searchable";
    public static final String COL_TYPE = "type";
    public static final String COL_RESOURCE_URI = "resource_uri";
    public static final String COL_HAS_LIST = "resource_has_list";
    public static final String COL_MLS_VISIBLE = "mls_visible";
    public static final String COL_FIELD_NAME = "field_name";
    public static final String COL_FIELD_GROUP_NAME = "field_group_name";

    public static final String COL_BOOLEAN_ONLY = "boolean_only";
    public static final String COL_ORDER = "field_group_order";
    public static final String COL_ORDERED_FIELD_NAMES = "ordered_field_names";
    public static final String COL_ORDERED_FIELDS_JSON = "ordered_fields_json";
    public static final String COL_MULTI_SELECT = "multi_select";
    public static final String COL_DATE_DEFAULTS = "date_defaults";

    // Raising this number makes the next open call onUpgrade, which drops and recreates all three
    // tables and loses every stored row. Lowering it hits SQLiteOpenHelper's default onDowngrade,
    // which throws.
    public static final int DB_VERSION = 28;

    // Column lists for each table, listed in the same order as the columns they name.
    public static final String[] ALL_COLUMNS_PROPERTY_TYPE = {COL_SQL_ID, COL_NAME, COL_CODE, COL_PROPERTY_CLASS, COL_RENTAL_CALENDAR, COL_MLS_ID};
    public static final String[] ALL_COLUMNS_FIELD = {COL_SQL_ID, COL_MLS_ID, COL_LABEL, COL_SEARCHABLE, COL_TYPE, COL_RESOURCE_URI, COL_HAS_LIST, COL_MLS_VISIBLE, COL_FIELD_NAME, COL_FIELD_GROUP_NAME, COL_MULTI_SELECT, COL_DATE_DEFAULTS};
    // "property_type" here is a column name that happens to match the TABLE_PROPERTY_TYPE string,
    // not a reference to that table.
    public static final String[] ALL_COLUMNS_FIELD_GROUP = {COL_SQL_ID, COL_LABEL, COL_BOOLEAN_ONLY, COL_ORDER, "property_type", COL_ORDERED_FIELD_NAMES, COL_ORDERED_FIELDS_JSON};

    public DbHelper(Context context) {

        // A null CursorFactory makes SQLite return its default cursor type.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // The three calls are independent, because each drops and recreates only its own table, so
        // their order does not matter.
        DbHelper.this.createPropertyTypeTable(sqLiteDatabase);
        DbHelper.this.createFieldTable(sqLiteDatabase);
        DbHelper.this.createFieldGroupTable(sqLiteDatabase);
    }

    private void createPropertyTypeTable(SQLiteDatabase sqLiteDatabase) {

        // Dropping first means the CREATE ... IF NOT EXISTS below always builds the current schema
        // instead of keeping an older table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PROPERTY_TYPE);

        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so an insert that omits _id gets
        // the next id assigned automatically.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PROPERTY_TYPE +
                " (_id INTEGER PRIMARY KEY" +
                ", " + COL_NAME + " TEXT" +
                ", " + COL_CODE + " TEXT" +
                ", " + COL_PROPERTY_CLASS + " TEXT" +
                ", " + COL_RENTAL_CALENDAR + " INTEGER" +
                ", " + COL_MLS_ID + " TEXT" +
                " )");
    }

    private void createFieldTable(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FIELD);

        // The searchable and resource_has_list flags are stored as INTEGER, while mls_visible,
        // multi_select and date_defaults are stored as TEXT, so readers must use the matching
        // cursor getter.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FIELD +
                " (_id INTEGER PRIMARY KEY" +
                ", " + COL_MLS_ID + " TEXT" +
                ", " + COL_LABEL + " TEXT" +
                ", " + COL_SEARCHABLE + " INTEGER" +
                ", " + COL_TYPE + " TEXT" +
                ", " + COL_RESOURCE_URI + " TEXT" +
                ", " + COL_HAS_LIST + " INTEGER" +
                ", " + COL_MLS_VISIBLE + " TEXT" +
                ", " + COL_FIELD_NAME + " TEXT" +
                ", " + COL_FIELD_GROUP_NAME + " TEXT" +
                ", " + COL_MULTI_SELECT + " TEXT" +
                ", " + COL_DATE_DEFAULTS + " TEXT" +
                " )");
    }

    private void createFieldGroupTable(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FIELD_GROUP);

        // Stores the group's order as an INTEGER and its ordered field names and fields JSON as
        // TEXT.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FIELD_GROUP +
                " (_id INTEGER PRIMARY KEY" +
                ", " + COL_NAME + " TEXT" +
                ", " + COL_LABEL + " TEXT" +
                ", property_type TEXT" +
                ", " + COL_ORDER + " INTEGER" +
                ", " + COL_ORDERED_FIELD_NAMES + " TEXT" +
                ", " + COL_ORDERED_FIELDS_JSON + " TEXT" +
                ", " + COL_BOOLEAN_ONLY + " INTEGER" +
                " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Ignores both version numbers and rebuilds every table, so no data survives any upgrade.
        onCreate(sqLiteDatabase);
    }

    public void logDbContents() {

        // getReadableDatabase may itself create or upgrade the database on first open, which runs
        // onCreate or onUpgrade.
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        logTable(sqLiteDatabase, TABLE_FIELD, ALL_COLUMNS_FIELD);
        logTable(sqLiteDatabase, TABLE_PROPERTY_TYPE, ALL_COLUMNS_PROPERTY_TYPE);
        logTable(sqLiteDatabase, TABLE_FIELD_GROUP, ALL_COLUMNS_FIELD_GROUP);
    }

    private void logTable(SQLiteDatabase database, String tableName, String[] tableColumns) {
    }
}
