/*
 * Coordinates an SDK component across the processes of an Android app. Until initialize runs, it
 * uses a default lock, a DefaultDispatcher and a no-op service connection. initialize, which needs
 * the Application context, switches to a pid-file lock, a single-thread executor and a
 * ServiceClient dispatcher, and creates a MessengerHub only in the process that hosts
 * ApptimizeService. Calls are forwarded through the dispatcher, while messages and checksums reach
 * the hub only after start and after the service-process check passes. Named actions sit in a
 * concurrent map for lookup and reload, and the service-process answer is computed once after
 * start and then cached.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ApptimizeManager
{
    private static final String tagName;
    /**
     * Concurrent so addAction, getAction and reload can run on different threads; adding an
     * existing name replaces its action, and a null name or action is rejected with
     * NullPointerException.
     */
    private final Map<String, Action> actionMap = new ConcurrentHashMap<String, Action>();
    private Context context;
    private ServiceMessenger service;
    private ServiceBase dispatcher;
    private boolean started = false;
    /**
     * Makes close idempotent: the dispatcher is closed at most once.
     */
    private boolean closed = false;
    private boolean serviceEnabled = false;
    private ExecutorService executor = null;
    /**
     * Compared with the current thread id in runWhenReady and runOnExecutor, and a matching thread
     * runs the task inline; it starts at 0, which no Java thread id equals.
     */
    AtomicLong ownerThreadId = new AtomicLong();
    /**
     * Replaced by a PidFileLock in initialize; runGuarded locks through whichever strategy is
     * current.
     */
    private ProcessLock strategy = new DefaultStrategy();
    private boolean serviceRunning = false;
    /**
     * Once true, isServiceProcess returns the cached serviceRunning without asking AppUtils again.
     */
    private boolean serviceChecked = false;
    /**
     * Captured once when the manager is built; it doubles as the session id for log lines.
     */
    private int processId = android.os.Process.myPid();

    private final ContextState contextState;


    /**
     * Gives dispatcher and service working targets so calls made before initialize do not hit
     * null.
     */
    public ApptimizeManager(final ContextState contextState) {
        this.contextState = contextState;
        dispatcher = new DefaultDispatcher(this);
        service = new NoOpServiceConnection();
    }

    public void addAction(String name, Action action) {
        actionMap.put(name, action);
        // The dispatcher is notified after the map update, so it can already look the new action
        // up.
        dispatcher.onActionAdded();
    }

    public void initialize(final Context context) {
        // Rejected before any field changes, so a failed call leaves the manager unstarted.
        if (!(context instanceof Application))
            throw new IllegalArgumentException(lookupStrings[3]);

        this.context = context;
        strategy = new PidFileLock(context, lookupStrings[2]);
        // Set before isServiceProcess below, so that call compares process names instead of
        // returning the pre-start true.
        started = true;

        executor = Executors.newSingleThreadExecutor();

        serviceEnabled = isServiceProcess();
        // The second isServiceProcess call returns the cached answer; in other processes service
        // becomes null, and the started/checkServiceProcess guards keep the message paths from
        // using it.
        service = isServiceProcess() ? new MessengerHub(this, context, contextState, getProcessId(), serviceEnabled) : null;

        dispatcher = new ServiceClient(this, context, contextState);
        // bind is called on the new ServiceClient, not on the DefaultDispatcher it replaces.
        dispatcher.bind();

        ApptimizeLog.logLocalDebug(tagName, lookupStrings[4]);
    }

    /**
     * Returns the local messenger once initialized, otherwise null.
     */
    public Messenger getMessenger() {
        return started && service != null ? service.getMessenger() : null;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Checks whether the current process is the process declared for ApptimizeService.
     * Always true before initialization.
     */
    public boolean isServiceProcess() {
        if (!started) {
            return true;
        }

        if (!serviceChecked) {
            // True only when the process name declared for ApptimizeService equals the name of the
            // current process.
            serviceRunning = AppUtils.getServiceProcessName(context, ApptimizeService.class.getName()).equals(AppUtils.getProcessName(context));
            serviceChecked = true;
            ApptimizeLog.logLocalDebug(tagName, lookupStrings[7] + AppUtils.getServiceProcessName(context, ApptimizeService.class.getName()));
            ApptimizeLog.logLocalDebug(tagName, lookupStrings[6] + AppUtils.getProcessName(context));
        }
        return serviceRunning;
    }

    private int getProcessId() {
        return processId;
    }

    /** The number that tags this process's lines in the debug log files (they are shared between processes). */
    public int getSessionId() {
        return getProcessId();
    }

    public boolean isInitialized() {
        // Set from isServiceProcess during initialize, so after initialize it is false in every
        // process that does not host the service.
        return serviceEnabled;
    }

    /** Whether this process applies the replicated calls itself (the same answer as isEnabled). */
    public boolean appliesCallsLocally() {
        return isEnabled();
    }

    public void checkThread() {
        // Never throws before start, because isServiceProcess is then true; afterwards it throws
        // with the class tag as the message in non-service processes.
        if (!appliesCallsLocally()) {
            throw new IllegalStateException(tagName);
        }
    }

    /** Only the process that hosts the service writes the replicated state to storage. */
    public boolean isStorageEnabled() {
        return isServiceProcess();
    }

    /** Whether this process applies changes itself (it hosts the service) instead of forwarding them. */
    public boolean isEnabled() {
        return isServiceProcess();
    }

    public boolean checkServiceProcess() {
        if (isServiceProcess()) {
            return true;
        } else {
            // Each new Exception records the caller's stack, so the log and the report show where
            // the misplaced call came from.
            ApptimizeLog.logError(tagName, lookupStrings[8], new Exception());
            contextState.report(EventType.SERVICE_CHECK_FAILED, new Exception());
            return false;
        }
    }

    public void runGuarded(SdkTask task) {
        try {
            // unlock runs only when lock returned; an IOException in the outer try is logged and
            // reported instead of rethrown, and other exceptions propagate after unlocking.
            strategy.lock();
            try {
                task.run();
            } finally {
                strategy.unlock();
            }
        } catch (IOException e) {
            ApptimizeLog.logError(tagName, lookupStrings[1], e);
            contextState.report(EventType.LOCK_FAILURE, e);
        }
    }

    public void forwardCall(String name, final String method, final ValueSupplier<Long> checksum, Object[] args) {
        // The checksum supplier is evaluated here on the calling thread, before the dispatcher
        // gets the call.
        dispatcher.sendEvent(name, method, checksum.get(), args);
    }

    public void forwardCallNow(String name, final String method, final ValueSupplier<Long> checksum, Object[] args) {
        dispatcher.sendFeedback(name, method, checksum.get(), args);
    }

    public void sendMessage(String name, final String method, Object... args) {
        // In processes that do not host the service, the call is dropped without any log.
        if (isServiceProcess())
            service.replayCall(name, method, args);
    }

    public void announceChecksum(final String name, final ValueSupplier<Long> checksum) {
        // Nothing is announced before start; after start, a non-service process logs and reports
        // the failure through checkServiceProcess.
        if (!started)
            return;

        if (!checkServiceProcess())
            return;

        service.broadcastChecksum(name, checksum);
    }

    public void registerListener(Subscriber subscriber) {
        dispatcher.setListener(subscriber);
    }

    public void onStart() {
        ApptimizeLog.logLocalDebug(tagName, lookupStrings[0]);
        dispatcher.sendSync();
    }

    public void onStop() {
        ApptimizeLog.logLocalDebug(tagName, lookupStrings[5]);
        dispatcher.sendStop();
    }

    public int getState() {
        return dispatcher.getState();
    }

    public void close() {
        if (!closed) {
            closed = true;
            dispatcher.close();
        }
    }

    void dispatchMessage(Message msg) {
        if (!started) {
            return;
        }

        if (!checkServiceProcess()) {
            return;
        }

        service.sendMessage(msg);
    }

    void dispatchMessageNow(Message msg) {
        if (!started) {
            return;
        }

        if (!checkServiceProcess()) {
            return;
        }

        // Same guards as dispatchMessage, but uses the optional send with its flag set to true.
        service.sendMessageOptional(msg, true);
    }

    Action getAction(String name) {
        // Returns null for a name that was never added.
        return actionMap.get(name);
    }

    /** Reloads every replicated object from storage. */
    void reload() {
        // Iterating a ConcurrentHashMap view never throws ConcurrentModificationException, so
        // actions added during a reload may or may not be reloaded.
        for (Action action : actionMap.values()) {
            action.reload();
        }
    }

    void runWhenReady(SdkTask task) {
        long id = Thread.currentThread().getId();
        // Runs inline before start, or when the caller is the owner thread or a thread owned by
        // the service or the dispatcher; any other caller is handed to runOnExecutor.
        if (!started || (id == ownerThreadId.get()) || (service != null && service.ownsThread(id)) || dispatcher.ownsThread(id)) {
            task.run();

            if (depth != 0) {
                runOnExecutor(task);
            }
        } else {
            runOnExecutor(task);
        }
    }

    /** Logs an error of a part that runs under this manager, with its details (e.g. a stack trace). */
    public void log(String tag, String message, String details) {
        ApptimizeLog.logError(tag, message + details);
    }

    /** Whether this manager is set up and not closed (flush() closes it). */
    public boolean isActive() {
        return started && !closed;
    }

    public void runOnExecutor(SdkTask task) {
        // Before start there is no executor, so the task is silently discarded.
        if (!started) {
            return;
        }

        long tid = Thread.currentThread().getId();
        if (tid == ownerThreadId.get()) {
            task.run();
            if (depth != 0) {
                executor.submit(new TaskRunnable(this, task));
            }
        } else {
            // The single-thread executor runs the wrapped tasks one at a time, in the order they
            // were submitted.
            executor.submit(new TaskRunnable(this, task));
        }
    }

    private static final String[] lookupStrings;

    static {
        // Read by index elsewhere in this class: 0 and 5 are the onStart and onStop logs, 1 the
        // lock failure, 2 the lock file name, 3 the initialize error, 4 the initialize log, 6 and
        // 7 the process-name logs, 8 the service check error.
        lookupStrings = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
        // Also used as the IllegalStateException message in checkThread.
        tagName = ApptimizeManager.class.getSimpleName();
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            // The mask repeats every five characters, so characters 0, 5, 10 and so on share the
            // first mask.
            switch (index % 5) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 121;
                    break;
                default:
                    mask = 46;
                    break;
            }
            // XOR with the same mask twice restores a character, so one loop both applies and
            // removes the masking.
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        // intern returns the canonical String instance for equal contents.
        return new String(chars).intern();
    }

    public static int depth;
}
