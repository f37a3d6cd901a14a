/*
 * Stores registered places in one SQLite table through SQLiteOpenHelper. onCreate builds the table
 * the first time the file is opened. openDatabase caches a writable handle in mDatabase, and every
 * query, insert and update goes through that handle. closeDatabase releases the handle and nulls
 * the field, so another openDatabase call is needed before the next access. Booleans are written
 * as 0 or 1 and come back as booleans in Bundles keyed by the column names.
 */
package quasavo.com.recklessnavigation.settings.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * The registered places, one row each. openDatabase must run before any read or write.
 */
public class SettingsDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "settings.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "destination";
    /**
     * These column names are also the Bundle keys that searchAll fills, so callers read rows with
     * the same strings.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DESTINATION = "disp_destination";
    private static final String COLUMN_DISPLAY = "disp_register";
    private static final String COLUMN_NAME = "register_name";
    private static final String COLUMN_ICON_TYPE = "icon_type";
    private static final String COLUMN_COORDINATE = "coordinate";

    /**
     * Null until openDatabase and again after closeDatabase; the query and write methods
     * dereference it without a check.
     */
    private SQLiteDatabase mDatabase;

    public SettingsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet. AUTOINCREMENT keeps SQLite from reusing ids
        // of deleted rows, so ids can have gaps.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_DESTINATION + " INTEGER NOT NULL, "
                + COLUMN_DISPLAY + " INTEGER NOT NULL, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_ICON_TYPE + " TEXT, "
                + COLUMN_COORDINATE + " TEXT)");
    }

    /**
     * Nothing to migrate while DATABASE_VERSION is 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        mDatabase = getWritableDatabase();
    }

    public void closeDatabase() {
        // close() shuts the helper's open database, which is the same object getWritableDatabase
        // handed to openDatabase.
        close();
        mDatabase = null;
    }

    /**
     * Every row in id order, keyed by its position 0 to n-1.
     */
    public SparseArray<Bundle> searchAll() {
        SparseArray<Bundle> result = new SparseArray<>();
        // Null columns selects every column; ordering by _id ascending gives insertion order.
        Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                Bundle bundle = new Bundle();
                // Any stored integer other than 0 reads as true.
                bundle.putBoolean(COLUMN_DESTINATION, cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DESTINATION)) != 0);
                bundle.putBoolean(COLUMN_DISPLAY, cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DISPLAY)) != 0);
                bundle.putString(COLUMN_NAME, cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
                bundle.putString(COLUMN_ICON_TYPE, cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_TYPE)));
                bundle.putString(COLUMN_COORDINATE, cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COORDINATE)));
                // Keys are cursor positions, not row ids: rows with ids 3, 7 and 8 come back under
                // keys 0, 1 and 2. The id itself is not put in the Bundle.
                result.put(cursor.getPosition(), bundle);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * @return the new row id, or -1 when the insert fails.
     */
    public long insertToDatabase(boolean destination, boolean display, String name, String iconType, String coordinate) {
        // toValues always fills every column, so the null column hack is never needed.
        return mDatabase.insert(TABLE_NAME, null, toValues(destination, display, name, iconType, coordinate));
    }

    public void updateDatabase(int id, boolean destination, boolean display, String name, String iconType, String coordinate) {
        // Matches on _id. An id with no row changes nothing, and the affected-row count is
        // dropped.
        mDatabase.update(TABLE_NAME, toValues(destination, display, name, iconType, coordinate),
                COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * @return the smallest row id, or 0 when the table is empty.
     */
    public int searchMinId() {
        // An aggregate always returns exactly one row, holding NULL on an empty table, which
        // getInt on an SQLite cursor reads as 0.
        Cursor cursor = mDatabase.rawQuery("SELECT MIN(" + COLUMN_ID + ") FROM " + TABLE_NAME, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Shared by insert and update, so both write every column; a null name, icon type or
     * coordinate is stored as NULL.
     */
    private ContentValues toValues(boolean destination, boolean display, String name, String iconType, String coordinate) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DESTINATION, destination ? 1 : 0);
        values.put(COLUMN_DISPLAY, display ? 1 : 0);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_ICON_TYPE, iconType);
        values.put(COLUMN_COORDINATE, coordinate);
        return values;
    }
}
