/*
 * Stores geofences in one SQLite table through a single process-wide instance and rebuilds them
 * from rows. Writes turn a geofence into ContentValues and remove any row with the same identifier
 * first. Reads turn each cursor row back into a geofence through the builder. Each database method
 * gets the connection through getDatabase, which reopens it when it is closed, and locks on that
 * connection object. Methods that write clear the shared errors list first, so getErrors reflects
 * only the latest such call. Sine and cosine of each coordinate are stored next to it, so
 * findNearby can put matching precomputed terms for the query point into its SQL.
 */
package com.dorbefen.locationmanager.data.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * SQLite data-store for {@link com.dorbefen.locationmanager.geofence.TSGeofence geofences}
 */
public class GeofenceStore {
    /**
     * Created lazily and only assigned inside createInstance; getInstance hands back the same
     * object to every caller once it exists.
     */
    private static GeofenceStore instance = null;

    /**
     * Application context from createInstance, used only to reach LocationDatabase when the
     * connection has to be opened.
     */
    private Context context;
    /**
     * Cached connection; getDatabase replaces it whenever it is null or has been closed.
     */
    private SQLiteDatabase database;
    /**
     * Kilometres; findNearby divides the search radius by this to turn a distance into an angle.
     */
    private static long earthRadiusKm  = 6371;

    /** List of String error messages accumulated while performing the current CRUD operation */
    private List<String> errors;

    /**
     * Opens the connection at construction through getDatabase; a failure there is only logged,
     * and the next method call tries again.
     */
    private GeofenceStore(Context context) {
        this.errors = new ArrayList<>();
        this.context = context;

        getDatabase();
    }

