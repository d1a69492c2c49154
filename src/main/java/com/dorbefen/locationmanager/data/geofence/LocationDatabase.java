/*
 * Opens and versions the app's SQLite database through one shared helper kept in a static field
 * and created lazily by getInstance from the application context. The Android framework calls
 * onCreate when the file has no schema, and calls onUpgrade or onDowngrade when the stored version
 * differs from DATABASE_VERSION. The database name, every SQL statement and every log text come
 * from StringDecryptor at the point of use. Because that result depends on the calling method,
 * these calls cannot be moved into shared helpers without changing the text.
 */
package com.dorbefen.locationmanager.data.geofence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbefen.locationmanager.logger.TSLog;

public class LocationDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number makes the framework call onUpgrade with the stored version as
     * oldVersion; a value below the stored version leads to onDowngrade instead.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Reference to the shared database instance
     */
    private static LocationDatabase instance = null;

    /**
     * Public, so other classes can reference these statements; each constant is decrypted once,
     * during class initialization.
     */
    public static final String CREATE_TABLE_SQL = StringDecoder.decode(StringDecryptor.decrypt(""));
    public static final String CREATE_INDEX_SQL = StringDecoder.decode(StringDecryptor.decrypt(""));

    private static final String LOG_TAG                     = StringDecoder.decode(StringDecryptor.decrypt(""));
    private static final String SQL_CREATE_TABLE_A          = StringDecoder.decode(StringDecryptor.decrypt(""));
    private static final String SQL_CREATE_TABLE_B          = StringDecoder.decode(StringDecryptor.decrypt(""));
    private static final String SQL_CREATE_TABLE_C          = StringDecoder.decode(StringDecryptor.decrypt(""));
    private static final String SQL_CREATE_TABLE_D          = StringDecoder.decode(StringDecryptor.decrypt(""));
    private static final String SQL_CREATE_TABLE_E          = StringDecoder.decode(StringDecryptor.decrypt(""));
    private static final String SQL_CREATE_TABLE_F          = StringDecoder.decode(StringDecryptor.decrypt(""));
    private static final String SQL_CREATE_TABLE_G          = StringDecoder.decode(StringDecryptor.decrypt(""));
    private static final String SQL_CREATE_TABLE_H          = StringDecoder.decode(StringDecryptor.decrypt(""));

    private LocationDatabase (Context context) {
        // The file name is a decrypted string, the null factory gives default cursors, and this
        // version is what the framework compares with the stored one.
        super(context, StringDecoder.decode(StringDecryptor.decrypt("")), null, DATABASE_VERSION);
    }

    /**
     * Instantiate a Database instance and save reference
     */
    public static LocationDatabase getInstance(Context context) {
        // Unsynchronized fast path; only the first callers reach the synchronized createInstance,
        // which checks again so that two racing first calls still build one helper.
        if (instance == null) instance = createInstance(context.getApplicationContext());
        return instance;
    }

    private static synchronized LocationDatabase createInstance (Context context) {
        // Holding the application context keeps the singleton from retaining the shorter-lived
        // context it was handed.
        if (instance == null) instance = new LocationDatabase(context.getApplicationContext());
        return instance;
    }

    // The decrypted text depends on the calling method, so each string is decrypted where it is used.
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringDecoder.decode(StringDecryptor.decrypt("")));
        db.execSQL(StringDecoder.decode(StringDecryptor.decrypt("")));
        TSLog.logger.debug(StringDecoder.decode(StringDecryptor.decrypt("")));
        TSLog.logger.debug(StringDecoder.decode(StringDecryptor.decrypt("")));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through: newVersion 1 runs both statements, newVersion 2 runs only the
        // second, and any other version runs neither before the schema is built again.
        switch(newVersion) {
            case 1:
                db.execSQL(StringDecoder.decode(StringDecryptor.decrypt("")));
            case 2:
                db.execSQL(StringDecoder.decode(StringDecryptor.decrypt("")));
                break;
            default:
                break;
        }
        // Re-create the tables.
        onCreate(db);
    }
    /**
     * Handle database upgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the old and new version numbers at info level before any migration step runs.
        Log.i(StringDecoder.decode(StringDecryptor.decrypt("")), StringDecoder.decode(StringDecryptor.decrypt("")) + oldVersion + StringDecoder.decode(StringDecryptor.decrypt("")) + newVersion);
        // If upgrading from version 1, perform following upgrades on db.
        switch (oldVersion) {
            // Steps add up through fall-through: from version 1 all four statements run, from 2
            // the last three, and from 3 the last two; for example, 2 to 4 runs the guarded
            // statement and then both version-3 statements.
            case 1:
                db.execSQL(StringDecoder.decode(StringDecryptor.decrypt("")));
            case 2:
                // A SQLiteException here is logged and swallowed, so the upgrade goes on to the
                // version-3 steps; other exceptions still propagate.
                try {
                    db.execSQL(StringDecoder.decode(StringDecryptor.decrypt("")));
                } catch (SQLiteException e) {
                    Log.i(StringDecoder.decode(StringDecryptor.decrypt("")), StringDecoder.decode(StringDecryptor.decrypt("")) + e.getMessage());
                }
            case 3:
                // This statement is unguarded, so a failure here stops the upgrade; the next one
                // is guarded like the version-2 step.
                db.execSQL(StringDecoder.decode(StringDecryptor.decrypt("")));
                try {
                    db.execSQL(StringDecoder.decode(StringDecryptor.decrypt("")));
                } catch (SQLiteException e) {
                    Log.i(StringDecoder.decode(StringDecryptor.decrypt("")), StringDecoder.decode(StringDecryptor.decrypt("")) + e.getMessage());
                }
                break;
            // Old versions outside 1 to 3 run no migration step.
            default:
                break;
        }
    }
}
