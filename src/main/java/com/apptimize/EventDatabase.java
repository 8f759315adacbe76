/*
 * Stores a backlog of events as JSON rows keyed by sequence number, plus a string key/value table,
 * in an SQLite file chosen per storage environment. The package-level helpers each take an already
 * opened SQLiteDatabase, so callers obtain one through openWritable or openReadable and pass it
 * in. The flags migrationStarted and databaseReady link openReader to those open calls: until the
 * database is marked ready, a reader for a missing file starts one background creation task and
 * returns an empty cursor. Schema changes are handled by dropping and recreating both tables.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates a SQLite database to store backlog of events.
 */
public class EventDatabase extends SQLiteOpenHelper implements EventDatabaseHandle
{
    static final String logTag = EventDatabase.class.getSimpleName();

    /**
     * One event store per environment.
     */
    private static Map<StorageEnvironment, EventStore> instances = new HashMap();

    /**
     * Synchronized so that concurrent callers for the same environment share one store; only the
     * first call's context and executor are used, and later calls for that environment get the
     * cached instance and ignore their arguments.
     */
    public static synchronized EventStore getInstance(Context context, StorageEnvironment environment, ThreadPoolExecutor sharedExecutor) {
        if (!instances.containsKey(environment)) {
            EventStore result = new DefaultEventStore(context, environment, sharedExecutor);
            instances.put(environment, result);
        }

        return instances.get(environment);
    }

    private static final int SCHEMA_VERSION = 6;

    // The schema: an events table (id = the event's sequence number, its JSON) and a key/value table.
    static final String DATABASE_NAME = "events.db";
    static final String INTERNAL_DATABASE_NAME = "events_internal.db";
    static final String EVENTS_TABLE = "events";
    static final String EVENT_ID = "id";
    static final String EVENT_JSON = "json";
    static final String VALUES_TABLE = "key_values";
    static final String VALUE_KEY = "key";
    static final String VALUE_VALUE = "value";
    private static final String CREATE_EVENTS = "CREATE TABLE IF NOT EXISTS " + EVENTS_TABLE + " (" + EVENT_ID + " INTEGER PRIMARY KEY, " + EVENT_JSON + " TEXT NOT NULL)";
    private static final String CREATE_VALUES = "CREATE TABLE IF NOT EXISTS " + VALUES_TABLE + " (" + VALUE_KEY + " TEXT PRIMARY KEY, " + VALUE_VALUE + " TEXT NOT NULL)";
    private static final String DROP_EVENTS = "DROP TABLE IF EXISTS " + EVENTS_TABLE;
    private static final String DROP_VALUES = "DROP TABLE IF EXISTS " + VALUES_TABLE;

    /**
     * Used only to locate the database file on disk when checking whether it exists.
     */
    private Context context;
    /**
     * Set once, by createInBackground, when the background creation task is submitted; never reset
     * in this class.
     */
    private AtomicBoolean migrationStarted = new AtomicBoolean(false);
    /**
     * Becomes true after either open method has run onCreate, letting databaseExists skip the file
     * check and openReader return a real reader.
     */
    private AtomicBoolean databaseReady = new AtomicBoolean(false);
    private final ThreadPoolExecutor executor;
    private final String databaseName;

    public EventDatabase(Context context, StorageEnvironment environment, ThreadPoolExecutor threadPool) {
        super(context, resolveDatabaseName(environment), null, SCHEMA_VERSION);
        // The super call must come first, so the name is resolved a second time to keep it for
        // file lookups and logging.
        this.databaseName = resolveDatabaseName(environment);
        this.context = context;
        this.executor = threadPool;
    }

    @Override
    public void clear() {
        // Drops both tables and recreates them empty, so every stored event and every key/value
        // pair is erased.
        SQLiteDatabase db = getWritableDatabase();
        com.apptimize.ApptimizeLog.logVerbose(logTag, strings[39]  + databaseName);

        db.execSQL(DROP_EVENTS);
        db.execSQL(DROP_VALUES);
        onCreate(db);
    }

