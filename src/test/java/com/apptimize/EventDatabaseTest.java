/*
 * Checks EventDatabase through its two transaction handles. An EventDatabaseWriter commits
 * inserts, deletions and key values only when markSuccessful is called before endTransaction. A
 * BatchCursor reads stored items, the latest event, the row count and key values, and is always
 * ended in finally. Each test gets a fresh database on a single-thread pool, and helpers build
 * events whose sequence number also sets their assigned time.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDatabaseTest {
    private EventDatabase database;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // One core thread, one maximum thread and an unbounded queue give the database a single
        // worker that runs tasks in submission order.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        database = new EventDatabase(context, StorageEnvironment.DEFAULT, pool);
    }

    private static StoredEvent event(long sequence, String session) throws Exception {
        // The event name is "e" followed by the sequence, and the assigned time is 1000 plus the
        // sequence. For example, sequence 3 gives the name "e3" and the time 1003, which the first
        // test reads back.
        CustomEvent builder = CustomEventFactory.create(RecordType.CUSTOM, EventCategory.CUSTOM, "e" + sequence, Collections.<String, Object>emptyMap());
        builder.setSessionId(session).setSequenceNumber(sequence).setAssignedTime(1000 + sequence);
        return builder.toConfig();
    }

    /**
     * Commits only when every insert succeeds. If insertEvent throws, endTransaction still runs
     * but without markSuccessful, and the next test shows that such a transaction leaves no rows.
     */
    private void write(StoredEvent... events) throws Exception {
        EventDatabaseWriter writer = database.openWriter();
        try {
            for (StoredEvent event : events) {
                writer.insertEvent(event);
            }
            writer.markSuccessful();
        } finally {
            writer.endTransaction();
        }
    }

    /**
     * The cursor is ended in finally, so a failing read does not leave the transaction open.
     */
    private List<JSONObject> batch() {
        BatchCursor reader = database.openReader();
        try {
            return reader.getItems();
        } finally {
            reader.endTransaction();
        }
    }

    @Test
    public void storedEventsComeBackInSequenceOrderAndTheLatestRestoresTheState() throws Exception {
        // The events are written out of order (2, 1, 3) and across two sessions. The read returns
        // them by sequence number, not by insertion order.
        write(event(2, "s1"), event(1, "s1"), event(3, "s2"));

        List<JSONObject> items = batch();
        assertEquals(3, items.size());
        assertEquals(1, StoredEvent.readSequenceNumber(items.get(0)));
        assertEquals(3, StoredEvent.readSequenceNumber(items.get(2)));

        BatchCursor reader = database.openReader();
        try {
            // getData returns the newest event, from which the sequence 3, the time 1003 and the
            // session s2 are read.
            JSONObject latest = reader.getData();
            assertEquals(3, reader.getCount());
            assertEquals(3, StoredEvent.readSequenceNumber(latest));
            assertEquals(1003, StoredEvent.readLastEventTime(latest));
            assertEquals("s2", StoredEvent.readSessionId(latest));
        } finally {
            reader.endTransaction();
        }
    }

    @Test
    public void anUnfinishedWriteLeavesNothing() throws Exception {
        EventDatabaseWriter writer = database.openWriter();
        writer.insertEvent(event(1, null));
        // The transaction is ended without markSuccessful, so the insert is rolled back.
        writer.endTransaction();

        assertEquals(0, batch().size());
    }

    @Test
    public void deletingABatchRemovesExactlyItsRowsEvenWhenItsFirstEntryHasNoId() throws Exception {
        write(event(1, "s"), event(2, "s"), event(3, "s"));
        // The batch starts with an empty object that has no row id, followed by the first two
        // stored rows. Deletion must skip that entry and remove only sequences 1 and 2, leaving 3.
        List<JSONObject> uploaded = new ArrayList<>(Arrays.asList(new JSONObject()));
        uploaded.addAll(batch().subList(0, 2));

        EventDatabaseWriter writer = database.openWriter();
        try {
            writer.deleteEvents(uploaded);
            writer.markSuccessful();
        } finally {
            writer.endTransaction();
        }

        List<JSONObject> left = batch();
        assertEquals(1, left.size());
        assertEquals(3, StoredEvent.readSequenceNumber(left.get(0)));
    }

    @Test
    public void keyValuesAreReplacedAndRemoved() throws Exception {
        EventDatabaseWriter writer = database.openWriter();
        try {
            // A second putValue for the same key replaces the first. removeValue deletes the key,
            // so reading it afterwards gives null.
            writer.putValue("k", "1");
            writer.putValue("k", "2");
            writer.putValue("other", "x");
            writer.removeValue("other");
            writer.markSuccessful();
        } finally {
            writer.endTransaction();
        }

        BatchCursor reader = database.openReader();
        try {
            assertEquals("2", reader.getValue("k"));
            assertNull(reader.getValue("other"));
        } finally {
            reader.endTransaction();
        }
    }
}
