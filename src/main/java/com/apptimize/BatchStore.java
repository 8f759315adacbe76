/*
 * Keeps the latest metadata batch in memory and in the key-value store of the event database.
 * getBatch loads it from the database once, on first use, and only when the store is persistent.
 * put stages a tree and marks it dirty, and commit writes a dirty tree or removes the key when the
 * staged tree is null. All methods are synchronized, so staging and writing do not interleave.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Holds the latest metadata batch ({@link ConfigTree}) that {@link SnapshotManager} works from: {@link #put} stages a
 * batch, {@link #commit} writes the staged batch to the event database (when the store is persistent), {@link #clear}
 * drops it from both.
 */
class BatchStore {
    private static final String TAG = BatchStore.class.getSimpleName();
    private static final String KEY = "metadata_batch";

    private final EventStore storage;
    private final TaskRunner taskRunner;
    private final boolean persistent;

    private ConfigTree batch;
    /**
     * True once a batch has been read or staged, so the database is read at most once.
     */
    private boolean loaded;
    /**
     * Set by put and clear, and cleared only after a write succeeds.
     */
    private boolean dirty;

    BatchStore(EventStore storage, TaskRunner taskRunner, boolean persistent) {
        this.storage = storage;
        this.taskRunner = taskRunner;
        this.persistent = persistent;
    }

    synchronized ConfigTree getBatch() {
        if (!loaded) {
            // loaded is set before the read, so a read that throws is not tried again, and later
            // calls return null.
            loaded = true;
            if (persistent) {
                batch = read();
            }
        }
        return batch;
    }

    synchronized void put(ConfigTree tree) {
        batch = tree;
        loaded = true;
        dirty = true;
    }

    /** Stages the batch and writes it at once. */
    synchronized void save(ConfigTree tree) {
        put(tree);
        commit();
    }

    synchronized void commit() {
        // A non-persistent store never writes; a staged batch then lives only in memory.
        if (!dirty || !persistent) {
            return;
        }
        final EventDatabaseWriter store = storage.getDatabase().openWriter();
        try {
            // A null batch, as staged by clear, removes the stored key instead of writing
            // anything.
            if (batch == null) {
                store.removeValue(KEY);
            } else {
                store.putValue(KEY, batch.toJson().toString());
            }
            store.markSuccessful();
            dirty = false;
        } catch (Exception e) {
            ApptimizeLog.logError(TAG, String.valueOf(e), e);
        } finally {
            store.endTransaction();
        }
    }

    /**
     * Drops the batch from memory and, for a persistent store, from the database right away.
     */
    synchronized void clear() {
        batch = null;
        loaded = true;
        dirty = true;
        commit();
    }

    private ConfigTree read() {
        final BatchCursor cursor = storage.getDatabase().openReader();
        final String json;
        try {
            json = cursor.getValue(KEY);
            // The transaction is always ended in finally, and it is marked successful only when
            // the read does not throw.
            cursor.markSuccessful();
        } finally {
            cursor.endTransaction();
        }
        // A missing key gives null, and a stored value that fails to parse is logged and also
        // gives null.
        if (json == null) {
            return null;
        }
        try {
            return ConfigTree.fromJson(new JSONObject(json), taskRunner);
        } catch (Exception e) {
            ApptimizeLog.logError(TAG, String.valueOf(e), e);
            return null;
        }
    }
}
