package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class EventSyncer implements EventSink {

    final EventTracker owner;
    private final EventSink listener;
    private volatile boolean stopped;
    private long lastTimestamp;
    private long sequenceNumber;
    private int eventCount;
    private boolean limitReached;
    private String sessionId;
    private String latestSessionId;
    private AtomicReference<CountDownLatch> pendingLatch;
    private Map<String, Object> attributes;
    private Handler handler;
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[8];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int nextStep = -1;
        outer: while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 19;
                                break;
                            case 1:
                                key = 67;
                                break;
                            case 2:
                                key = 80;
                                break;
                            case 3:
                                key = 36;
                                break;
                            default:
                                key = 88;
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
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            nextStep = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            nextStep = 2;
                            continue outer;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            nextStep = 3;
                            continue outer;
                        case 3:
                            target[slot] = value;
                            target = decoded;
                            slot = 5;
                            encoded = "";
                            nextStep = 4;
                            continue outer;
                        case 4:
                            target[slot] = value;
                            target = decoded;
                            slot = 6;
                            encoded = "";
                            nextStep = 5;
                            continue outer;
                        case 5:
                            target[slot] = value;
                            target = decoded;
                            slot = 7;
                            encoded = "";
                            nextStep = 6;
                            continue outer;
                        case 6:
                            target[slot] = value;
                            strings = decoded;
                            break outer;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            nextStep = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    EventSyncer(EventTracker owner) {
        this.owner = owner;
        this.listener = this;
        this.stopped = false;
        this.lastTimestamp = 0L;
        this.sequenceNumber = 0L;
        this.eventCount = 0;
        this.limitReached = false;
        this.sessionId = null;
        this.latestSessionId = this.sessionId;
        this.pendingLatch = new AtomicReference<>(null);
        this.reloadState();
        this.handler = null;
    }

    @Override
    public synchronized void stop() {
        this.stopped = true;
        this.owner.queue.shutdown();
    }

    @Override
    public synchronized boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void pause() {
        final CountDownLatch latch = new CountDownLatch(1);
        if(this.pendingLatch.compareAndSet(null, latch)) {
            this.owner.executor.post(new PauseTask(this, latch));
        }

    }

    @Override
    public void resume() {
        CountDownLatch latch = this.pendingLatch.getAndSet(null);
        if(latch != null) {
            latch.countDown();
        }

    }

    @Override
    public void setSession(String session) {
        this.owner.executor.post(new SessionTask(this, session));
    }

    @Override
    public void track(EventBuilder<?, ?> event, Priority priority) {
        this.owner.executor.post(new TrackTask(this, event, priority));
    }

    @Override
    public void onEventsSent(List<JSONObject> events, HttpURLConnection connection) {
        this.owner.executor.post(new SentTask(this, events, connection));
    }

    private void reloadState() {
        if(this.owner.config.get().isEnabled()) {
            this.owner.executor.post(new RestoreTask(this));
        }

    }


    private void restoreState() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        try {
            CacheSession session = this.owner.storage.open().loadState();

            try {
                JSONObject state = session.state();
                int count = session.count();

                session.markSuccessful();
                if(state != null) {
                    this.sequenceNumber = BuildFlags.sequenceOf(state);
                    this.lastTimestamp = BuildFlags.timestampOf(state);
                    this.attributes = Collections.unmodifiableMap(new HashMap<>(BuildFlags.attributesOf(state)));
                    this.eventCount = count;
                    this.sessionId = BuildFlags.sessionOf(state);
                    this.latestSessionId = this.sessionId;
                }
            } catch (JSONException e) {
                ApptimizeLog.logError(EventTracker.TAG, strings[5], e);
            } finally {
                session.end();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

    }

    private void updateSession(String session) {
        if(!this.stopped) {
            this.latestSessionId = session;
            if(GeneralUtils.nullSafeEquals(this.sessionId, session) || !this.hasCapacity(2)) {
                return;
            }

            String previous = this.sessionId;
            SessionStartBuilder start = SessionStartEvent.builder();
            start.newSession(session);
            EventTracker.prepare(this.owner, start);
            this.appendEvent(start);
            this.sessionId = session;
            SessionEndBuilder end = SessionEndEvent.builder();
            end.previousSession(previous);
            EventTracker.prepare(this.owner, end);
            this.appendEvent(end);
        }
    }

    private void processEvent(EventBuilder<?, ?> event, Priority priority) {
        this.owner.config.get().checkThread();
        if(this.stopped) {
            return;
        }

        this.applyProperties(event);
        if(!this.hasCapacity(2)) {
            return;
        }

        this.requeueStale(event);
        this.appendEvent(event);
        if(priority == Priority.HIGH) {
            this.owner.queue.flush();
        }

        try {
            this.owner.eventBuffer.add(event.build().toJson());
        } catch (JSONException e) {
            ApptimizeLog.logDebug(EventTracker.TAG, strings[7], e);
        }
    }

    private void appendEvent(EventBuilder<?, ?> event) {
        event.setSession(this.sessionId);
        event.setSequence(this.sequenceNumber + 1L);
        ++this.sequenceNumber;
        this.updateTimestamp(event);
        BuildFlags record = event.build();
        this.owner.queue.add(record);
        ++this.eventCount;
    }

    private void applyProperties(EventBuilder<?, ?> event) {
        this.owner.config.get().checkThread();
        Map eventAttributes = event.attributes();
        if(this.attributes != null && !NumberUtils.mapsEqual(eventAttributes, this.attributes) && event.type() != EventType.STATE_SNAPSHOT) {
            ApptimizeLog.logVerbose(EventTracker.TAG, strings[6]);
        }

        this.attributes = eventAttributes;
    }

    private boolean hasCapacity(int needed) {
        if(!this.limitReached && this.eventCount + needed <= 1000) {
            return true;
        } else if(this.limitReached) {
            return false;
        } else {
            LimitBuilder limit = LimitEvent.builder();
            EventTracker.prepare(this.owner, limit);
            limit.count(this.eventCount);
            this.appendEvent(limit);
            this.limitReached = true;
            return false;
        }
    }

    private void requeueStale(EventBuilder<?, ?> event) {
        if(event.timestamp() <= this.lastTimestamp - 60000L) {
            this.enqueueRange(event.timestamp(), event.endTime());
        }

    }

    private void updateTimestamp(EventBuilder<?, ?> event) {
        if(event.timestamp() > this.lastTimestamp) {
            event.setTimestamp(event.timestamp());
            this.lastTimestamp = event.timestamp();
            if(BuildFlags.mode == 0) {
                return;
            }
        }
        event.setTimestamp(this.lastTimestamp + 1L);
        ++this.lastTimestamp;

    }

    private void enqueueRange(long from, long to) {
        if(!this.stopped) {
            GapBuilder gap = GapEvent.builder();
            EventTracker.prepareGap(this.owner, gap);
            gap.from(from);
            gap.to(to);
            gap.startTime(this.owner.startTime);
            long rangeStart = this.lastTimestamp + 1L;
            this.lastTimestamp = from - 1L;
            gap.rangeStart(rangeStart).rangeEnd(from);
            this.appendEvent(gap);
        }
    }

    public void syncEvents(List<JSONObject> headers, HttpURLConnection response) {
        boolean alternateMode = BuildFlags.mode != 0;
        this.owner.config.get().checkThread();
        if(headers.size() == 0) {
            return;
        }

        boolean previousLimitReached = this.limitReached;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        try {
            boolean committed = false;
            EditSession session = this.owner.storage.open().beginEdit();

            synchronized(this.owner.queue) {
                try {
                    session.remove(headers);
                    this.eventCount = session.count() + this.owner.queue.size();
                    if(this.eventCount == 0) {
                        this.limitReached = false;
                    }

                    EventBuilder<?, ?> serverRecord;
                    if(this.hasCapacity(1)) {
                        serverRecord = this.buildServerRecord(headers, response);
                        this.appendEvent(serverRecord);
                    }

                    if(!GeneralUtils.nullSafeEquals(this.latestSessionId, this.sessionId)) {
                        this.updateSession(this.latestSessionId);
                    }

                    this.owner.queue.attach(session);
                    session.markSuccessful();
                    committed = true;
                } finally {
                    session.end();
                    if(committed) {
                        this.owner.queue.commit();
                        if(alternateMode) {
                            this.limitReached = previousLimitReached;
                        }
                    } else {
                        this.limitReached = previousLimitReached;
                    }

                    this.eventCount = this.owner.pendingCount();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    private EventBuilder<?, ?> buildServerRecord(List<JSONObject> headers, HttpURLConnection response) {
        this.owner.config.get().checkThread();
        long firstSequence = -1L;
        long lastSequence = -1L;

        try {
            firstSequence = BuildFlags.sequenceOf(headers.get(0));
            lastSequence = BuildFlags.sequenceOf(headers.get(headers.size() - 1));
        } catch (JSONException e) {
            ApptimizeLog.logError(EventTracker.TAG, strings[0], e);
        }

        long serverTime = -1L;
        String headerValue = response.getHeaderField(strings[2]);
        boolean handled = false;

        if(headerValue != null) {
            try {
                serverTime = (new SimpleDateFormat(strings[3])).parse(headerValue).getTime();
                handled = true;
            } catch (ParseException e) {
                ApptimizeLog.logInfo(EventTracker.TAG, strings[1] + headerValue, e);
                handled = BuildFlags.mode == 0;
            }
        }
        if(!handled) {
            ApptimizeLog.logError(EventTracker.TAG, strings[4]);
        }

        UploadBuilder record = UploadEvent.builder();
        EventTracker.prepare(this.owner, record);
        return record.serverTime(serverTime).firstSequence(firstSequence).lastSequence(lastSequence);
    }

    private void runOnHandlerThread() {
        if(!EventTracker.useHandlerThread) {
            return;
        }

        if(this.handler == null) {
            SyncThread thread = new SyncThread(this);
            thread.start();
            this.handler = new Handler(thread.looper());
        }

        CountDownLatch latch = new CountDownLatch(1);
        this.handler.post(new HandlerTask(this, latch));

        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupted wait is ignored.
        }

    }

    static void accessRunOnHandlerThread(EventSyncer syncer) {
        syncer.runOnHandlerThread();
    }

    static void accessUpdateSession(EventSyncer syncer, String session) {
        syncer.updateSession(session);
    }

    static void accessProcessEvent(EventSyncer syncer, EventBuilder event, Priority priority) {
        syncer.processEvent(event, priority);
    }

    static void accessRestoreState(EventSyncer syncer) {
        syncer.restoreState();
    }

    static EventSink accessListener(EventSyncer syncer) {
        return syncer.listener;
    }

}