    private static String resolveDatabaseName(StorageEnvironment environment) {
        // DEFAULT maps to events.db; every other environment shares events_internal.db.
        return environment == StorageEnvironment.DEFAULT ? DATABASE_NAME : INTERNAL_DATABASE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use IF NOT EXISTS, so calling this on an existing database, as the open
        // methods do, leaves its data intact.
        db.execSQL(CREATE_EVENTS);
        db.execSQL(CREATE_VALUES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down through onUpgrade, discards all stored events and values
        // rather than migrating them.
        db.execSQL(DROP_EVENTS);
        db.execSQL(DROP_VALUES);
        onCreate(db);
    }

    void insertEvent(SQLiteDatabase db, StoredEvent item) throws JSONException {
        if (item == null) {
            throw new NullPointerException();
        }

        ContentValues values = new ContentValues();
        // The event's own id becomes the INTEGER PRIMARY KEY, so inserting an id that is already
        // stored fails; db.insert then returns -1 and the failure is only logged.
        values.put(EVENT_ID, item.id);
        values.put(EVENT_JSON, item.toJson().toString());

        long rowId = db.insert(EVENTS_TABLE, null, values);

        if (rowId == -1) {
            com.apptimize.ApptimizeLog.logError(logTag, strings[1]);
        }
    }

    void insertEvents(SQLiteDatabase db, List<StoredEvent> eventList) {
        if (eventList == null) {
            com.apptimize.ApptimizeLog.logVerbose(logTag, strings[8]);
            return;
        }

        if (eventList.isEmpty()) {
            com.apptimize.ApptimizeLog.logVerbose(logTag, strings[9]);
            return;
        }

        // A bad event is logged and skipped, so one serialization failure does not stop the rest
        // of the list from being inserted.
        for (StoredEvent event : eventList) {
            try {
                insertEvent(db, event);
            } catch (JSONException e) {
                com.apptimize.ApptimizeLog.logError(logTag, strings[7], e);
            }
        }
    }

    List<JSONObject> readEvents(SQLiteDatabase db) {
        List<JSONObject> events = new ArrayList<JSONObject>();

        Cursor cursor = null;
        try {
            // Ascending id order returns events in sequence; an empty table yields an empty list,
            // and rows whose JSON fails to parse are skipped.
            cursor = db.rawQuery("SELECT " + EVENT_JSON + " FROM " + EVENTS_TABLE + " ORDER BY " + EVENT_ID, new String[] {});

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                try {
                    JSONObject event = new JSONObject(cursor.getString(0));
                    events.add(event);
                } catch (JSONException e) {
                    com.apptimize.ApptimizeLog.logError(logTag, strings[5], e);
                }
            }
        } catch (Exception e) {
            com.apptimize.ApptimizeLog.logError(logTag, strings[6], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    final int countEvents(SQLiteDatabase db) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + EVENTS_TABLE, new String[] {});
            // Returns 0 both for an empty table and when the query fails.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            com.apptimize.ApptimizeLog.logError(logTag, strings[24], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    final JSONObject readLatestEvent(SQLiteDatabase db) {
        Cursor cursor = null;
        JSONObject result = null;
        try {
            // Fetches only the row with the highest id; null is returned when the table is empty
            // or the row cannot be read.
            cursor = db.rawQuery("SELECT " + EVENT_ID + ", " + EVENT_JSON + " FROM " + EVENTS_TABLE + " ORDER BY " + EVENT_ID + " DESC LIMIT 1", new String[] {});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                JSONObject event = new JSONObject(cursor.getString(1));
                long storedId = StoredEvent.idOf(event);
                long rowId = cursor.getLong(0);
                // A mismatch between the id inside the JSON and the row key is logged, but the
                // event is still returned.
                if (storedId != rowId) {
                    ApptimizeLog.logError(logTag, strings[10]);
                }
                result = event;
            }
        } catch (JSONException e) {
            com.apptimize.ApptimizeLog.logError(logTag, strings[13], e);
        } catch (Exception e) {
            com.apptimize.ApptimizeLog.logError(logTag, strings[12], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    void deleteEvents(SQLiteDatabase db, List<JSONObject> oldEvents) {
        StringBuilder sb = new StringBuilder();
        List<String> ids = new ArrayList<String>();
        // Builds one "?" placeholder per readable id, e.g. three events give "?,?,?" with three
        // string arguments, so ids are bound rather than concatenated into the SQL.
        for (int i = 0; i < oldEvents.size(); ++i) {
            try {
                JSONObject event = oldEvents.get(i);
                long id = StoredEvent.idOf(event);
                if (!ids.isEmpty()) {
                    sb.append(',');
                }
                sb.append('?');
                ids.add(String.valueOf(id));
            } catch (JSONException e) {
                com.apptimize.ApptimizeLog.logError(logTag, strings[32], e);
            }
        }
        // Skipping the delete when no id could be read avoids issuing an invalid "IN ()" clause.
        if (ids.isEmpty()) {
            return;
        }

        int deletedRows = db.delete(EVENTS_TABLE, EVENT_ID + " IN (" + sb + ")", ids.toArray(new String[0]));
        // The warning compares against the full input size, so it also fires when some ids were
        // unreadable or were already absent from the table.
        if (deletedRows != oldEvents.size()) {
            com.apptimize.ApptimizeLog.logWarning(logTag, strings[31] + oldEvents.size() + strings[27] + deletedRows);
        }
    }

    void insertPair(SQLiteDatabase db, String key, String value) {
        if (key == null) {
            throw new NullPointerException();
        }

        if (value == null) {
            throw new NullPointerException();
        }

        ContentValues values = new ContentValues();
        values.put(VALUE_KEY, key);
        values.put(VALUE_VALUE, value);

        // CONFLICT_REPLACE makes this an upsert: writing an existing key overwrites its previous
        // value.
        long rowId = db.insertWithOnConflict(VALUES_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId == -1) {
            com.apptimize.ApptimizeLog.logError(logTag, strings[36]);
        }
    }

    void deleteValue(SQLiteDatabase db, String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        Object[] args = {
                key,
        };
        // Deleting a key that is not present is not an error and changes nothing.
        db.execSQL("DELETE FROM " + VALUES_TABLE + " WHERE " + VALUE_KEY + " = ?", args);
    }

    String readStringValue(SQLiteDatabase db, String key) {
        String value = null;
        Cursor cursor = null;
        try {
            String[] args = {
                    key
            };
            cursor = db.rawQuery("SELECT " + VALUE_VALUE + " FROM " + VALUES_TABLE + " WHERE " + VALUE_KEY + " = ?", args);
            cursor.moveToFirst();
            // Null is returned when the key has no row or the query fails.
            if (!cursor.isAfterLast()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            com.apptimize.ApptimizeLog.logError(logTag, strings[16] + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Synchronized with openReader so that the existence check and the decision to start creation
     * are made together.
     */
    private synchronized boolean databaseExists() {
        if (databaseReady.get()) {
            return true;
        }

        // While the background task is pending the file may exist only partially, so it is
        // reported as missing until readiness is set.
        if (migrationStarted.get()) {
            return false;
        }

        File dbFile = context.getDatabasePath(this.databaseName);

        return dbFile.exists();

    }

    private void createInBackground() {
        if (databaseReady.get()) {
            return;
        }

        // Create the database on the executor, only once
        if (migrationStarted.compareAndSet(false, true)) {
            ApptimizeLog.logInfo(logTag, strings[37] + databaseName);
            executor.submit(new DatabaseInitTask(this));
        }
    }

    /**
     * The first open on this instance runs onCreate so both tables exist even if the file was
     * created elsewhere, then marks the database ready for openReader.
     */
    final SQLiteDatabase openWritable() {
        SQLiteDatabase db = getWritableDatabase();
        if (!databaseReady.get()) {
            onCreate(db);
            databaseReady.set(true);
        }
        return db;
    }

    /**
     * Same readiness step as openWritable, but through a readable connection.
     */
    final SQLiteDatabase openReadable() {
        SQLiteDatabase db = getReadableDatabase();
        if (!databaseReady.get()) {
            onCreate(db);
            databaseReady.set(true);
        }
        return db;
    }

    @Override
    public synchronized BatchCursor openReader() {
        // When the database is not yet known to exist, one background creation is started and
        // callers get an empty cursor rather than blocking on file creation.
        if (!databaseExists()) {
            createInBackground();
            return new EmptyBatchCursor(this);
        }
        return new ReadOnlyStorage(this);
    }

    @Override
    public EventDatabaseWriter openWriter() {
        // Writers are always handed out, with no existence check like the one openReader performs.
        return new WriteTransaction(this);
    }

    private static final String[] strings;
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "",
        };
        // Each entry is decoded once at class load; log calls refer to the results by array index.
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The character's position modulo five selects which key value it is XORed with.
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical String instance for equal text.
        return new String(chars).intern();
    }
}