    /**
     * Converts degrees to radians, e.g. 90 gives 90·π/180 ≈ 1.5708. The writer and findNearby both
     * use it, so stored sin/cos values and query terms share the same unit.
     */
    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0d;
    }

    /**
     * The unsynchronised null check is a fast path; createInstance checks again under the class
     * lock, so only one instance is built.
     */
    public static GeofenceStore getInstance(Context context) {
        if (instance == null) {
            instance = createInstance(context);
        }
        return instance;
    }

    /**
     * Flags are stored as integers and only the value 1 reads as true. Columns are found by
     * decoded names; build() may throw TSGeofence.Exception, which each caller catches per row.
     */
    private TSGeofence readGeofence(Cursor cursor) throws TSGeofence.Exception {
        boolean notifyOnEntry   = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))) == 1;
        boolean notifyOnExit    = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))) == 1;
        boolean notifyOnDwell   = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))) == 1;

        return new TSGeofence.Builder()
                .setIdentifier(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))))
                .setRadius(cursor.getFloat(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))))
                .setLatitude(cursor.getDouble(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))))
                .setLongitude(cursor.getDouble(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))))
                .setNotifyOnEntry(notifyOnEntry)
                .setNotifyOnExit(notifyOnExit)
                .setNotifyOnDwell(notifyOnDwell)
                .setLoiteringDelay(cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))))
                .setExtras(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))))
                .build();
    }

    /**
     * Convert TSGeofence to ContentValues ready for inserting into database
     */
    private ContentValues toContentValues(TSGeofence geofence) {
        ContentValues cv = new ContentValues();
        JSONObject extras = geofence.getExtras();
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), geofence.getIdentifier());
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), geofence.getRadius());
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), geofence.getLatitude());
        // Sine and cosine of latitude and longitude are stored in radians beside the raw degrees;
        // findNearby computes the same terms for the query point, so both sides must keep the same
        // conversion.
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), Math.sin(toRadians(geofence.getLatitude())));
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), Math.cos(toRadians(geofence.getLatitude())));
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), geofence.getLongitude());
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), Math.sin(toRadians(geofence.getLongitude())));
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), Math.cos(toRadians(geofence.getLongitude())));
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), geofence.getNotifyOnEntry());
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), geofence.getNotifyOnExit());
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), geofence.getNotifyOnDwell());
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), geofence.getLoiteringDelay());
        // Extras are stored as JSON text, or as SQL NULL when absent; readGeofence passes that
        // text back to setExtras.
        cv.put(StringDecoder.decode(StringDecryptor.decrypt("")), (extras != null) ? extras.toString() : null);

        return cv;
    }

    /**
     * Locks on the class and stores getApplicationContext() instead of the caller's context, so
     * the long-lived instance holds the application context.
     */
    private static synchronized GeofenceStore createInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Does a geofence with the given identifier already exist?
     * @param identifier Identifier of {@link com.dorbefen.locationmanager.geofence.TSGeofence geofence} to check
     * @return true if {@link com.dorbefen.locationmanager.geofence.TSGeofence geofence} identified by identifier exists.
     */
    private boolean exists(String identifier) {
        // The identifier is bound as a selection argument, not pasted into the SQL. One column and
        // a limit argument are requested, because only whether any row comes back matters.
        Cursor cursor = getDatabase().query(
                StringDecoder.decode(StringDecryptor.decrypt("")),
                new String[] {StringDecoder.decode(StringDecryptor.decrypt(""))},
                StringDecoder.decode(StringDecryptor.decrypt("")),
                new String[] {identifier},
                null, null, null,
                StringDecoder.decode(StringDecryptor.decrypt(""))
        );
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /** Clears error messages accumulated from performing a CRUD operation */
    private void clearErrors() {
        errors.clear();
    }

    /**
     * Returns SQLiteDatabase connection, opening it first if necessary
     */
    private SQLiteDatabase getDatabase() {
        // A closed connection is reopened, so callers may keep using the store after the database
        // was closed elsewhere.
        if (database == null || !database.isOpen()) {
            try {
                database = LocationDatabase.getInstance(context).getWritableDatabase();
                TSLog.logger.debug(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt(""))));
            } catch (SQLiteCantOpenDatabaseException e) {
                // On failure the exception is logged and the field keeps its previous value, null
                // if it never opened, which is what gets returned.
                TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt(""))), e);
            }
        }

        return database;
    }

    /**
     * Insert a list of TSGeofence into the database.
     * @param list      A List of {@link com.dorbefen.locationmanager.geofence.TSGeofence geofence} to insert
     * @return count of successfully-received geofences
     */
    public int insertAll(List<TSGeofence> list) {
        // Errors are cleared once for the whole batch, so the list collects failures from every
        // item.
        clearErrors();
        int count = 0;
        SQLiteDatabase db = getDatabase();
        // exists and remove lock the same connection again inside this block; Java monitors are
        // reentrant, so this holds while getDatabase keeps returning the same object.
        synchronized (db) {
            // One transaction wraps the whole batch, so all the inserts are committed together at
            // the end.
            db.beginTransaction();
            for (TSGeofence geofence : list) {
                try {
                    ContentValues cv = toContentValues(geofence);
                    String identifier = geofence.getIdentifier();
                    if (exists(identifier)) {
                        // remove clears the shared errors list, so errors already gathered for
                        // earlier items are copied and put back at the front afterwards. Example:
                        // two earlier errors plus none from remove leaves the same two.
                        List<String> batchErrors = new ArrayList<>(errors);
                        remove(identifier);
                        errors.addAll(0, batchErrors);
                    }
                    if (db.insertOrThrow(StringDecoder.decode(StringDecryptor.decrypt("")), null, cv) > 0) {
                        TSLog.logger.info(TSLog.ok(identifier));
                        count++;
                    }
                } catch (SQLiteException e) {
                    errors.add(e.getMessage());
                    TSLog.logger.error(TSLog.error(e.getMessage()), e);
                }
            }
            // Marked successful whatever the per-item results, so the rows that did insert are
            // committed. Example: three geofences with one throwing returns 2.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return count;
    }

    /**
     * Obtain list of error messages accumulated from the last CRUD operation
     * @return List<String> of error messages
     */
    public List<String> getErrors() {
        // Returns the live field, not a copy, so its contents change when the next writing method
        // clears it.
        return errors;
    }

    public List<TSGeofence> findNearby(double radius, double lat, double lng, int limit) {
        List<TSGeofence> geofences = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();

        // Trigonometric terms for the query point, in the same radian form as the columns written
        // by toContentValues.
        Double latSine = Math.sin(toRadians(lat));
        Double latCos = Math.cos(toRadians(lat));
        Double lngSine = Math.sin(toRadians(lng));
        Double lngCos = Math.cos(toRadians(lng));

        // Example: radius 1000 gives 1000/1000/6371 ≈ 0.000157, and theta = cos(0.000157) ≈
        // 0.99999999, just under 1; larger radii give smaller theta.
        Double theta = Math.cos((radius/1000) / earthRadiusKm);

        // The numbers are appended to the SQL text as Java decimal strings rather than bound as
        // arguments; limit is appended last.
        String query =
            StringDecoder.decode(StringDecryptor.decrypt(""))+latSine+StringDecoder.decode(StringDecryptor.decrypt(""))+latCos+
            StringDecoder.decode(StringDecryptor.decrypt(""))+lngCos+StringDecoder.decode(StringDecryptor.decrypt(""))+lngSine+
            StringDecoder.decode(StringDecryptor.decrypt(""))+StringDecoder.decode(StringDecryptor.decrypt(""))+
            StringDecoder.decode(StringDecryptor.decrypt(""))+theta+
            StringDecoder.decode(StringDecryptor.decrypt(""))+limit;

        synchronized (db) {
            try {
                cursor = db.rawQuery(query, null);
                // A row that fails to build is logged and skipped, so the list can be shorter than
                // the rows the query matched.
                while (cursor.moveToNext()) {
                    try {
                        geofences.add(readGeofence(cursor));
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                // The cursor is closed in finally, even when the query or a read throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return geofences;
    }

    /**
     * Insert TSGeofence into the database.
     * @param geofence      {@link com.dorbefen.locationmanager.geofence.TSGeofence Geofence} to insert
     * @return true if successfully-persisted
     */
    public boolean insert(TSGeofence geofence) {
        // Clearing errors here means only a failure from this insert, or from the remove before
        // it, can show up in getErrors.
        clearErrors();
        boolean success = false;
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            long id = 0;
            String identifier = null;
            try {
                ContentValues cv = toContentValues(geofence);
                // The identifier is read back from the ContentValues instead of from the geofence.
                identifier = cv.get(StringDecoder.decode(StringDecryptor.decrypt(""))).toString();
                if (exists(identifier)) {
                    // An existing row with the same identifier is deleted first, so insert acts as
                    // a replace.
                    remove(identifier);
                }
                id = db.insertOrThrow(StringDecoder.decode(StringDecryptor.decrypt("")), null, cv);
                TSLog.logger.info(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt(""))+identifier));
            } catch (SQLiteException e) {
                errors.add(e.getMessage());
                TSLog.logger.error(TSLog.error(e.getMessage()), e);
            }
            // id stays 0 when insertOrThrow threw, so the method returns false; otherwise it holds
            // the new row id.
            if (id > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Remove a geofence by identifier from the database
     * @param identifier    Identifier of {@link com.dorbefen.locationmanager.geofence.TSGeofence geofence} to remove.
     * @return              true if {@link com.dorbefen.locationmanager.geofence.TSGeofence geofence} was found and deleted.
     */
    public boolean remove(String identifier) {
        clearErrors();
        int rows = 0;
        SQLiteDatabase db = getDatabase();
        synchronized (db){
            // delete returns the number of rows whose identifier matched.
            rows = db.delete(
                    StringDecoder.decode(StringDecryptor.decrypt("")),
                    StringDecoder.decode(StringDecryptor.decrypt("")),
                    new String[]{identifier}
            );
            // Exactly one matching row counts as success. With zero rows an error is recorded.
            // With more than one, all are still deleted, an error is recorded and false is
            // returned.
            if (rows == 1) {
                TSLog.logger.info(TSLog.ok(identifier));
            } else if (rows == 0) {
                errors.add(StringDecoder.decode(StringDecryptor.decrypt(""))+identifier+StringDecoder.decode(StringDecryptor.decrypt("")));
                TSLog.logger.warn(TSLog.warn(StringDecoder.decode(StringDecryptor.decrypt(""))+identifier));
            } else {
                errors.add(StringDecoder.decode(StringDecryptor.decrypt(""))+identifier+StringDecoder.decode(StringDecryptor.decrypt("")));
                TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt(""))+identifier));
            }
        }
        return (rows == 1);
    }

    /**
     * Reads the first column of the first row of the count query. Unlike the writing methods, it
     * leaves the errors list alone.
     */
    public int count() {
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        String query = StringDecoder.decode(StringDecryptor.decrypt(""));
        synchronized (db) {
            try {
                cursor = db.rawQuery(query, null);
                cursor.moveToFirst();

                return cursor.getInt(0);
            } finally {
                if (cursor !=null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Retrieve a geofence by identifier from the database
     * @param identifier    Identifier of {@link com.dorbefen.locationmanager.geofence.TSGeofence geofence} to retrieve.
     * @return              {@link com.dorbefen.locationmanager.geofence.TSGeofence Geofence} instance, or null if not exists
     */
    public TSGeofence get(String identifier) {
        Cursor cursor = null;
        TSGeofence result = null;
        SQLiteDatabase db = getDatabase();

        synchronized (db) {
            try {
                // Null columns select every column. The identifier is bound as an argument, a
                // limit argument is passed, and only the first row is read.
                cursor = db.query(
                        StringDecoder.decode(StringDecryptor.decrypt("")),
                        null,
                        StringDecoder.decode(StringDecryptor.decrypt("")),
                        new String[] {identifier},
                        null, null, null,
                        StringDecoder.decode(StringDecryptor.decrypt(""))
                );
                if (cursor.moveToFirst()) {
                    try {
                        // A row that fails to build is logged and null is returned, the same
                        // result as when no row exists.
                        result = readGeofence(cursor);
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Remove all Geofences
     * @return true unless error occurs during SQL execution
     */
    public boolean removeAll () {
        clearErrors();
        int rows = 0;
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            // A null where clause deletes every row, and delete returns how many rows went.
            rows = db.delete(StringDecoder.decode(StringDecryptor.decrypt("")), null, null);
            if (rows >= 0) {
                TSLog.logger.info(StringDecoder.decode(StringDecryptor.decrypt("")));
            } else {
                errors.add(StringDecoder.decode(StringDecryptor.decrypt("")));
                TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt(""))));
            }
        }
        return (rows >= 0);
    }

    /**
     * Return all persisted {@link com.dorbefen.locationmanager.geofence.TSGeofence Geofences}
     * @return List<TSGeofence>
     */
    public List<TSGeofence> getAll () {
        // Clears errors even though this read adds none, so getErrors is empty afterwards.
        clearErrors();
        Cursor cursor = null;
        List<TSGeofence> records = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            try {
                // distinct=false with no columns, filter, grouping, order or limit, so every row
                // in the table is returned.
                cursor = db.query(false, StringDecoder.decode(StringDecryptor.decrypt("")), null, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    try {
                        records.add(readGeofence(cursor));
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return records;
    }
}
