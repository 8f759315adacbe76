/*
 * Queues analytics events on the manager's executor. Each event gets a session id, an assigned
 * time and a sequence number, then goes to the manager's event buffer. The public EventSink
 * methods only post tasks; loadState, handleEvent, updateSessionId, commitUploadedBatch and
 * releaseHeldEvents do the work and share the counters, session ids and held queue. loadState
 * restores sequence, time, properties and session from storage. commitUploadedBatch deletes an
 * uploaded batch, records a batch event and writes buffered events in the same transaction. A
 * limit of 1000 pending plus held events gates new events, and one cap record is written when the
 * limit is first hit.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class EventQueue implements EventSink {
    /**
     * Table filled by the static initializer; entries are used as log text, and in buildBatchEvent
     * as a response header name and a date pattern.
     */
    private static final String[] STRINGS;

    /**
     * Supplies the executor, storage, event buffer and thread check used by every handler below.
     */
    final EventLog manager;
    /**
     * Last sequence number handed out; sendEvent gives the next event this value plus one, so
     * after loadState restores 41 the next event gets 42.
     */
    private long sequenceNumber = 0;
    final EventSink sink = this;
    /**
     * Latest assigned time in ms; assignSequence keeps new assigned times above it, and reportGap
     * compares incoming timestamps against it.
     */
    private long lastEventTime = 0;
    /**
     * Events persisted or buffered but not yet uploaded; together with queue.size() it is checked
     * against the 1000 limit in canQueue.
     */
    private int pendingCount = 0;
    /**
     * Set once the cap record is written, so later canQueue calls refuse without writing another;
     * commitUploadedBatch clears it only when nothing is pending.
     */
    private boolean limitReached = false;
    private String sessionId = null;
    /**
     * Session id from the latest updateSessionId call; it differs from sessionId when the cap
     * refused the switch, and commitUploadedBatch retries it.
     */
    private String pendingSessionId = this.sessionId;
    /**
     * Latch of an outstanding AwaitFlushTask between onStop and onResume; compareAndSet allows at
     * most one at a time.
     */
    AtomicReference<CountDownLatch> flushLatch = new AtomicReference<>(null);
    private volatile boolean stopped = false;
    /**
     * Whether the previous handled event was BACKGROUND, so a run of background events keeps only
     * its first.
     */
    private boolean lastWasBackground = false;
    private Map<String, Object> lastProperties = null;
    /**
     * While true, persistEvent parks events in queue until releaseHeldEvents sends or drops them.
     */
    boolean holdEvents = false;
    private List<EventRecord> queue = new ArrayList<>();
    /**
     * Created on first use by startHandler, bound to its own EventHandlerThread's looper.
     */
    private Handler handler;

    EventQueue(EventLog manager) {
        this.manager = manager;
        // loadState runs later on the executor only when the manager is enabled; otherwise
        // counters and session start empty.
        scheduleSetup();
        this.handler = null;
    }

    @Override
    public synchronized void stop() {
        // Only the first call stops the buffer's flushing; later calls do nothing.
        if (!this.stopped) {
            this.stopped = true;
            this.manager.eventBuffer.stopFlushing();
        }
    }

    @Override
    public synchronized boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void onStop() {
        // A new latch is installed only when none is outstanding; onResume counts it down and
        // frees the slot.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        if (this.flushLatch.compareAndSet(null, countDownLatch)) {
            this.manager.executor.execute(new AwaitFlushTask(this, countDownLatch));
        }
    }

    @Override
    public void onResume() {
        // Taking and clearing in one step lets a later onStop install a fresh latch; null means no
        // onStop is pending.
        CountDownLatch latch = this.flushLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void startSession(String sessionId) {
        // Only posts; updateSessionId runs on the executor in submission order with the other
        // tasks.
        this.manager.executor.execute(new SetSessionTask(this, sessionId));
    }

    @Override
    public void enqueue(EventRecord<?, ?> eventRecord, FlushType flushType) {
        this.manager.executor.execute(new EnqueueEventTask(this, eventRecord, flushType));
    }

    @Override
    public void onUploaded(List<JSONObject> list, HttpURLConnection httpURLConnection) {
        this.manager.executor.execute(new UploadBatchTask(this, list, httpURLConnection));
    }

    private void scheduleSetup() {
        if (this.manager.context.getManager().isEnabled()) {
            this.manager.executor.execute(new LoadStateTask(this));
        }
    }

    void loadState() {
        // Storage is read on the calling thread, so StrictMode disk checks are lifted and the old
        // policy restored in the outer finally.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            BatchCursor cursor = this.manager.storage.getDatabase().openReader();
            try {
                JSONObject state = cursor.getData();
                int count = cursor.getCount();
                // The read is marked successful before parsing, so a JSONException below still
                // ends the transaction normally after logging.
                cursor.markSuccessful();
                // A null state leaves every field at its initial value, including pendingCount
                // despite the count read above.
                if (state != null) {
                    this.sequenceNumber = StoredEvent.readSequenceNumber(state);
                    this.lastEventTime = StoredEvent.readLastEventTime(state);
                    // Stored as an unmodifiable copy so checkProperties compares against a fixed
                    // snapshot.
                    this.lastProperties = Collections.unmodifiableMap(new HashMap<>(StoredEvent.readProperties(state)));
                    this.pendingCount = count;
                    this.sessionId = StoredEvent.readSessionId(state);
                    this.pendingSessionId = this.sessionId;
                }
            } catch (JSONException e) {
                ApptimizeLog.logError(EventLog.TAG, STRINGS[2], e);
            } finally {
                cursor.endTransaction();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * The requested id is recorded first so that a switch refused by the cap can be retried from
     * commitUploadedBatch. The start event is written while sessionId is still the old id; the end
     * event is written after the switch and names the previous id.
     */
    void updateSessionId(String newSessionId) {
        if (this.stopped) {
            return;
        }
        this.pendingSessionId = newSessionId;
        // Room for two is reserved so the start and end events are never written one without the
        // other.
        if (!ValueComparator.safeEquals(this.sessionId, newSessionId) && canQueue(2)) {
            SessionStartEvent startEvent = SessionStartFactory.create();
            startEvent.setNewSessionId(newSessionId);
            this.manager.prepareEvent(startEvent);
            this.manager.dispatchEvent(startEvent);
            persistEvent(startEvent);
            String previousSessionId = this.sessionId;
            this.sessionId = newSessionId;
            SessionEndEvent endEvent = SessionEndFactory.create();
            endEvent.setPreviousSessionId(previousSessionId);
            this.manager.prepareEvent(endEvent);
            this.manager.dispatchEvent(endEvent);
            persistEvent(endEvent);
        }
    }

    /**
     * Handles one enqueued event: compares properties, drops repeated background events, inserts a
     * gap record when time falls back, persists, and flushes at once for IMMEDIATE.
     */
    void handleEvent(EventRecord<?, ?> eventRecord, FlushType flushType) {
        this.manager.context.getManager().checkThread();
        if (this.stopped) {
            return;
        }
        checkProperties(eventRecord);
        boolean isBackground = eventRecord.getType() == RecordType.BACKGROUND;
        // A background event passes only if the previous one was not background; BACKGROUND,
        // BACKGROUND, FOREGROUND persists the first and third.
        if (!isBackground || !this.lastWasBackground) {
            this.lastWasBackground = isBackground;
            // Two slots are asked for because reportGap may add a gap event ahead of this one.
            if (canQueue(2)) {
                reportGap(eventRecord);
                persistEvent(eventRecord);
                if (flushType == FlushType.IMMEDIATE) {
                    this.manager.eventBuffer.flush();
                }
            }
        } else {
            ApptimizeLog.logDebug(EventLog.TAG, STRINGS[1]);
        }
    }

    /**
     * Stamps session id and assigned time now, while the sequence number is given later in
     * sendEvent, so held events are numbered in release order.
     */
    private void persistEvent(EventRecord<?, ?> eventRecord) {
        eventRecord.setSessionId(this.sessionId);
        assignSequence(eventRecord);
        if (this.holdEvents) {
            this.queue.add(eventRecord);
            // With StoredEvent.flag false a held event is only parked; when true it is also sent
            // now.
            if (!StoredEvent.flag) {
                return;
            }
        }
        sendEvent(eventRecord);
    }

    private void sendEvent(EventRecord<?, ?> eventRecord) {
        try {
            // The sequence counter advances before conversion, so a JSONException below still
            // consumes the number.
            eventRecord.setSequenceNumber(this.sequenceNumber + 1);
            this.sequenceNumber++;
            StoredEvent config = eventRecord.toConfig();
            config.prepare();
            this.manager.eventBuffer.enqueue(config);
            this.pendingCount++;
        } catch (JSONException e) {
            ApptimizeLog.logForcedError(EventLog.TAG, e.getMessage());
        }
    }

    /**
     * Differing properties on a non-PROPERTY_UPDATE event only log a local error; nothing is
     * rejected, and the new map becomes the next baseline.
     */
    private void checkProperties(EventRecord<?, ?> eventRecord) {
        this.manager.context.getManager().checkThread();
        Map properties = eventRecord.getProperties();
        if (this.lastProperties != null && !ValueComparator.mapsEqual(properties, this.lastProperties) && eventRecord.getType() != RecordType.PROPERTY_UPDATE) {
            ApptimizeLog.logLocalError(EventLog.TAG, STRINGS[0]);
        }
        this.lastProperties = properties;
    }

    /**
     * Returns whether count more events fit in 1000 pending plus held. The first refusal writes
     * one cap record holding the current size, through persistEvent without a check. Example: 999
     * pending asking for 2 gives 1001, so the record is written and false returned. Later calls
     * return false at once until limitReached is cleared.
     */
    private boolean canQueue(int count) {
        int size = this.pendingCount + this.queue.size();
        if (this.limitReached || size + count > 1000) {
            if (this.limitReached) {
                return false;
            }
            QueueFullEventBuilder<?> capRecord = QueueFullRecord.createDefault();
            this.manager.prepareEvent(capRecord);
            this.manager.dispatchEvent(capRecord);
            capRecord.setEventCount(size);
            persistEvent(capRecord);
            this.limitReached = true;
            return false;
        }
        return true;
    }

    private void reportGap(EventRecord<?, ?> eventRecord) {
        // A timestamp at least 60000 ms behind the last assigned time is a gap: with last 100000,
        // an event at 40000 triggers it and 40001 does not.
        if (eventRecord.getTimestamp() <= this.lastEventTime - 60000) {
            sendGap(eventRecord.getTimestamp(), eventRecord.getElapsedTime());
        }
    }

    /**
     * A timestamp newer than lastEventTime is kept; otherwise the event gets lastEventTime + 1, so
     * with last 500, timestamps 600 then 550 get 600 and 601. With StoredEvent.flag true a newer
     * timestamp falls through and is bumped once more.
     */
    private void assignSequence(EventRecord<?, ?> eventRecord) {
        if (eventRecord.getTimestamp() > this.lastEventTime) {
            eventRecord.setAssignedTime(eventRecord.getTimestamp());
            this.lastEventTime = eventRecord.getTimestamp();
            if (!StoredEvent.flag) {
                return;
            }
        }
        eventRecord.setAssignedTime(this.lastEventTime + 1);
        this.lastEventTime++;
    }

    /**
     * Records expected time lastEventTime + 1 and the actual event time, then lowers lastEventTime
     * to eventTime - 1. Example: last 100000 and event 30000 give expected 100001, actual 30000
     * and lastEventTime 29999.
     */
    private void sendGap(long eventTime, long elapsedTime) {
        if (this.stopped) {
            return;
        }
        GapEvent gapEvent = GapEventFactory.create();
        this.manager.prepareEvent(gapEvent);
        gapEvent.setEventTime(eventTime);
        gapEvent.setElapsedTime(elapsedTime);
        gapEvent.setMetadata(this.manager.gapMetadata);
        long expectedTime = this.lastEventTime + 1;
        this.lastEventTime = eventTime - 1;
        gapEvent.setExpectedTime(expectedTime).setActualTime(eventTime);
        persistEvent(gapEvent);
    }

    /**
     * Runs after an upload: deletes the uploaded events, recomputes pending, records a batch
     * event, retries a deferred session switch and writes buffered events in the same transaction.
     * The buffer's monitor keeps other users of the buffer out until it is cleared. An empty list
     * returns before touching storage.
     */
    public void commitUploadedBatch(List<JSONObject> list, HttpURLConnection httpURLConnection) {
        boolean flag = StoredEvent.flag;
        this.manager.context.getManager().checkThread();
        if (list.size() == 0) {
            return;
        }
        boolean previousLimitReached = this.limitReached;
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            boolean committed = false;
            EventDatabaseHandle database = this.manager.storage.getDatabase();
            synchronized (this.manager.eventBuffer) {
                EventDatabaseWriter writer = database.openWriter();
                try {
                    writer.deleteEvents(list);
                    // Recounted from storage plus buffer rather than decremented, so the cap check
                    // below sees current numbers.
                    this.pendingCount = writer.getCount() + this.manager.eventBuffer.size();
                    // Only a fully drained store clears the cap; after a partial upload
                    // limitReached stays set.
                    if (this.pendingCount == 0) {
                        this.limitReached = false;
                    }
                    // One slot is needed, for the batch event.
                    if (canQueue(1)) {
                        persistEvent(buildBatchEvent(list, httpURLConnection));
                    }
                    // A session switch refused earlier by the cap is retried now that space was
                    // freed.
                    if (!ValueComparator.safeEquals(this.pendingSessionId, this.sessionId)) {
                        updateSessionId(this.pendingSessionId);
                    }
                    // Events produced above are in the buffer and are written here, inside the
                    // same transaction as the delete.
                    this.manager.eventBuffer.writeTo(writer);
                    writer.markSuccessful();
                    committed = true;
                } finally {
                    writer.endTransaction();
                    // On success the buffer is cleared, since its events now sit in storage. On
                    // failure limitReached is restored, so a clear from this attempt does not
                    // stick; with StoredEvent.flag true it is restored on success too.
                    if (committed) {
                        this.manager.eventBuffer.clear();
                        if (flag) {
                            this.limitReached = previousLimitReached;
                        }
                    } else {
                        this.limitReached = previousLimitReached;
                    }
                    // pendingCount is read back from storage whether or not the commit succeeded.
                    this.pendingCount = this.manager.countStoredEvents();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * First and last sequence numbers come from the ends of the uploaded list, and server time
     * from a response header parsed with a US-locale pattern; any value that cannot be read stays
     * -1. commitUploadedBatch guarantees the list is non-empty.
     */
    private EventRecord<?, ?> buildBatchEvent(List<JSONObject> list, HttpURLConnection httpURLConnection) {
        this.manager.context.getManager().checkThread();
        long firstSequence = -1;
        long lastSequence = -1;
        try {
            firstSequence = StoredEvent.readSequenceNumber(list.get(0));
            lastSequence = StoredEvent.readSequenceNumber(list.get(list.size() - 1));
        } catch (JSONException e) {
            ApptimizeLog.logError(EventLog.TAG, STRINGS[6], e);
        }
        long serverTime = -1;
        String headerField = httpURLConnection.getHeaderField(STRINGS[3]);
        if (headerField != null) {
            try {
                serverTime = new SimpleDateFormat(STRINGS[7], Locale.US).parse(headerField).getTime();
            } catch (ParseException e) {
                ApptimizeLog.logError(EventLog.TAG, STRINGS[5] + headerField, e);
                if (StoredEvent.flag) {
                    ApptimizeLog.logInfo(EventLog.TAG, STRINGS[4]);
                }
            }
        } else {
            ApptimizeLog.logInfo(EventLog.TAG, STRINGS[4]);
        }
        BatchEvent batchEvent = BatchEventFactory.create();
        this.manager.prepareEvent(batchEvent);
        this.manager.dispatchEvent(batchEvent);
        return batchEvent.setServerTime(serverTime).setFirstSequenceNumber(firstSequence).setLastSequenceNumber(lastSequence);
    }

    @Override
    public void startHoldingEvents() {
        this.manager.executor.execute(new HoldEventsTask(this));
    }

    @Override
    public void onExperimentsUpdated(Set<EventCategory> categories) {
        this.manager.executor.execute(new ReleaseHeldEventsTask(this, categories));
    }

    /**
     * Stops holding and sends each held event whose category is null or in the given set,
     * numbering them in queue order. The rest are dropped when queue is cleared, then the buffer
     * is flushed. With StoredEvent.flag true only the first held event is sent.
     */
    void releaseHeldEvents(Set<EventCategory> categories) {
        boolean flag = StoredEvent.flag;
        if (!this.holdEvents) {
            return;
        }
        this.holdEvents = false;
        for (EventRecord eventRecord : this.queue) {
            EventCategory category = eventRecord.getCategory();
            if (category == null || categories.contains(category) || flag) {
                sendEvent(eventRecord);
                if (flag) {
                    break;
                }
            }
        }
        this.queue.clear();
        this.manager.eventBuffer.flush();
    }

    void startHandler() {
        // The thread is created once; later calls reuse the same handler.
        if (EventLog.useHandlerThread) {
            if (this.handler == null) {
                EventHandlerThread eventHandlerThread = new EventHandlerThread(this);
                eventHandlerThread.start();
                this.handler = new Handler(eventHandlerThread.waitForLooper());
            }
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // Blocks the caller until the latch handed to LatchPostTask is counted down on the
            // handler thread.
            this.handler.post(new LatchPostTask(this, countDownLatch));
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // an interrupted wait simply returns
            }
        }
    }

    static {
        // Fills the eight-entry table at class load, one entry per pass of the outer loop, storing
        // each interned result at indices 0 to 7 in order before assigning STRINGS.
        String[] table = new String[8];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        outer:
        while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            if (length <= 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (pos < limit) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 101;
                                break;
                            case 1:
                                key = 40;
                                break;
                            case 2:
                                key = 19;
                                break;
                            case 3:
                                key = 47;
                                break;
                            default:
                                key = 93;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    mode = 1;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (currentCase) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = table;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            target = table;
                            index = 5;
                            encoded = "";
                            nextCase = 4;
                            continue outer;
                        case 4:
                            target[index] = decoded;
                            target = table;
                            index = 6;
                            encoded = "";
                            nextCase = 5;
                            continue outer;
                        case 5:
                            target[index] = decoded;
                            target = table;
                            index = 7;
                            encoded = "";
                            nextCase = 6;
                            continue outer;
                        case 6:
                            target[index] = decoded;
                            STRINGS = table;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue outer;
                    }
                }
                mode = 0;
            }
        }
    }
}
