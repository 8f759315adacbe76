package com.apptimize;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class Apptimize {

    static final String TAG = Apptimize.class.getSimpleName();

    // Nearly every file reaches this class, so a field whose type does not compile yet would keep them all out of
    // the build. These are added once their types compile (the setup joins them): session (ExperimentManager2),
    // experimentManager, appStateMonitor, service, sharedInstance.

    /** Counted down once the first metadata is in. */
    static CountDownLatch initLatch = new CountDownLatch(1);

    /** The SDK context: worker queues, timers and the cross-process manager. */
    static TaskRunner state;
    /** The device's kill-switch and opt-out cache. */
    static StateCache controller;
    /** Gates the network calls of the ApiClient that setup builds. */
    static NetworkMonitor clientConfig;
    /** The activity lifecycle source InitTask installs. */
    static LifecycleHost activityWatcher;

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

    /**
     * Sets the SDK up for this app: call once, from the Application or the first Activity.
     * Builds the SDK context (as CoreComponentsFactory does), the kill-switch cache, the network gate and starts
     * the cross-process manager, which binds the library's service and hosts its Messengers.
     */
    public static void setup(Context context, String appKey, ApptimizeOptions options) {
        synchronized (Apptimize.class) {
            if (state != null) {
                return;
            }
            Context app = context.getApplicationContext();
            ContextState events = new ContextState();
            TaskRunner sdk = new TaskRunner(events, new TimerFactory(), new ApptimizeManager(events));
            controller = new StateCache(app, sdk, true, false);
            clientConfig = new NetworkMonitor(app);
            state = sdk;
            try {
                sdk.getLogger().initialize(app);
            } catch (RuntimeException e) {
                // a setup failure is logged and never reaches the app
                ApptimizeLog.logError(TAG, e.toString(), e);
            }
        }
    }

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

    /** Logs the message and returns true when the kill switch is set on this device: the caller then skips. */
    static boolean access$2400(String message) {
        StateCache cache = controller;
        return cache != null && cache.logMessage(ApptimizeOptions.LogLevel.WARNING, TAG, message);
    }

    /** True once setup has run; otherwise logs the message. */
    static boolean isEnabled(String message) {
        if (state != null) {
            return true;
        }
        ApptimizeLog.logWarning(TAG, message);
        return false;
    }

    /** Log lines below this level are not written. */
    public static void setLogLevel(ApptimizeOptions.LogLevel logLevel) {
        ApptimizeLog.setMinimumLevel(logLevel);
    }

    /** Hands every log line to the monitor; when it consumes them they are not written to the system log. */
    public static void setLogMonitor(LogMonitor monitor, boolean consumesLogs) {
        ApptimizeLog.setLogMonitor(monitor, consumesLogs);
    }

    /** Whether this process writes the SDK's state to storage (it hosts the library's service). */
    static boolean isStorageEnabled() {
        TaskRunner sdk = state;
        return sdk != null && sdk.getLogger().isStorageEnabled();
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
