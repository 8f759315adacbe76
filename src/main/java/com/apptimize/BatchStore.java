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
    private boolean loaded;
    private boolean dirty;

    BatchStore(EventStore storage, TaskRunner taskRunner, boolean persistent) {
        this.storage = storage;
        this.taskRunner = taskRunner;
        this.persistent = persistent;
    }

    synchronized ConfigTree getBatch() {
        if (!loaded) {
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
        if (!dirty || !persistent) {
            return;
        }
        final EventDatabaseWriter store = storage.getDatabase().getSecondary();
        try {
            if (batch == null) {
                store.onKeyRemoved(KEY);
            } else {
                store.onPropertyChanged(KEY, batch.toJson().toString());
            }
            store.onStart();
            dirty = false;
        } catch (Exception e) {
            ApptimizeLog.logError(TAG, String.valueOf(e), e);
        } finally {
            store.onStop();
        }
    }

    synchronized void clear() {
        batch = null;
        loaded = true;
        dirty = true;
        commit();
    }

    private ConfigTree read() {
        final BatchCursor cursor = storage.getDatabase().getPrimary();
        final String json;
        try {
            json = cursor.getValue(KEY);
            cursor.onStart();
        } finally {
            cursor.onStop();
        }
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
