package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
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
    static final String ACTIVE_TESTS = "activeTests";
    static final String DEPTH = "depth";
    static final String CUSTOMER_USER_ID = "customerUserId";

    final TaskRunner context;
    final EventStore storage;
    final ScheduledExecutorService executor;
    final PendingQueue eventBuffer;
    /** When this pipeline started; carried by gap records. */
    final long gapMetadata = System.currentTimeMillis();
    final EventSink sink;
    private volatile Map<String, Object> properties = Collections.emptyMap();
    /** Entries handed in by the engine ({@code ExperimentEngine.addAttributes}). */
    final List<EntryParser> entries = new CopyOnWriteArrayList<>();

    /** {@code executor}: one thread, on which the pipeline runs (the thread that {@code context} checks). */
    EventLog(EventStore storage, TaskRunner context, ScheduledExecutorService executor) {
        this.context = context;
        this.storage = storage;
        this.executor = executor;
        this.eventBuffer = PendingQueue.create(storage, context, this.executor);
        this.sink = new EventQueue(this);
    }

    void logEvent(String name, EventCategory category, Map<String, Object> parameters) {
        record(CustomEventFactory.create(RecordType.CUSTOM, category, name, parameters));
    }

    private void record(CustomEvent event) {
        record(event, FlushType.NORMAL);
    }

    private void record(CustomEvent event, FlushType flushType) {
        prepareEvent(event);
        this.sink.enqueue(event, flushType);
    }

    /** Starts a new session under a fresh id: the queue records the end of the last one and the start of this. */
    void startSession() {
        this.sink.startSession(java.util.UUID.randomUUID().toString());
    }

    /** The app went to the background: written at once, as the process may end there. */
    void recordBackground() {
        record(CustomEventFactory.create(RecordType.BACKGROUND, null, null, null), FlushType.IMMEDIATE);
    }

    /** The user entered a test's variant. */
    void recordParticipation(TestRecord test) {
        record(CustomEventFactory.create(RecordType.PARTICIPATION, null, null, describe(test)));
    }

    /** The tests the user is in, from now on carried by every event. */
    void recordActiveTests(Set<Long> activeTestIds, List<TestRecord> records) {
        updateProperties(Collections.<String, Object>singletonMap(ACTIVE_TESTS, describe(records)));
    }

    void recordActiveTestsAtDepth(int depth, Set<Long> activeTestIds, List<TestRecord> records) {
        Map<String, Object> changes = new HashMap<>();
        changes.put(ACTIVE_TESTS, describe(records));
        changes.put(DEPTH, depth);
        updateProperties(changes);
    }

    void setCustomerUserId(String customerUserId) {
        updateProperties(Collections.<String, Object>singletonMap(CUSTOMER_USER_ID, customerUserId));
    }

    private synchronized void updateProperties(Map<String, Object> changes) {
        Map<String, Object> updated = new HashMap<>(this.properties);
        updated.putAll(changes);
        this.properties = Collections.unmodifiableMap(updated);
        record(CustomEventFactory.create(RecordType.PROPERTY_UPDATE, null, null, changes));
    }

    private static Map<String, Object> describe(TestRecord test) {
        Map<String, Object> result = new HashMap<>();
        result.put("id", test.id);
        result.put("variantId", test.variantId);
        result.put("cycle", test.cycle);
        return result;
    }

    private static List<Map<String, Object>> describe(List<TestRecord> tests) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (TestRecord test : tests) {
            result.add(describe(test));
        }
        return result;
    }

    void addEntries(List<EntryParser> added) {
        entries.addAll(added);
    }

    void removeEntries(List<EntryParser> removed) {
        entries.removeAll(removed);
    }

    void trackEvent(String name, Map<String, Object> parameters) {
        logEvent(name, EventCategory.CUSTOM, parameters);
    }

    /** The stored events, in sequence order: the next upload batch. */
    List<JSONObject> getStoredEvents() {
        BatchCursor cursor = this.storage.getDatabase().openReader();
        try {
            List<JSONObject> items = cursor.getItems();
            cursor.markSuccessful();
            return items;
        } finally {
            cursor.endTransaction();
        }
    }

    boolean hasPendingEvents() {
        BatchCursor cursor = this.storage.getDatabase().openReader();
        try {
            int count = cursor.getCount();
            cursor.markSuccessful();
            return count > 0;
        } finally {
            cursor.endTransaction();
        }
    }

    /** The server took {@code batch}: its rows are deleted (on this log's thread). */
    void onUploaded(List<JSONObject> batch, HttpURLConnection connection) {
        this.sink.onUploaded(batch, connection);
    }

    /** Stops the pipeline; what is still in memory is written first. */
    void close() {
        this.sink.stop();
        this.executor.execute(new ConditionalPersistTask(this.context, this.eventBuffer));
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
        BatchCursor cursor = this.storage.getDatabase().openReader();
        try {
            int count = cursor.getCount();
            cursor.markSuccessful();
            return count + this.eventBuffer.size();
        } finally {
            cursor.endTransaction();
        }
    }
}
