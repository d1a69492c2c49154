/*
 * Stores location records in one SQLite table behind the LocationDAO interface, writing rows from
 * either a TSLocation or a raw JSONObject and reading them back as LocationModel objects that are
 * given this DAO. Each data method (all but close) first gets the shared writable database through
 * getDatabase, which reopens it when needed, and returns an empty or failure value when none is
 * available. Reads and writes then run while synchronized on that database object, and most writes
 * are wrapped in a transaction. allWithLocking and first set a flag column to 1 on the rows they
 * return, and the unlock methods reset it to 0. Each successful insert is followed by trimRecords
 * whenever the configured limit is zero or more.
 */
package com.dorbefen.locationmanager.data.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.data.LocationDAO;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SqliteLocationDao implements LocationDAO {

    private static final String TAG = StringDecoder.decode(StringDecryptor.decrypt(""));
    /**
     * Cached handle from LocationDatabase. It stays null if opening never succeeded, which the
     * methods check before use. Its monitor is also the lock that every read and write in this
     * class synchronizes on.
     */
    private SQLiteDatabase db;
    private Context context;

    /**
     * Opens the database eagerly. An open failure is only logged inside getDatabase, so
     * construction still succeeds and later calls try to open again.
     */
    public SqliteLocationDao(Context context) {
        this.context = context;
        getDatabase();
    }

    /**
     * Builds an insert row from a TSLocation: its JSON rendering (which depends on TSConfig), its
     * UUID, its timestamp, and 0 in the flag column so a new row starts unlocked. IO and JSON
     * exceptions propagate to persist(TSLocation), which catches them.
     */
    private ContentValues locationValues(TSLocation location) throws IOException, JSONException {
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode(StringDecryptor.decrypt("")), location.renderJson(TSConfig.getInstance(context)).toString());
        values.put(StringDecoder.decode(StringDecryptor.decrypt("")), location.getUUID());
        values.put(StringDecoder.decode(StringDecryptor.decrypt("")), location.getTimestamp());
        values.put(StringDecoder.decode(StringDecryptor.decrypt("")), 0);

        return values;
    }

    /**
     * Builds an insert row from raw JSON: the full JSON text, one string field read out of it, and
     * 0 in the flag column. If reading the field throws, the error is logged and the values put
     * before the failure are returned.
     */
    private ContentValues jsonValues(JSONObject json) {
        ContentValues values = new ContentValues();
        try {
            values.put(StringDecoder.decode(StringDecryptor.decrypt("")), json.toString());
            values.put(StringDecoder.decode(StringDecryptor.decrypt("")), json.getString(StringDecoder.decode(StringDecryptor.decrypt(""))));
            values.put(StringDecoder.decode(StringDecryptor.decrypt("")), 0);
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()), e);
        }
        return values;
    }

    /**
     * Lazily opens the database when the field is null or the handle has been closed, so calling
     * close() does not disable the DAO for good. If opening throws
     * SQLiteCantOpenDatabaseException, it logs the error and returns the field as it stands, which
     * is null if the database was never opened.
     */
    private SQLiteDatabase getDatabase() {
        if (db == null || !db.isOpen()) {
            try {
                db = LocationDatabase.getInstance(context).getWritableDatabase();
                TSLog.logger.debug(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt(""))));
            } catch (SQLiteCantOpenDatabaseException e) {
                TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt(""))), e);
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * Maps the cursor's current row to a LocationModel. Columns are looked up by name, so the
     * column order of the query does not matter here.
     */
    private LocationModel readLocation(Cursor cursor) {
        return new LocationModel(
                this,
                cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))),
                cursor.getString(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))),
                cursor.getString(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt("")))),
                cursor.getString(cursor.getColumnIndex(StringDecoder.decode(StringDecryptor.decrypt(""))))
        );
    }

    /**
     * Deletes the rows matched by a where clause made by placing maxDays between two fixed
     * fragments, inside a transaction. Both persist methods call it after each successful insert,
     * passing getMaxRecordsToPersist.
     */
    public void trimRecords(int maxDays) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        synchronized (db) {
            db.beginTransaction();
            TSLog.logger.debug(TSLog.info(StringDecoder.decode(StringDecryptor.decrypt("")) + maxDays));
            // maxDays is an int concatenated directly into the clause, so no selection arguments
            // are passed to delete.
            String where = StringDecoder.decode(StringDecryptor.decrypt("")) + maxDays + StringDecoder.decode(StringDecryptor.decrypt(""));
            db.delete(StringDecoder.decode(StringDecryptor.decrypt("")), where, null);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Fetch and return all persisted locations
     */
    @Override
    public List<LocationModel> all() {
        // Returns every row, locked or not, because the query has no where clause and no limit.
        // The sort direction comes from TSConfig and is appended to a fixed ordering fragment.
        Cursor cursor = null;
        List<LocationModel> records = new ArrayList<LocationModel>();

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return records;
        }
        synchronized (db) {
            try {

                cursor = db.query(
                    false,
                    StringDecoder.decode(StringDecryptor.decrypt("")),// table
                    null,   // column
                    null,   // where
                    null,   // args
                    null,   // groupBy
                    null,   // having
                    StringDecoder.decode(StringDecryptor.decrypt("")) + TSConfig.getInstance(context).getLocationsOrderDirection(),    // order
                    null// limit
                );

                while (cursor.moveToNext()) {
                    records.add(readLocation(cursor));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return records;
    }

    /**
     * Protecting against race condition.  This will "pop" off the next `n` records, marking each as "locked"
     *
     * @param maxLocations quantity of records to "pop" from collection.  0 or less for all records
     */
    @Override
    public List<LocationModel> allWithLocking(Integer maxLocations)  {
        List<LocationModel> records = new ArrayList<LocationModel>();

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return records;
        }

        // A positive count such as 50 becomes the LIMIT string "50". Zero or a negative count
        // gives null, which means no limit. Unboxing a null maxLocations throws
        // NullPointerException.
        String limit = (maxLocations > 0) ? maxLocations.toString() : null;

        Cursor cursor = null;
        synchronized (db) {
            try {
                // Same ordering as all(), but filtered by a fixed where clause and capped by the
                // limit above.
                cursor = db.query(
                    false,
                    StringDecoder.decode(StringDecryptor.decrypt("")),// table
                    null,   // column
                    StringDecoder.decode(StringDecryptor.decrypt("")),   // where
                    null,   // args
                    null,   // groupBy
                    null,   // having
                    StringDecoder.decode(StringDecryptor.decrypt("")) + TSConfig.getInstance(context).getLocationsOrderDirection(),    // order
                    limit   // limit
                );
                List<Integer> ids = new ArrayList<Integer>();

                while (cursor.moveToNext()) {
                    // Treats the first column of each row as its id, because all columns are
                    // selected. These ids build the lock update below.
                    Integer recordId = cursor.getInt(0);
                    ids.add(recordId);

                    records.add(readLocation(cursor));
                }

                // Throw all these records into locked state so other threads won't operate on them.
                ContentValues values = new ContentValues();
                values.put(StringDecoder.decode(StringDecryptor.decrypt("")), 1);
                // The select and this update run in the same synchronized block. Another caller
                // locking on this database therefore cannot select the same rows between the read
                // and the lock. The where clause joins the ids with a fixed separator and wraps
                // them in fixed prefix and suffix fragments.
                int numLocked = db.update(
                    StringDecoder.decode(StringDecryptor.decrypt("")),
                    values,
                    StringDecoder.decode(StringDecryptor.decrypt("")) + TextUtils.join(StringDecoder.decode(StringDecryptor.decrypt("")), ids) + StringDecoder.decode(StringDecryptor.decrypt("")),
                    null
                );
                TSLog.logger.debug(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt("")) + numLocked + StringDecoder.decode(StringDecryptor.decrypt(""))));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return records;
    }

    /**
     * Clear all persisted locations.
     *
     * @return boolean success
     */
    @Override
    public boolean clear() {
        // Deletes every row, since the where clause is null, inside a transaction. It returns true
        // whenever a database handle exists, whatever the number of rows removed.
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        synchronized (db) {
            db.beginTransaction();
            db.delete(StringDecoder.decode(StringDecryptor.decrypt("")), null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    /**
     * Closes the localstorage DB
     */
    @Override
    public void close() {
        // Only closes an open handle. Because getDatabase checks isOpen, any later data call
        // reopens the database.
        if ((db != null) && (db.isOpen())) {
            TSLog.logger.info(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt(""))));
            db.close();
        }
    }

    /**
     * Get quantity of records in database
     */
    @Override
    public int count() {
        // -1 tells the caller there was no database, as opposed to an empty table, which yields 0.
        int numRows = -1;

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return numRows;
        }
        String sql = StringDecoder.decode(StringDecryptor.decrypt(""));
        Cursor cursor = null;
        synchronized (db) {
            try {
                // Runs a fixed raw SQL statement and reads the first column of its first row as
                // the row count.
                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();
                numRows = cursor.getInt(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return numRows;
    }

    @Override
    public boolean destroy(LocationModel location) {
        // Deletes one row by id, passed as a bound selection argument. It reports success only
        // when exactly one row was removed, but the transaction is committed in either case.
        boolean success = false;
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return success;
        }
        synchronized (db) {
            db.beginTransaction();
            int removed = db.delete(StringDecoder.decode(StringDecryptor.decrypt("")), StringDecoder.decode(StringDecryptor.decrypt("")), new String[]{location.id.toString()});
            if (removed == 1) {
                TSLog.logger.debug(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt("")) + location.getUUID()));
                success = true;
            } else {
                TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt("")) + location.getUUID()));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return success;
    }

    /**
     * Destroy a list of locations by their id.
     */
    @Override
    public void destroyAll(List<LocationModel> locations) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        // Collects the model ids so one delete with a joined id list removes them all in a single
        // statement.
        List<Integer> ids = new ArrayList<Integer>();
        for (LocationModel location : locations) {
            ids.add(location.id);
        }
        synchronized (db) {
            db.beginTransaction();
            Integer rowsDeleted = db.delete(
                StringDecoder.decode(StringDecryptor.decrypt("")),
                StringDecoder.decode(StringDecryptor.decrypt("")) + TextUtils.join(StringDecoder.decode(StringDecryptor.decrypt("")), ids) + StringDecoder.decode(StringDecryptor.decrypt("")),
                null
            );
            // Only an exact match marks the models as destroyed. For example, 3 models with only 2
            // rows deleted logs an error and flags none of them, yet the 2 deletions are still
            // committed. A model listed twice also makes the counts differ.
            if (rowsDeleted == locations.size()) {
                TSLog.logger.debug(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt("")) + rowsDeleted + StringDecoder.decode(StringDecryptor.decrypt(""))));

                for (LocationModel location : locations) {
                    location.destroyed = true;
                }
            } else {
                TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt("")) + rowsDeleted + StringDecoder.decode(StringDecryptor.decrypt(""))));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    @Nullable
    public LocationModel first() {
        // Returns null when there is no database or no row matches the filter. Otherwise it
        // returns the first row in configured order and locks that row.
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        synchronized (db) {
            try {
                cursor = db.query(
                    false,
                    StringDecoder.decode(StringDecryptor.decrypt("")),// table
                    null,   // column
                    StringDecoder.decode(StringDecryptor.decrypt("")),   // where
                    null,   // args
                    null,   // groupBy
                    null,   // having
                    StringDecoder.decode(StringDecryptor.decrypt("")) + TSConfig.getInstance(context).getLocationsOrderDirection(),    // order
                    StringDecoder.decode(StringDecryptor.decrypt(""))   // limit
                );

                // Only the first row of the result is read, and that row is locked.
                if (cursor.moveToFirst()) {
                    LocationModel location = readLocation(cursor);

                    // Lock the record.
                    ContentValues values = new ContentValues();
                    values.put(StringDecoder.decode(StringDecryptor.decrypt("")), 1);
                    // The id is concatenated into the where clause rather than bound. The update
                    // runs under the same lock as the select, so no other locked caller can fetch
                    // the row in between.
                    int numLocked = db.update(
                        StringDecoder.decode(StringDecryptor.decrypt("")),
                        values,
                        StringDecoder.decode(StringDecryptor.decrypt("")) + location.id,
                        null
                    );
                    TSLog.logger.debug(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt("")) + numLocked + StringDecoder.decode(StringDecryptor.decrypt(""))));

                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed.
                    return location;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // No results found
        return null;
    }

    @Override
    public String persist(JSONObject json) {
        // Returns null when there is no database, when the JSON key cannot be read or written, or
        // when the insert fails. Otherwise it returns the UUID of the stored record.
        String uuid = null;
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return uuid;
        }
        uuid = String.valueOf(UUID.randomUUID());
        // If the JSON lacks the key, a fresh random UUID is written into the caller's object,
        // which mutates it. If the key is present, its existing value is kept and returned
        // instead.
        if (!json.has(StringDecoder.decode(StringDecryptor.decrypt("")))) {
            try {
                json.put(StringDecoder.decode(StringDecryptor.decrypt("")), uuid);
            } catch (JSONException e) {
                TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt(""))));
                return null;
            }
        } else {
            try {
                uuid = json.getString(StringDecoder.decode(StringDecryptor.decrypt("")));
            } catch (JSONException e) {
                TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt(""))));
                return null;
            }
        }

        ContentValues values = jsonValues(json);

        long id;
        synchronized (db) {
            db.beginTransaction();
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, and the check below
            // relies on that.
            id = db.insert(StringDecoder.decode(StringDecryptor.decrypt("")), null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        if (id > -1) {
            TSLog.logger.info(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt("")) + uuid));

            // A negative configured value skips trimming. trimRecords takes the database lock
            // again on its own, after the insert block has released it.
            int maxDays = TSConfig.getInstance(this.context).getMaxRecordsToPersist();
            if (maxDays >= 0) {
                trimRecords(maxDays);
            }
        } else {
            TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt("")) + id));
            uuid = null;
        }
        return uuid;
    }

    @Override
    public boolean persist(TSLocation tsLocation) {
        boolean success = false;
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return success;
        }
        try {
            ContentValues values = locationValues(tsLocation);
            long id;
            synchronized (db) {
                db.beginTransaction();
                id = db.insert(StringDecoder.decode(StringDecryptor.decrypt("")), null, values);
                TSLog.logger.info(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt("")) + tsLocation.getUUID()));
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if (id > -1) {
                int maxDays = TSConfig.getInstance(this.context).getMaxRecordsToPersist();
                if (maxDays >= 0) {
                    trimRecords(maxDays);
                }
                success = true;
            } else {
                TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt("")) + id));
            }

        } catch (Exception e) {
            TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt("")) + e.getMessage()));
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public void prune(int maxDays) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        synchronized (db) {
            db.beginTransaction();
            TSLog.logger.debug(TSLog.info(StringDecoder.decode(StringDecryptor.decrypt("")) + maxDays + StringDecoder.decode(StringDecryptor.decrypt(""))));
            db.delete(StringDecoder.decode(StringDecryptor.decrypt("")), StringDecoder.decode(StringDecryptor.decrypt("")) + maxDays + StringDecoder.decode(StringDecryptor.decrypt("")), null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public boolean unlock() {
        boolean success = false;
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return success;
        }
        synchronized (db) {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // Mark all locations as un-locked and available for upload.
            values.put(StringDecoder.decode(StringDecryptor.decrypt("")), 0);
            int rowsAffected = db.update(
                StringDecoder.decode(StringDecryptor.decrypt("")),
                values,
                null,
                null
            );
            db.setTransactionSuccessful();
            db.endTransaction();
            if (rowsAffected > 0) {
                success = true;
            }
        }
        return success;
    }

    @Override
    public boolean unlock(LocationModel location) {
        boolean success = false;
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return success;
        }
        synchronized (db) {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            // Mark the location as un-locked and available for upload.
            values.put(StringDecoder.decode(StringDecryptor.decrypt("")), 0);
            int rowsAffected = db.update(
                StringDecoder.decode(StringDecryptor.decrypt("")),
                values,
                StringDecoder.decode(StringDecryptor.decrypt("")),
                new String[] {location.id.toString()}
            );
            db.setTransactionSuccessful();
            db.endTransaction();
            TSLog.logger.debug(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt("")) + location.getUUID()));
            if (rowsAffected == 1) {
                success = true;
            }
        }
        return success;
    }

    @Override
    public boolean unlock(List<LocationModel> locations) {
        boolean success = false;
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return success;
        }

        // Uses the same joined id list as destroyAll and allWithLocking, so all of the given
        // models are unlocked in one update.
        List<Integer> ids = new ArrayList<Integer>();
        for (LocationModel location : locations) {
            ids.add(location.id);
        }
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode(StringDecryptor.decrypt("")), 0);

        synchronized (db) {
            db.beginTransaction();

            Integer rowsUpdated = db.update(
                StringDecoder.decode(StringDecryptor.decrypt("")),
                values,
                StringDecoder.decode(StringDecryptor.decrypt("")) + TextUtils.join(StringDecoder.decode(StringDecryptor.decrypt("")), ids) + StringDecoder.decode(StringDecryptor.decrypt("")),
                null
            );
            // Succeeds only when the updated count equals the list size. For example, the same
            // model listed twice gives size 2 but 1 updated row, so the method returns false even
            // though the row was unlocked.
            success = (rowsUpdated == locations.size());
            if (success) {
                TSLog.logger.debug(TSLog.ok(StringDecoder.decode(StringDecryptor.decrypt("")) + rowsUpdated + StringDecoder.decode(StringDecryptor.decrypt(""))));
            } else {
                TSLog.logger.error(TSLog.error(StringDecoder.decode(StringDecryptor.decrypt("")) + rowsUpdated + StringDecoder.decode(StringDecryptor.decrypt(""))));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return success;
    }
}
