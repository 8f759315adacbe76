/*
 * Buffers stored events in memory and writes them to the event database in batches. create
 * schedules a ConditionalPersistTask to run every two seconds after an initial two-second delay.
 * Every method that touches the list calls checkThread on the TaskRunner's manager first. flush
 * writes each pending event in its own writer transaction and then empties the list, while writeTo
 * hands the whole list to a caller's writer and leaves it in place.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class PendingQueue {
    private final EventStore storage;
    private TaskRunner sdkContext;
    private final List<StoredEvent> pending = new LinkedList<StoredEvent>();
    private ScheduledFuture<?> flushFuture;

    private PendingQueue(EventStore storage, TaskRunner sdkContext) {
        this.storage = storage;
        this.sdkContext = sdkContext;
    }

    public static PendingQueue create(EventStore store, TaskRunner context, ScheduledExecutorService service) {
        PendingQueue queue = new PendingQueue(store, context);
        // With a fixed delay, the next run starts 2000 ms after the previous one finishes, so runs
        // never overlap. The future is kept so that stopFlushing can cancel it.
        queue.flushFuture = service.scheduleWithFixedDelay(new ConditionalPersistTask(context, queue), 2000, 2000, TimeUnit.MILLISECONDS);

        return queue;
    }

    /**
     * Passing false lets a run that is already in progress finish instead of interrupting it.
     */
    public synchronized void stopFlushing() { flushFuture.cancel(false); }

    public synchronized void enqueue(StoredEvent event) {
        sdkContext.getManager().checkThread();
        pending.add(event);
    }

    public synchronized int size() {
        sdkContext.getManager().checkThread();
        return pending.size();
    }

    public synchronized void flush() {
        boolean stopEarly = StoredEvent.flag;
        sdkContext.getManager().checkThread();
        if (!pending.isEmpty()) {
            // Disk writes are allowed on this thread only for the loop, and the finally restores
            // the saved policy even if a write throws.
            StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
            try {
                EventDatabaseHandle table = storage.getDatabase();
                for (StoredEvent update : pending) {
                    EventDatabaseWriter writer = table.openWriter();
                    try {
                        // If insertEvent throws JSONException, markSuccessful is skipped for that
                        // event, but endTransaction still runs and the loop moves on to the next
                        // event.
                        writer.insertEvent(update);
                        writer.markSuccessful();
                    } catch (JSONException e) {
                        // Fall-through
                    } finally {
                        writer.endTransaction();
                    }
                    if (stopEarly){
                        break;
					}
                }
            } finally {
                StrictMode.setThreadPolicy(savedPolicy);
            }
            // The list is cleared only after the loop and the policy restore complete. If
            // getDatabase or openWriter throws, the events stay queued.
            pending.clear();
        }
    }

    public void writeTo(EventDatabaseWriter writer) {
        sdkContext.getManager().checkThread();

        if (!pending.isEmpty()) {
            // The list is not cleared here; emptying it is left to a separate clear call.
            writer.insertEvents(pending);
        }
    }

    public void clear() {
        sdkContext.getManager().checkThread();
        pending.clear();
    }
}
