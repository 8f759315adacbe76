package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * Owner of the event pipeline: tracked events go to {@link EventQueue} on this log's own thread, are kept in
 * the {@link PendingQueue} and written to the {@link EventStore} every two seconds (at once for
 * {@link FlushType#IMMEDIATE}); an upload the server took is handed back through {@link #onUploaded}.
 */
class EventLog {
    static final String TAG = EventLog.class.getSimpleName();
    static boolean useHandlerThread;

    final TaskRunner context;
    final EventStore storage;
    final ScheduledExecutorService executor;
    final PendingQueue eventBuffer;
    /** When this pipeline started; carried by gap records. */
    final long gapMetadata = System.currentTimeMillis();
    final SyncCallback sink;
    private volatile Map<String, Object> properties = Collections.emptyMap();

    EventLog(EventStore storage, TaskRunner context) {
        this.context = context;
        this.storage = storage;
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.eventBuffer = PendingQueue.create(storage, context, this.executor);
        this.sink = new EventQueue(this);
    }

    void logEvent(String name, EventData type, Map<String, Object> parameters) {
        this.sink.onSessionResponse(CustomEventFactory.create(Defaults.CUSTOM, type, name, parameters), FlushType.NORMAL);
    }

    void trackEvent(String name, Map<String, Object> parameters) {
        logEvent(name, EventData.CUSTOM, parameters);
    }

    /** The stored events, in sequence order: the next upload batch. */
    List<JSONObject> getActiveTests() {
        BatchCursor cursor = this.storage.getDatabase().getPrimary();
        try {
            List<JSONObject> items = cursor.getItems();
            cursor.onStart();
            return items;
        } finally {
            cursor.onStop();
        }
    }

    boolean hasPendingEvents() {
        BatchCursor cursor = this.storage.getDatabase().getPrimary();
        try {
            int count = cursor.getCount();
            cursor.onStart();
            return count > 0;
        } finally {
            cursor.onStop();
        }
    }

    /** The server took {@code batch}: its rows are deleted (on this log's thread). */
    void onUploaded(List<JSONObject> batch, HttpURLConnection connection) {
        this.sink.onBatchResponse(batch, connection);
    }

    void close() {
        this.sink.onStart();
        this.executor.shutdown();
    }

    void prepareEvent(EventRecord<?, ?> event) {
        event.setProperties(this.properties);
    }

    void dispatchEvent(EventRecord<?, ?> event) {
        ApptimizeLog.logVerbose(TAG, String.valueOf(event.getType()));
    }

    /** Events stored plus those still in memory. */
    int countStoredEvents() {
        BatchCursor cursor = this.storage.getDatabase().getPrimary();
        try {
            int count = cursor.getCount();
            cursor.onStart();
            return count + this.eventBuffer.size();
        } finally {
            cursor.onStop();
        }
    }
}
