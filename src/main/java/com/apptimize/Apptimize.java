package com.apptimize;

import android.content.Context;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class Apptimize {

    static final String TAG = Apptimize.class.getSimpleName();

    /** The experiment session that setup builds: every public call below is served by it. */
    static ApptimizeSession session;
    /** Follows the app to the foreground (pairing) and the app-state monitor; InitTask starts both. */
    static AppVisibilityTracker foregroundTracker;
    static AppStateMonitor appStateMonitor;
    /** The session's engine; StartSessionTask starts a new event session through it. */
    static ExperimentEngine experimentEngine;
    /** Loads the experiment metadata; its state is what getMetadataState reports. */
    static ConfigSyncManager metadataSync;
    /** The main-thread watchdog InitTask starts; shutdown stops it. */
    static ThreadStackSampler stackSampler;

    /** Counted down once the first metadata is in. */
    static CountDownLatch initLatch = new CountDownLatch(1);

    /** The SDK context: worker queues, timers and the cross-process manager. */
    static TaskRunner sdkContext;
    /** The device's kill-switch and opt-out cache. */
    static StateCache stateCache;
    /** Gates the network calls of the ApiClient that setup builds. */
    static NetworkMonitor networkMonitor;
    /** The activity lifecycle source InitTask installs. */
    static LifecycleHost activityWatcher;
    /** The view tracker: one on each lifecycle source, across resets. */
    static ViewTracker views;

    static Map<String, Object> cache;
    static Object lastResult;
    static Map<String, Object> overrides;
    static Map<String, Object> overrideValues = new HashMap<>();
    static boolean forcedVariableMode;

    // What the app set before setup: setup hands it to the engine it builds.
    static OnExperimentRunListener experimentRunListener;
    static OnTestRunListener testRunListener;
    static OnTestEnrollmentChangedListener enrollmentChangedListener;
    static final List<OnExperimentsProcessedListener> experimentsProcessedListeners = new ArrayList<>();
    static final Map<String, Object> userAttributes = new HashMap<>();

    // Opaque flags read by the callers' guards.
    public static boolean flowFlag;
    public static boolean alternateFlow;
    public static boolean controlFlag;
    public static boolean debug;
    public static boolean A;
    public static int flowSwitch;

    /**
     * Sets the SDK up for this app: call once, from the Application or the first Activity.
     * Builds the SDK context (CoreComponentsFactory), the kill-switch cache and the network gate, and starts the
     * cross-process manager, which binds the library's service and hosts its Messengers; then runs the start chain
     * (StartupTask, ConfigTask, InitTask), builds the session, and waits for the first metadata as long as the
     * options allow.
     */
    public static void setup(Context context, String appKey, ApptimizeOptions options) {
        final Context app = context.getApplicationContext();
        synchronized (Apptimize.class) {
            if (sdkContext != null) {
                return;
            }
            TaskRunner sdk = new CoreComponentsFactory().fetch();
            stateCache = new StateCache(app, sdk, true, false);
            networkMonitor = new NetworkMonitor(app);
            sdkContext = sdk;
            try {
                sdk.getManager().initialize(app);
            } catch (RuntimeException e) {
                // a setup failure is logged and never reaches the app
                ApptimizeLog.logError(TAG, e.toString(), e);
            }
        }
        final Properties properties = new Properties();
        try {
            ThreadRunner.runNow(new StartupTask(context, properties));
            // the same steps as ReinitTask, which runs them again after a reset
            String storeName = AppUtils.readPersistedValue(app, sdkContext);
            AppInfo appInfo = new AppInfo(true);
            prepareStore(app, storeName, appInfo.isEnabled());
            ApiClient apiClient = new ApiClient(createProfile(properties), new SecureRandom(),
                    new RequestDeviceInfo(AppUtils.getDeviceManufacturerModel(), AppUtils.getSdkVersion()),
                    appKey, sdkContext, networkMonitor);
            setup(app, appKey, storeName, apiClient, appInfo, options, properties);
        } catch (RuntimeException e) {
            ApptimizeLog.logError(TAG, e.toString(), e);
        }
        new MetaDataWaitLauncher(options, new Exception()).run();
    }

    /** Reads the device's kill-switch cache again for the session that is being set up. */
    static void prepareStore(Context context, String storeName, boolean enabled) {
        stateCache = new StateCache(context, sdkContext, enabled, false);
    }

    /** The server settings named in the app's properties (ApptimizeSession reads and checks them). */
    static ApptimizeProfile createProfile(Properties properties) {
        return new ApptimizeProfile(ApptimizeSession.getBaseUrl(properties), ApptimizeSession.getAppName(properties),
                ApptimizeSession.getRegion(properties));
    }

    /**
     * Builds the experiment session and starts it: the event stores, the engine (ExperimentEngine) with its
     * stores, the dashboard link, the layer behind the public calls (ApptimizeSession), the view tracker, and the
     * metadata sync, which runs in the background and counts initLatch down when it ends.
     */
    static void setup(Context context, String appKey, String storeName, ApiClient apiClient, AppInfo appInfo,
                      ApptimizeOptions options, Properties properties) {
        final TaskRunner sdk = sdkContext;
        EventStore internal = EventDatabase.getInstance(context, StorageEnvironment.INTERNAL, ExecutorHolder.pool);
        EventStore events = EventDatabase.getInstance(context, StorageEnvironment.DEFAULT, ExecutorHolder.pool);
        SessionTracker sessions = new SessionTracker(internal, sdk);
        SessionContext user = new SessionContext();
        ExperimentEngine engine = new ExperimentEngine(new BatchStore(internal, sdk, true),
                new EventLog(events, sdk, Executors.newSingleThreadScheduledExecutor()), user, new ExperimentStore(internal, sdk),
                sessions.store, user, appInfo, new EnrollmentStore(), experimentRunListener, testRunListener,
                enrollmentChangedListener, new ArrayList<>(experimentsProcessedListeners), user, storeName, appKey,
                AppUtils.getStoredValue(context), new HashMap<>(userAttributes),
                Collections.<String, Object>emptyMap(), internal, events, new MetricsProcessor(),
                new EventUploader(apiClient), context, sdk, user, appInfo.isEnabled(), true);
        experimentRunListener = null;
        testRunListener = null;
        enrollmentChangedListener = null;
        experimentsProcessedListeners.clear();
        userAttributes.clear();
        // a base URL in the properties, else the server of the region the options name
        String baseUrl = apiClient.config.baseUrl;
        final ConfigSyncManager sync = metadataSync = new ConfigSyncManager(sdk, apiClient, Collections.singletonList(
                baseUrl == null ? ServerRegionMap.serverUrl(options.getServerRegion()) : baseUrl), stateCache, engine);
        EventManager link = new EventManager(appKey, null, storeName, "", null, engine, sync, sdk,
                !appInfo.isEnabled());
        link.register(engine);
        experimentEngine = engine;
        session = new ApptimizeSession(engine, link, sdk, context, appKey, internal, events, options, properties,
                appInfo.isEnabled());
        session.initialize();
        link.connect();
        // the visual engine: follows the activities' views and applies the variants' view changes; after a reset the
        // tracker on the same lifecycle source takes the new session
        boolean reset = views != null && views.lifecycleHost == activityWatcher;
        ActivityTaskRunner activityRunner = reset ? views.executor : new ActivityTaskRunner();
        ResourceLoader resources = new ResourceLoader(context.getResources(), apiClient, activityRunner);
        if (reset) {
            views.startSession(link, engine, resources);
        } else {
            views = new ViewTracker(context.getClassLoader(), activityWatcher, link, sdk, engine, activityRunner, resources,
                    false);
        }
        DebugLog.init(sdk, context, engine, views);
        ExecutorHolder.pool.execute(new SdkTask() {
            @Override
            public void run() {
                sync.sync();
            }
        });
    }

    /**
     * Runs the code-block test: the method of the variant this user is enrolled in, else baseline(). A runtime
     * exception that the variant's method throws is thrown on.
     */
    public static void runTest(String testName, ApptimizeTest test) {
        RuntimeException thrown = new TestErrorFetcher(test, testName, null).fetch();
        if (thrown != null) {
            throw thrown;
        }
    }

    /** The value of the dynamic string variable for this user, or the default. */
    public static String getString(String name, String defaultValue) {
        return new StringVariableGetter(defaultValue, name, null).fetch();
    }

    /** The value of the dynamic integer variable for this user, or the default. */
    public static int getInteger(String name, int defaultValue) {
        return new IntValueFetcher(defaultValue, name, null).fetch();
    }

    /** The value of the dynamic double variable for this user, or the default. */
    public static double getDouble(String name, double defaultValue) {
        return new DoubleValueFetcher(defaultValue, name, null).fetch();
    }

    /** The value of a declared dynamic variable for this user, or its default. */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(ApptimizeVar<T> variable) {
        return (T) new ObjectValueFetcher(ApptimizeVars.getDefaultValue(variable), variable, null).fetch();
    }

    /** Whether the feature flag is on for this user (off when unknown). */
    public static boolean isFeatureFlagOn(String name) {
        return new FeatureEnabledGetter(name, null).fetch();
    }

    /** The tests this user is in, by test name. */
    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new TestInfoMapFetcher(null).fetch();
    }

    /** The details of each variant this user is in, by variant id. */
    public static Map<Long, Map<String, Object>> getVariantDetails() {
        return new EventDataFetcher(null).fetch();
    }

    /** The state of the experiment metadata: whether it is in use, up to date, being refreshed. */
    public static EnumSet<ApptimizeMetadataStateFlags> getMetadataState() {
        return new MetadataFlagsFetcher().fetch();
    }

    /** The instant updates and winners in use, by name. */
    public static Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateAndWinnerInfo() {
        return new InstantUpdateFetcher(null).fetch();
    }

    /** The anonymous user id the library made for this install. */
    public static String getApptimizeAnonUserId() {
        return new AnonUserIdFetcher().fetch();
    }

    /** The customer user id the app set, or null. */
    public static String getCustomerUserId() {
        return new CustomerUserIdGetter().fetch();
    }

    /** Sets the customer user id that targeting and enrollment use from now on (null clears it). */
    public static void setCustomerUserId(String customerUserId) {
        ThreadRunner.runNow(new CustomerUserIdTask(customerUserId));
    }

    /** Records an event for the tests' goals. */
    public static void track(final String eventName) {
        ThreadRunner.enqueue(new SdkTask() {
            @Override
            public void run() {
                if (session != null) {
                    session.recordEvent(eventName);
                }
            }
        });
    }

    /** Records an event with a value for the tests' goals. */
    public static void track(final String eventName, final double value) {
        ThreadRunner.enqueue(new SdkTask() {
            @Override
            public void run() {
                if (session != null) {
                    session.recordMetric(eventName, value);
                }
            }
        });
    }

    /** Sets a user attribute that targeting reads (null removes it). */
    public static void setUserAttribute(final String name, final Object value) {
        ThreadRunner.runNow(new SdkTask() {
            @Override
            public void run() {
                if (session != null) {
                    session.setAttribute(AttributeKey.USER_ATTRIBUTES, name, value);
                } else {
                    userAttributes.put(name, value);
                }
            }
        });
    }

    /** Removes every user attribute. */
    public static void removeAllUserAttributes() {
        ThreadRunner.runNow(new SdkTask() {
            @Override
            public void run() {
                if (session != null) {
                    session.clearAttributes(AttributeKey.USER_ATTRIBUTES);
                } else {
                    userAttributes.clear();
                }
            }
        });
    }

    /** The user attributes set so far. */
    public static Map<String, Object> getUserAttributes() {
        final AtomicReference<Map<String, Object>> result = new AtomicReference<>(null);
        ThreadRunner.runNow(new SdkTask() {
            @Override
            public void run() {
                if (session != null) {
                    result.set(session.getAttributes(AttributeKey.USER_ATTRIBUTES));
                }
            }
        });
        return result.get();
    }

    /** Told each time an experiment runs for this user. */
    public static void setOnExperimentRunListener(final OnExperimentRunListener listener) {
        ThreadRunner.runNow(new SdkTask() {
            @Override
            public void run() {
                if (session != null) {
                    session.setOnExperimentRunListener(listener);
                } else {
                    experimentRunListener = listener;
                }
            }
        });
    }

    /** Told each time a test runs for this user. */
    public static void setOnTestRunListener(final OnTestRunListener listener) {
        ThreadRunner.runNow(new SdkTask() {
            @Override
            public void run() {
                if (session != null) {
                    session.setOnTestRunListener(listener);
                } else {
                    testRunListener = listener;
                }
            }
        });
    }

    /** Told when this user enters or leaves a test. */
    public static void setOnTestEnrollmentChangedListener(final OnTestEnrollmentChangedListener listener) {
        ThreadRunner.runNow(new SdkTask() {
            @Override
            public void run() {
                if (session != null) {
                    session.setOnTestEnrollmentChangedListener(listener);
                } else {
                    enrollmentChangedListener = listener;
                }
            }
        });
    }

    /** Told each time new experiment metadata has been processed. */
    public static void addOnExperimentsProcessedListener(final OnExperimentsProcessedListener listener) {
        ThreadRunner.runNow(new SdkTask() {
            @Override
            public void run() {
                if (session != null) {
                    session.addOnExperimentsProcessedListener(listener);
                } else {
                    experimentsProcessedListeners.add(listener);
                }
            }
        });
    }

    public static void removeOnExperimentsProcessedListener(final OnExperimentsProcessedListener listener) {
        ThreadRunner.runNow(new SdkTask() {
            @Override
            public void run() {
                if (session != null) {
                    session.removeOnExperimentsProcessedListener(listener);
                } else {
                    experimentsProcessedListeners.remove(listener);
                }
            }
        });
    }

    /**
     * Forces the variant with this id (a variant id of getVariantDetails) for this user. While any variant is
     * forced, only the forced ones run, each where its targeting would run it; the rest fall back to baseline.
     */
    public static void forceVariant(long variantId) {
        editForcedVariants(variantId, true);
    }

    /** Stops forcing the variant with this id. */
    public static void clearForcedVariant(long variantId) {
        editForcedVariants(variantId, false);
    }

    /** Stops forcing every variant: all tests run as targeted again. */
    public static void clearAllForcedVariants() {
        editForcedVariants(null, false);
    }

    private static void editForcedVariants(final Long variantId, final boolean force) {
        ThreadRunner.runNow(new SdkTask() {
            @Override
            public void run() {
                if (session == null) {
                    return;
                }
                if (force) {
                    session.getStore().addActiveTest(variantId);
                } else if (variantId != null) {
                    session.getStore().removeActiveTest(variantId);
                } else {
                    session.getStore().clearActiveTests();
                }
            }
        });
    }

    /** Turns on or off the mode in which forced variable values are read; turning it off drops them. */
    public static void setForcedVariableMode(boolean on) {
        new ModeLauncher(on).run();
    }

    /** Forces the declared variable's value on this device while the forced variable mode is on. */
    public static <T> void forceVariableValue(ApptimizeVar<T> variable, T value) {
        ThreadRunner.runNow(new DynamicVarSetTask(variable, value));
    }

    /** Runs the experiments again against the current attributes. */
    public static void refresh() {
        new RefreshLauncher().run();
    }

    /** Marks the variant as run for this user, as running its test does: the run listeners are told. */
    public static void trackVariant(long variantId) {
        new VariantTrackLauncher(variantId).run();
    }

    /** Stops the session and sets it up again from scratch with the same app key and options. */
    public static void reset() {
        new ReinitLauncher(true).run();
    }

    /** Stops the session: its engine, event upload, dashboard link and cross-process manager. */
    public static void shutdown() {
        ThreadRunner.runNow(new ShutdownTask());
    }

    /** The server lists this device in its kill set: the SDK turns itself off. */
    static void onDeviceKilled() {
        disable();
    }

    /** Turns the SDK off on this device: the kill-switch cache then skips every later call. */
    public static void disable() {
        StateCache cache = stateCache;
        if (cache != null) {
            cache.setKillSwitchOn(true);
        }
    }

    /** Logs the message and returns true when the kill switch is set on this device: the caller then skips. */
    static boolean isKillSwitchOn(String message) {
        StateCache cache = stateCache;
        return cache != null && cache.logMessage(ApptimizeOptions.LogLevel.WARNING, TAG, message);
    }

    /** True once setup has run; otherwise logs the message. */
    static boolean isSetUp(String message) {
        if (sdkContext != null) {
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
        TaskRunner sdk = sdkContext;
        return sdk != null && sdk.getManager().isStorageEnabled();
    }

    /** The cross-process manager whose Messenger the service hands out. */
    static ApptimizeManager getManager() {
        return sdkContext == null ? null : sdkContext.getManager();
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
        /** Metadata from a sync or from the stored copy is in use. */
        AVAILABLE,
        /** The last sync brought the metadata in or found it unchanged. */
        UP_TO_DATE,
        /** A sync is under way. */
        REFRESHING
    }
}
