package com.apptimize;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class Apptimize {

    static final String TAG = Apptimize.class.getSimpleName();

    // Nearly every file reaches this class, so a field whose type does not compile yet would keep them all out of
    // the build. These are added once their types compile (the setup joins them): session (ExperimentManager2),
    // controller (StateCache), state (TaskRunner), activityWatcher, experimentManager, appStateMonitor,
    // clientConfig (NetworkMonitor), service, sharedInstance.

    /** Counted down once the first metadata is in. */
    static CountDownLatch initLatch = new CountDownLatch(1);

    /** The SDK context: worker queues, timers and the cross-process manager. */
    static TaskRunner state;
    /** The device's kill-switch and opt-out cache. */
    static StateCache controller;

    static Map<String, Object> cache;
    static Object lastResult;
    static Map<String, Object> overrides;
    static Map<String, Object> overrideValues;
    static boolean mode;

    // Opaque flags read by the callers' guards.
    public static boolean flowFlag;
    public static boolean alternateFlow;
    public static boolean controlFlag;
    public static boolean debug;
    public static boolean A;
    public static int flowSwitch;

    /** The server lists this device in its kill set: the SDK turns itself off. */
    static void onEnabled() {
        disable();
    }

    /** Turns the SDK off on this device: the kill-switch cache then skips every later call. */
    public static void disable() {
        StateCache cache = controller;
        if (cache != null) {
            cache.setEnabled(true);
        }
    }

    /** The cross-process manager whose Messenger the service hands out. */
    static ApptimizeManager getServiceMessenger() {
        return state == null ? null : state.getLogger();
    }

    /** Logs a status line of the SDK under its own tag. */
    static void logStatus(String message) {
        ApptimizeLog.logError(TAG, message);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(Long experimentId, Long variantId, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public interface LogMonitor {
        void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable throwable);
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED,
        EXPERIMENT_WINNER_SELECTED,
        EXPERIMENT_STOPPED,
        VARIANT_CHANGED,
        OTHER
    }

    public enum ApptimizeMetadataStateFlags {
    }
}
