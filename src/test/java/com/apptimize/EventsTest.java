/*
 * Tests the EventLog pipeline over a DefaultEventStore on a single-thread pool. Tests feed events
 * through logEvent, log.sink.startSession and log.sink.enqueue. Then stored() forces a flush on
 * log.executor and reads what the store holds. The tests cover rising sequence numbers and times,
 * session start and end records, the 1000-row cap with its VERSION marker, GAP records for events
 * that go back in time, how onUploaded turns an uploaded batch into a single BATCH row, and how
 * active tests appear in later events' properties. Each log is closed after its test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private EventLog log;

    @Before
    public void setUp() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        EventStore store = new DefaultEventStore(RuntimeEnvironment.getApplication(), StorageEnvironment.DEFAULT, pool);
        ContextState state = new ContextState();
        // Each test builds its own log over a fresh store, so rows from one test never reach
        // another.
        log = new EventLog(store, new TaskRunner(state, new TimerFactory(), new ApptimizeManager(state)), Executors.newSingleThreadScheduledExecutor());
    }

    @After
    public void tearDown() {
        log.close();
    }

    /** Runs the pending work of the pipeline, then writes what is in memory. */
    private List<JSONObject> stored() throws Exception {
        // get() blocks until the flush has run on the pipeline executor and rethrows any failure
        // from it. getStoredEvents therefore reads after the write.
        log.executor.submit(new Runnable() {
            @Override
            public void run() {
                log.eventBuffer.flush();
            }
        }).get();
        return log.getStoredEvents();
    }

    private static String type(JSONObject row) throws Exception {
        return row.getString("type");
    }

    /**
     * Builds a custom event with a fixed event time, named "at" followed by that time, so tests
     * can place events at chosen times.
     */
    private static CustomEvent eventAt(long time) {
        CustomEvent event = CustomEventFactory.create(RecordType.CUSTOM, EventCategory.CUSTOM, "at" + time, Collections.<String, Object>emptyMap());
        event.setEventTime(time);
        return event;
    }

    @Test
    public void trackedEventsAreStoredWithSessionRisingSequenceNumbersAndTimes() throws Exception {
        // Starting a session also writes session records, which is why the CUSTOM rows are
        // filtered out below.
        log.sink.startSession("session-1");
        log.logEvent("first", EventCategory.CUSTOM, Collections.<String, Object>emptyMap());
        long later = System.currentTimeMillis() + 100000;
        log.sink.enqueue(eventAt(later), FlushType.NORMAL);
        log.sink.enqueue(eventAt(later), FlushType.NORMAL);

        List<JSONObject> rows = stored();
        List<JSONObject> custom = new ArrayList<>();
        for (JSONObject row : rows) {
            if (type(row).equals("CUSTOM")) {
                custom.add(row);
            }
        }
        assertEquals(3, custom.size());
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) {
                // Across all rows, each sequence number is exactly one more than the one before,
                // and each time is strictly later.
                assertEquals(StoredEvent.readSequenceNumber(rows.get(i - 1)) + 1, StoredEvent.readSequenceNumber(rows.get(i)));
                assertTrue(StoredEvent.readLastEventTime(rows.get(i)) > StoredEvent.readLastEventTime(rows.get(i - 1)));
            }
        }
        // The last two custom events share the time later. The second is stored at later + 1, so
        // equal times still rise by one millisecond.
        assertEquals(later + 1, StoredEvent.readLastEventTime(custom.get(2)));
        for (JSONObject row : custom) {
            assertEquals("session-1", StoredEvent.readSessionId(row));
        }
    }

    @Test
    public void aNewSessionIdWritesTheStartAndEndEvents() throws Exception {
        log.sink.startSession("a");
        // Repeating the current id adds nothing. Four rows in total means the first call wrote two
        // rows, and the switch to "b" wrote the last two.
        log.sink.startSession("a");
        log.sink.startSession("b");

        List<JSONObject> rows = stored();
        assertEquals(4, rows.size());
        JSONObject startB = rows.get(2);
        JSONObject endA = rows.get(3);
        assertEquals("SESSION_START", type(startB));
        assertEquals("b", startB.getString("newSessionId"));
        // The start record for "b" is filed under the old session "a", and the end record for "a"
        // under the new session "b".
        assertEquals("a", StoredEvent.readSessionId(startB));
        assertEquals("SESSION_END", type(endA));
        assertEquals("a", endA.getString("previousSessionId"));
        assertEquals("b", StoredEvent.readSessionId(endA));
    }

    @Test
    public void theStoreStopsAtItsCapWithOneLimitEvent() throws Exception {
        // 1100 events are logged, but only 1000 rows are stored: 999 events plus one VERSION
        // marker in the last row.
        for (int i = 0; i < 1100; i++) {
            log.logEvent("e", EventCategory.CUSTOM, Collections.<String, Object>emptyMap());
        }

        List<JSONObject> rows = stored();
        assertEquals(1000, rows.size());
        int limits = 0;
        for (JSONObject row : rows) {
            if (type(row).equals("VERSION")) {
                limits++;
            }
        }
        assertEquals(1, limits);
        assertEquals("VERSION", type(rows.get(999)));
    }

    @Test
    public void anEventFarBehindTheLastOneIsPrecededByAGapEvent() throws Exception {
        // The second event is 100000 ms earlier than the first. The expected time is the previous
        // time plus one (200001), and the actual time is 100000. The late event itself is stored
        // at 100001.
        log.sink.enqueue(eventAt(200000), FlushType.NORMAL);
        log.sink.enqueue(eventAt(100000), FlushType.NORMAL);

        List<JSONObject> rows = stored();
        assertEquals(3, rows.size());
        JSONObject gap = rows.get(1);
        assertEquals("GAP", type(gap));
        assertEquals(200001, gap.getLong("expectedTime"));
        assertEquals(100000, gap.getLong("actualTime"));
        assertEquals(100001, StoredEvent.readLastEventTime(rows.get(2)));
    }

    @Test
    public void aFailedUploadKeepsTheRowsAndATakenBatchRemovesExactlyItsRows() throws Exception {
        for (int i = 0; i < 3; i++) {
            log.logEvent("e" + i, EventCategory.CUSTOM, Collections.<String, Object>emptyMap());
        }
        // Reading rows does not remove them, so a second read returns the same three rows.
        List<JSONObject> batch = stored();
        assertEquals(3, batch.size());
        // the upload failed: the code hands nothing back, and the next try sends the same rows
        assertEquals(3, stored().size());

        log.logEvent("later", EventCategory.CUSTOM, Collections.<String, Object>emptyMap());
        // Flushing "later" before onUploaded places it ahead of the BATCH row that replaces the
        // uploaded rows.
        stored();
        log.onUploaded(batch, new NoServerConnection());
        List<JSONObject> left = stored();

        assertEquals(2, left.size());
        assertEquals("later", left.get(0).getString("name"));
        JSONObject taken = left.get(1);
        assertEquals("BATCH", type(taken));
        // The BATCH row records the first and last sequence numbers of the rows it replaced.
        assertEquals(StoredEvent.readSequenceNumber(batch.get(0)), taken.getLong("firstSequenceNumber"));
        assertEquals(StoredEvent.readSequenceNumber(batch.get(2)), taken.getLong("lastSequenceNumber"));
    }

    @Test
    public void eventsAfterAChangeOfActiveTestsCarryTheNewTests() throws Exception {
        log.logEvent("before", EventCategory.CUSTOM, Collections.<String, Object>emptyMap());
        // Test 7 with variant 70 becomes active. A PROPERTY_UPDATE row goes between the two
        // events, and only the event after it carries ACTIVE_TESTS.
        log.recordActiveTests(Collections.singleton(7L), Collections.singletonList(new TestRecord(7, 70, 1)));
        log.logEvent("after", EventCategory.CUSTOM, Collections.<String, Object>emptyMap());

        List<JSONObject> rows = stored();
        assertEquals(3, rows.size());
        assertTrue(StoredEvent.readProperties(rows.get(0)).isEmpty());
        assertEquals("PROPERTY_UPDATE", type(rows.get(1)));
        Object tests = StoredEvent.readProperties(rows.get(2)).get(EventLog.ACTIVE_TESTS);
        assertEquals(70, ((org.json.JSONArray) tests).getJSONObject(0).getLong("variantId"));
    }

    /** A finished response with no headers; no request is made. */
    private static class NoServerConnection extends HttpURLConnection {
        NoServerConnection() throws IOException {
            super(new URL("http://localhost/"));
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public void connect() {
        }

        @Override
        public String getHeaderField(String name) {
            return null;
        }
    }
}
