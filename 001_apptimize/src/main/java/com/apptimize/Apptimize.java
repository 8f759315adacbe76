package com.apptimize;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class Apptimize {

    static final String TAG = Apptimize.class.getSimpleName();

    /** The running session (context, key, options, stores); set by setup. */
    static ExperimentManager2 session;
    /** The device kill switch and crash guard. */
    static StateCache controller;
    /** The SDK context: event store, timers, process registry. */
    static TaskRunner state;
    /** The worker that runs the blocking value getters. */
    static final AtomicReference<ThreadRunner> coreHolder = new AtomicReference<ThreadRunner>();

    static LifecycleCallbackRegistry activityWatcher;
    static ExperimentManager experimentManager;
    static AppStateMonitor appStateMonitor;
    /** Counted down once the first metadata is in. */
    static CountDownLatch initLatch = new CountDownLatch(1);
    static NetworkMonitor clientConfig;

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

    /** Kill-switch guard: logs the message and answers true when the SDK is blocked on this device. */
    static boolean access$2400(String msg) {
        return controller != null && controller.logMessage(ApptimizeOptions.LogLevel.VERBOSE, TAG, msg);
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
