/*
 * Coordinates experiment evaluation, enrollment and event reporting for one environment. Attribute
 * and active-test changes go through refreshExperimentsWith, which merges attributes into the
 * settings store and hands the snapshot manager an evaluation context plus an
 * ExperimentsApplyTask; applyExperiments and updateAfterRefresh then push the processed state into
 * enrollments, the event log and metrics and schedule uploads. Event and metric calls update the
 * metric store, append to the event log and ask the EventUploader for an upload, which comes back
 * through uploadPendingEvents. Shared state is guarded by this object's monitor, listeners are
 * called on the main thread, and after shutDown the closed flag makes many entry points return
 * early.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages experiment state, test enrollment and event tracking.
 */
public class ExperimentEngine implements BindingStore {
    static final String logTag;

    /**
     * Log messages and map keys, read by index throughout the class; built from encoded at class
     * load, before any constructor runs.
     */
    private static final String[] strings;

    static {
        // Encoded literals, decoded once at class load
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", ""
        };
        // Same length as encoded, so every index keeps its place.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        logTag = ExperimentEngine.class.getSimpleName();
    }

    /**
     * XORs each character with one of five values picked by its index modulo 5 and interns the
     * result; applying it twice returns the input.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Records enrollments per variant and cycle, enrollment times and participation; brought up to
     * date from the processed state after each apply.
     */
    private final EnrollmentStore enrollments;
    /**
     * Scoped attribute storage; the boolean from merge decides whether active tests are recorded
     * again and whether experiments are refreshed.
     */
    private final PropertyBag settingsStore;

    private final FeatureFlags featureFlags;

    private final TaskSubmitter taskRunner;

    /**
     * The metric store: counters changed by the log methods, a versioned state compared on apply
     * and committed after a successful upload, and per-variant entries removed on enrollment.
     */
    private final ExperimentStore metrics;
    private final TimerFactory factory;

    final EventLog eventLogger;

    private final SnapshotManager snapshotManager;
    private final AttributeStore customAttributes;
    private final AppInfo appInfo;
    /**
     * Attached to this engine in the constructor; every event call asks it for a delayed upload.
     */
    final EventUploader uploader;
    private final ConfigProvider configProvider;

    /**
     * Changed only by setCustomerUserId, which also clears the user-scoped settings.
     */
    private String customerUserId;
    private final String anonId;
    private final String apiKey;

    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentChangedListener;

    private final Context context;
    final boolean enabled;
    private final boolean reflectionEnabled;

    /**
     * Copy-on-write lists let notifiers iterate while other threads add listeners, without holding
     * the lock.
     */
    List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners = new CopyOnWriteArrayList<>();
    private List<TestEventListener> eventListeners = new CopyOnWriteArrayList<>();

    /**
     * The environment
     */
    private TaskRunner environment;

    /**
     * Variant ids already enrolled in the current refresh cycle; add returning false makes
     * activateExperiment and enrollTest skip repeated work until updateAfterRefresh clears the
     * set.
     */
    private final Set<Long> processedIds = new HashSet<>();
    /**
     * Ids restored from the stored batch or empty; changed by addActiveTest, removeActiveTest and
     * clearActiveTests, which then persist them. getActiveTestIds reads the snapshot manager's set
     * instead.
     */
    private final Set<Long> activeTestIds;
    private final BatchStore stateStore;
    private UserContextProvider idProvider;

    private RemoteBridge bridge;
    /**
     * Running total of adjustPendingCount deltas in the process whose manager is enabled.
     */
    private int pendingCount;

    /**
     * Volatile so unsynchronized methods such as logEvent and getVariable see the write made by
     * shutDown.
     */
    volatile boolean closed = false;

    public ExperimentEngine(BatchStore stateStore,
                              EventLog eventLogger,
                              ConfigProvider configProvider,
                              ExperimentStore metrics,
                              PropertyBag settingsStore,
                              FeatureFlags featureFlags,
                              AppInfo appInfo,
                              EnrollmentStore enrollments,
                              Apptimize.OnExperimentRunListener experimentRunListener,
                              Apptimize.OnTestRunListener testRunListener,
                              Apptimize.OnTestEnrollmentChangedListener enrollmentChangedListener,
                              List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners,
                              AttributeStore customAttributes,
                              String anonId,
                              String apiKey,
                              String customerUserId,
                              Map<String, Object> userAttributes,
                              Map<String, Object> appAttributes,
                              EventStore internalEventDb,
                              EventStore eventDb,
                              MetricsProcessor metricsProcessor,
                              EventUploader uploader,
                              Context context,
                              TaskRunner environment,
                              UserContextProvider idProvider,
                              boolean enabled,
                              boolean reflectionEnabled) {
        // Taken from the environment first; persistUserState stamps the batch with this factory's
        // wall time.
        factory = environment.getTimerFactory();

        this.stateStore = stateStore;
        this.eventLogger = eventLogger;
        this.configProvider = configProvider;
        this.metrics = metrics;
        this.settingsStore = settingsStore;
        this.featureFlags = featureFlags;
        this.appInfo = appInfo;

        this.enrollments = enrollments;

        this.customAttributes = customAttributes;
        this.apiKey = apiKey;
        this.customerUserId = customerUserId;
        this.anonId = anonId;
        this.uploader = uploader;
        this.context = context;
        this.environment = environment;

        this.experimentRunListener = experimentRunListener;
        // A null list simply leaves no initial listeners; the entries are copied, so later changes
        // to the caller's list are not seen.
        if (experimentsProcessedListeners != null) {
            this.experimentsProcessedListeners.addAll(experimentsProcessedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentChangedListener = enrollmentChangedListener;
        this.enabled = enabled;
        this.idProvider = idProvider;

        this.reflectionEnabled = reflectionEnabled;

        // applyMetadataAsync submits its tasks here, off the caller's thread.
        taskRunner = new TaskSubmitter(ExecutorHolder.singleThread);

        // Must run before any reportToSdk call, which needs both looked-up methods.
        initReflection();

        try {
            // Registers a method of this class under a name before binding to the environment's
            // manager; a failed lookup is only logged.
            bridge = new MapRegistrar(this).register(strings[10],
                            ExperimentEngine.class.getDeclaredMethod("", Integer.class))
                    .bind(environment.getManager());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.logError(logTag, strings[9], e);
        }
        // If registration threw, bind without it, so later code still gets the bridge that bind
        // returns.
        if (bridge == null) bridge = new MapRegistrar(this).bind(environment.getManager());

        appInfo.addListener(new AppInfoListener(this));

        List extraProcessors = new ArrayList<>();
        extraProcessors.add(new UserContextProcessor(idProvider));
        extraProcessors.add(appInfo.getProcessor());
        extraProcessors.add(metricsProcessor);

        // Built before uploader.attach and the refresh below, because runUpload, findTest and
        // every refresh go through it.
        snapshotManager = new SnapshotManager(stateStore, internalEventDb, eventDb, extraProcessors, this, idProvider, featureFlags, apiKey, customerUserId, anonId,
                environment, appInfo.getInfo());

        // Without this, EventUploader.runUpload does nothing.
        uploader.attach(this);
        snapshotManager.addObserver(new RefreshResultsObserver(this));

        ConfigTree tree = stateStore.getBatch();

        // Tests active before a restart stay active, since the ids come from the persisted batch.
        if (tree != null) {
            activeTestIds = tree.getActiveTestIds();
            ApptimizeLog.logInfo(logTag, strings[8] + activeTestIds.toString());
        } else {
            activeTestIds = new HashSet<>();
        }

        // Runs last because it reads snapshotManager, activeTestIds and every field that
        // buildEvalContext uses.
        refreshExperiments(userAttributes, appAttributes);
    }

    /**
     * Notifies the enrollment listener about every test the user is unenrolled from
     */
    private void unenrollAllForUser(CachedState tree) {
        // no config processed yet: nobody is enrolled
        if (tree == null) return;
        // Only enrolled experiments are reported, each with reason CUSTOMER_USER_ID_CHANGED;
        // notifyUnenrolled does nothing when no enrollment listener is set.
        for (TestVariant experiment : tree.getExperimentsFor(tree.getEnrolledIds())) {
            notifyUnenrolled(experiment, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }
    }

    private void migrateState(CachedState currentTree, CachedState newTree) {
        // setCustomerUserId passes null as the current state, so the new state is compared against
        // nothing.
        CachedState.notifyChanges(currentTree, newTree,
                new EnrollmentChangeForwarder(this));
    }

    /**
     * Refreshes experiments with the default completion task
     */
    private synchronized void refreshExperiments(Map<String, Object> userAttributes,
                                                 Map<String, Object> appAttributes) {
        // Passes a null reason, where refreshExperimentsFor passes a text of its own.
        refreshExperimentsWith(userAttributes, appAttributes, new RefreshDoneTask(this, null));
    }

    private synchronized void refreshExperimentsWith(Map<String, Object> userAttributes,
                                                     Map<String, Object> appAttributes,
                                                     final SdkTask task) {
        // merge both scopes: with a short-circuit || the app attributes would be skipped whenever the user attributes changed
        final boolean userChanged = settingsStore.merge(AttributeKey.USER_ATTRIBUTES, userAttributes);
        final boolean appChanged = settingsStore.merge(AttributeKey.APP_ATTRIBUTES, appAttributes);
        final boolean shouldFlush = userChanged || appChanged;
        // Taken before processing and handed to the apply task together with the flush flag;
        // applyExperiments receives the same pair and compares this snapshot's version with the
        // store's.
        final ResultsSnapshot snapshot = metrics.getState();
        snapshotManager.processPending(snapshot, activeTestIds, buildEvalContext(), new ExperimentsApplyTask(this,
                shouldFlush, snapshot, task));
    }

    synchronized void applyExperiments(final boolean shouldFlush,
                                               final ResultsSnapshot snapshot) {
        ApptimizeLog.logDebug(logTag, strings[0]);

        final CachedState tree = getExperimentState();

        // Before anything is processed the state is null and enrollments are left as they are.
        if (tree != null) {
            enrollments.update(tree);
        }

        // Active tests are recorded again only when the user or app attributes changed in this
        // refresh.
        if (shouldFlush) {
            List<TestRecord> records = new LinkedList<>();
            for (long id : getActiveTestIds()) {
                // getTestRecord gives -1 placeholders for ids whose variant is not found, so every
                // active id still gets a record.
                records.add(getTestRecord(id));
            }
            eventLogger.recordActiveTests(getActiveTestIds(), records);
        }

        // Uploads at once when the snapshot is newer than the store, for example snapshot version
        // 5 against store version 4, or when events are waiting; equal versions with no pending
        // events request nothing here.
        if (snapshot.getVersion() > metrics.getVersion() || eventLogger.hasPendingEvents()) {
            uploader.requestUpload();
        }
    }

    synchronized void applyMetadataNow(ExperimentConfig experimentConfig,
                                  String eventName,
                                  String param,
                                  boolean direct) {
        if (closed) return;
        // Processes the metadata with the current metric state, the active ids and a freshly built
        // evaluation context.
        snapshotManager.trackInternal(experimentConfig, eventName, param, direct, metrics.getState(), activeTestIds, buildEvalContext());
    }

    void applyMetadataAsync(final ExperimentConfig experimentConfig,
                          final String eventName,
                          final String param,
                          final boolean direct) {
        // Only queues the work on taskRunner; the caller returns before the metadata is processed.
        taskRunner.submit(new ApplyMetadataTask(this, experimentConfig, eventName, param, direct));
    }

    public synchronized void processMetadata(ExperimentConfig experimentConfig,
                                               String eventName,
                                               String param) {
        if (closed) return;
        snapshotManager.applyMetadata(experimentConfig, eventName, param, metrics.getState(), activeTestIds, buildEvalContext());
    }

    public synchronized void previewMetadata(ExperimentConfig experimentConfig) {
        if (closed) return;
        // Hands the metadata to the snapshot manager as a received batch, without an event or an
        // evaluation context.
        snapshotManager.onBatchReceived(experimentConfig);
    }

    public synchronized void reapplyStoredMetadata() {
        if (closed) return;
        snapshotManager.restoreState();
    }

    synchronized void updateAfterRefresh(boolean isFlush, ResultsSnapshot snapshot) {
        // Clearing lets each variant be enrolled once more in the new cycle.
        processedIds.clear();
        List<TestRecord> records = new LinkedList<>();
        for (long id : getActiveTestIds()) {
            records.add(getTestRecord(id));
        }
        // A flush records the tests at depth -1; otherwise at the current batch's config order, so
        // that branch needs a current batch.
        if (isFlush) {
            eventLogger.recordActiveTestsAtDepth(-1, getActiveTestIds(), records);
        } else {
            int appDepth = getCurrentState().getConfig().getOrder();
            eventLogger.recordActiveTestsAtDepth(appDepth, getActiveTestIds(), records);
        }
        // Enrollments follow the new state before the metric entries are replaced from the
        // snapshot.
        enrollments.update(getExperimentState());
        metrics.update(snapshot.getEntriesById(), snapshot.getEntries());

        Map<String, Object> flags;
        try {
            // A failing attribute source does not stop the refresh: it is logged and treated as
            // having no attributes.
            flags = customAttributes.getAttributes();
        } catch (RuntimeException e) {
            ApptimizeLog.logWarning(logTag, strings[21], e);
            flags = new HashMap<>();
        }
        // Active tests are recorded again only when the custom attributes changed.
        if (settingsStore.merge(AttributeKey.CUSTOM_ATTRIBUTES, flags)) {
            eventLogger.recordActiveTests(getActiveTestIds(), records);
        }
        // Always scheduled with the delay, unlike the conditional immediate upload in
        // applyExperiments.
        uploader.scheduleUpload();

        scheduleNotification();
        notifyExperimentsProcessed();
    }

    final synchronized void scheduleNotification() {
        // Data listeners are notified on the shared pool, not on this thread and not under this
        // lock.
        ExecutorHolder.pool.submit(new NotifyDataListenersTask(this));
    }

    final void notifyExperimentsProcessed() {
        List<Apptimize.OnExperimentsProcessedListener> listeners = new LinkedList<>();
        synchronized (this) {
            listeners.addAll(experimentsProcessedListeners);  // make a copy
        }
        // Listeners run on the main thread from the copy taken under the lock, so additions or
        // removals made meanwhile do not affect this round.
        AppUtils.runOnMainThread(new ExperimentsProcessedNotifier(this, listeners));
    }

    void notifyUnenrolled(final TestVariant experiment, final Apptimize.UnenrollmentReason reason) {
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            // Read under the lock, then used outside it, so the main-thread callback never holds
            // this monitor.
            listener = enrollmentChangedListener;
        }
        if (listener != null) {
            // Built on the calling thread, so the notifier receives a finished value.
            final ApptimizeTestInfo info = buildTestInfo(experiment);

            AppUtils.runOnMainThread(new UnenrollmentNotifier(this, listener, info, reason));
        }
    }

    void notifyEnrolled(TestVariant experiment) {
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            listener = enrollmentChangedListener;
        }
        if (listener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(experiment);
            AppUtils.runOnMainThread(new EnrollmentNotifier(this, listener, testInfo));
        }
    }

    final synchronized EvalContext buildEvalContext() {
        int depth = 0;
        // Depth is 0 without a batch, otherwise the batch config's order.
        if (getCurrentState() != null)
            depth = getCurrentState().getConfig().getOrder();
        return new EvalContext(customAttributes, getUserAttributes(),
                getAllAttributes(), getFeatureFlags(), getConfigItems(),
                getAttributeSets(), idProvider.getUserContext(), depth);
    }

    public synchronized void addActiveTest(Long id) {
        if (closed) return;
        // The set is changed first so the refresh and the persisted copy both see the new id;
        // adding an id already present still refreshes and persists.
        this.activeTestIds.add(id);

        // Empty maps merge nothing, so the refresh runs against the stored attributes.
        refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistActiveTests();
    }

    public synchronized void removeActiveTest(Long id) {
        if (closed) return;
        this.activeTestIds.remove(id);

        refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistActiveTests();
    }

    public synchronized void clearActiveTests() {
        if (closed) return;
        this.activeTestIds.clear();

        refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistActiveTests();
    }

    public synchronized void addDataListener(DataListener listener) {
        this.dataListeners.add(listener);
    }

    // The store as the view tracker sees it (BindingStore): the path entries of the running variants, the shown
    // scopes (handed to the event log like addAttributes) and a callback after each change.
    public List<PathEntry> getAll() {
        return getExperiments();
    }

    public CachedState getState() {
        return getExperimentState();
    }

    public void bind(List<AttributeMap> scope) {
        // The copy is typed as a list of EntryParser, which compiles because AttributeMap is one;
        // the event log receives the copy.
        addAttributes(new ArrayList<EntryParser>(scope));
    }

    public void unbind(List<AttributeMap> scope) {
        removeAttributes(new ArrayList<EntryParser>(scope));
    }

    // ActivityTracker's names for bind, unbind and addCallback.
    public void activate(List<AttributeMap> scope) {
        bind(scope);
    }

    public void deactivate(List<AttributeMap> scope) {
        unbind(scope);
    }

    public void addListener(SdkTask callback) {
        addCallback(callback);
    }

    public void addCallback(final SdkTask callback) {
        // The callback is wrapped as a data listener, so it runs whenever the data listeners are
        // notified of a change.
        addDataListener(new DataListener() {
            @Override
            public void onDataChanged() {
                callback.run();
            }
        });
    }

    public synchronized void addEventListener(TestEventListener listener) {
        this.eventListeners.add(listener);
    }

    public synchronized void persistActiveTests() {
        if (closed) return;

        ConfigTree tree = stateStore.getBatch();
        // Without a stored batch the ids stay only in memory until a later call finds one.
        if (tree == null) {
            ApptimizeLog.logVerbose(logTag, strings[16]);
            return;
        }
        // The stored batch is given the current ids and saved back.
        tree = tree.withActiveTestIds(activeTestIds);
        stateStore.save(tree);
    }

    public synchronized void persistUserState() {
        if (closed) return;

        ConfigTree tree = stateStore.getBatch();
        if (tree == null) {
            ApptimizeLog.logVerbose(logTag, strings[22]);
            return;
        }
        // Stamps the stored batch with the factory's wall time and saves it.
        tree = tree.withTimestamp(factory.getWallTime());
        stateStore.save(tree);
    }

    public synchronized Long getStoredId() {
        ConfigTree existingState = stateStore.getBatch();
        if (existingState != null) {
            // A null result means no batch has been stored yet.
            return existingState.getId();
        }
        return null;
    }

    /**
     * Adjusts the pending count locally, or forwards the change through the bridge.
     */
    void adjustPendingCount(Integer count) {
        ApptimizeLog.logVerbose(logTag, strings[23] + count);
        // Counted here only when the manager is enabled; otherwise the delta is sent through the
        // bridge under the registered name.
        if (environment.getManager().isEnabled()) {
            pendingCount += count;
            ApptimizeLog.logVerbose(logTag, strings[25] + pendingCount);
            // Only an exact return to zero updates the depth: for example +1, +1, -1 leaves 1, and
            // a further -1 reaches 0 and triggers it.
            if (pendingCount == 0) {
                // The method itself is not synchronized, so the lock is taken just for the
                // snapshot manager call.
                synchronized (this) {
                    snapshotManager.updateDepth();
                }
            }
        } else {
            bridge.invoke(strings[24], count);
        }
    }

    public void registerCallback(CallbackRegistry registry) {
        registry.register(new PendingCountCallback(this));
    }

    public void addAttributes(List<EntryParser> entries) {
        if (closed) return;

        eventLogger.addEntries(entries);
    }

    public void removeAttributes(List<EntryParser> entries) {
        if (closed) return;
        eventLogger.removeEntries(entries);
    }

    public ExperimentValue getVariable(final String key) {
        if (closed) return null;

        ExperimentValue entry = null;
        ExperimentValue defaultEntry = null;

        // listeners are notified outside the lock
        Long variantId = null;
        try {
            synchronized (this) {
                CachedState tree = getExperimentState();
                if (tree != null) {
                    // variantId is read from the state even when the key has no value, and the
                    // finally block reports participation for it.
                    variantId = tree.getVariantIds().get(key);

                    // Experiment values take precedence over overrides; a key present in both
                    // returns the experiment value.
                    entry = tree.getExperiments().get(key);
                    if (entry != null) {
                        return entry;
                    } else {
                        defaultEntry = tree.getOverrides().get(key);
                        // The fallback value is still returned, with a warning whose wording
                        // depends on whether it is a TestDefinition.
                        if (defaultEntry != null) {
                            // what type of entry? test definition or simple?
                            if (defaultEntry instanceof TestDefinition)
                                ApptimizeLog.logWarning(logTag, strings[6] + VariantItem.format(key) + strings[5]);
                            else
                                ApptimizeLog.logWarning(logTag, strings[7] + VariantItem.format(key) + strings[4]);
                            return defaultEntry;
                        }
                    }
                }
                return null;
            }
        } finally {
            // Runs after the lock is released, including after the early returns inside it.
            if (variantId != null) {
                notifyTestParticipated(variantId);
            }
        }
    }

    private void notifyTestParticipated(long variantId) {
        // Listeners run on the calling thread in registration order.
        for (TestEventListener listener : eventListeners) {
            listener.onTestParticipated(variantId);
        }
    }

    private void notifyEventListeners(String name, EventCategory type, Map<String, Object> parameters) {
        for (TestEventListener listener : eventListeners) {
            listener.onEvent(name, type, parameters);
        }
    }

    /**
     * Looks the variant up in the processed state's config only, and returns quietly when there is
     * no state, the config is not an ExperimentConfig, or no variant matches.
     */
    private void notifyRunListeners(Long variantId, boolean enrolled) {
        final Apptimize.OnExperimentRunListener experimentRunListener;
        final Apptimize.OnTestRunListener testRunListener;
        final TestVariant experiment;
        synchronized (this) {
            CachedState tree = getExperimentState();
            if (tree == null) {
                return;
            }
            experimentRunListener = this.experimentRunListener;
            testRunListener = this.testRunListener;
            MetadataRoot root = tree.getContext().getConfig();
            if (root instanceof ExperimentConfig) {
                experiment = ((ExperimentConfig) root).findVariantAt(variantId);
                if (enrolled) {
                    // An enrollment is also reported to the optional reflected SDK, while the lock
                    // is held.
                    reportToSdk(experiment);
                }
            } else {
                return;
            }
        }

        if (experiment == null)
            return;

        TraceLogger.logMessage(strings[53] + enrolled + strings[52] +
                (experimentRunListener != null ? strings[55] : strings[54]) + " "
                + experiment.getId() + "" + experiment.getTestName() + "" + experiment.getVariantName());

        // Each listener gets its own main-thread callback, using the listener values copied under
        // the lock.
        if (experimentRunListener != null) {
            AppUtils.runOnMainThread(new ExperimentRunCallback(this, experimentRunListener, experiment, enrolled));
        }
        if (testRunListener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(experiment);
            AppUtils.runOnMainThread(new TestRunCallback(this, testRunListener, testInfo, enrolled));
        }
    }

    /** TestRunNotifier's form: tells the given listeners, on the main thread, that the variant ran. */
    void notifyRunListeners(Apptimize.OnExperimentRunListener experimentRunListener, Apptimize.OnTestRunListener testRunListener, Long variantId, boolean enrolled) {
        // Unlike the other overload, this uses findTest, which prefers the current batch, and does
        // not call reportToSdk.
        final TestVariant experiment;
        synchronized (this) {
            experiment = findTest(variantId);
        }
        if (experiment == null)
            return;
        if (experimentRunListener != null) {
            AppUtils.runOnMainThread(new ExperimentRunCallback(this, experimentRunListener, experiment, enrolled));
        }
        if (testRunListener != null) {
            AppUtils.runOnMainThread(new TestRunCallback(this, testRunListener, buildTestInfo(experiment), enrolled));
        }
    }

    public synchronized void activateExperiment(String key) {
        if (closed) return;

        CachedState tree = getExperimentState();
        if (tree == null)
            return;

        // Returns quietly at each missing piece: no state, no variant id for the key, no variant
        // found, or the key not among the running experiments.
        final Long variantId = tree.getVariantIds().get(key);
        if (variantId == null)
            return;

        TestVariant experiment = findTest(
                variantId);
        if (experiment == null)
            return;

        if (!tree.getExperiments().containsKey(key))
            return;

        // Enrollment and the run listeners happen on every call; the participation recording below
        // happens once per variant per refresh cycle.
        boolean enrolled = enrollments.enroll(variantId, experiment.getCycle());
        notifyRunListeners(variantId, enrolled);

        // For example two calls with the same key in one cycle both notify the listeners, but only
        // the first records participation and schedules an upload.
        if (!processedIds.add(variantId))
            return;

        if (TraceLogger.current != null) {
            TraceLogger.logMessage(strings[3] + variantId + "" + experiment.getTestName() + "" + experiment.getVariantName());
        }
        // The variant's metric entry is removed before participation is recorded.
        metrics.removeEntry(variantId);
        eventLogger.recordParticipation(getTestRecord(variantId));

        logEnrollment(variantId);

        uploader.scheduleUpload();
    }

    /**
     * Finds the given variant in the current batch, or in the current state if there is no batch.
     */
    private TestVariant findTest(long variantId) {
        // The current batch wins; the processed state's context is only a fallback, and that path
        // expects a processed state to exist.
        ConfigTree tree = snapshotManager.getCurrentBatch();
        if (tree == null) {
            tree = getExperimentState().getContext();
            if (tree == null)
                return null;
        }
        MetadataRoot root = tree.getConfig();
        if (root instanceof ExperimentConfig) {
            ExperimentConfig config = (ExperimentConfig) root;
            return config.findVariantAt(variantId);
        } else {
            return null;
        }
    }

    private TestRecord getTestRecord(long variantId) {
        TestVariant experiment = findTest(variantId);
        if (experiment == null) {
            // Unknown variants still give a record, with -1 for the variant and the cycle.
            return new TestRecord(variantId, -1L, -1L);
        } else {
            return new TestRecord(experiment.getId(), experiment.getVariantId(),
                    experiment.getCycle());
        }
    }

    private void logEnrollment(long id) {
        TestVariant experiment = findTest(id);
        if (experiment == null) return;

        // Variants with cycle -1 are never reported.
        if (experiment.getCycle() != -1) {
            // Two keys are kept per enrollment: one built from the id passed in and one from the
            // test id, each joined with the variant id.
            String sessionVariantKey = "" + id + "" + experiment.getVariantId();
            String sessionEventKey = "" +
                    experiment.getTestId() + "" + experiment.getVariantId();
            if (settingsStore.getScoped(AttributeKey.ENROLLMENT_REPORTS, sessionVariantKey) == null
                    || settingsStore.getScoped(AttributeKey.ENROLLMENT_REPORTS, sessionEventKey) == null) {
                // report only if it hasn't already been recorded for both keys
                ApptimizeLog.logInfo(logTag, strings[20] + sessionVariantKey +
                        strings[19] + sessionEventKey + strings[18] +
                        String.valueOf(experiment.getCycle()));
                // set the key for both the variant id and the test id
                setSetting(AttributeKey.ENROLLMENT_REPORTS, sessionVariantKey, new Integer(experiment.getCycle()));
                // Both writes go through updateSettings with ENROLLMENT_REPORTS, which merges them
                // without starting a refresh.
                setSetting(AttributeKey.ENROLLMENT_REPORTS, sessionEventKey, new Integer(experiment.getCycle()));
            } else {
                ApptimizeLog.logInfo(logTag, strings[17]);
            }
        }
    }

    public void enrollTest(long id) {
        // After shutDown a stack trace is logged and nothing else happens.
        if (closed) {
            DebugLog.logStackTrace(strings[12] + id);
            return;
        }
        DebugLog.logStackTrace(strings[13] + id);

        synchronized (this) {
            // A repeat in the same cycle only tells the run listeners, with enrolled false, and
            // only when the id is still active; participation is not reported for it.
            if (!processedIds.add(id)) {
                DebugLog.logDetail(strings[11], Long.valueOf(id));
                if (getActiveTestIds().contains(id)) {
                    DebugLog.logDetail(strings[15], Long.valueOf(id));
                    notifyRunListeners(id, false);
                }
                return;
            }
        }

        // The try starts after the repeat check, so participation is reported only for the first
        // call in a cycle, even if recording throws.
        try {
            synchronized (this) {
                metrics.removeEntry(id);
                // Inactive ids still lose their metric entry and schedule an upload, but are
                // neither recorded nor enrolled.
                if (getActiveTestIds().contains(id)) {
                    DebugLog.logDetail(strings[14], Long.valueOf(id));
                    eventLogger.recordParticipation(getTestRecord(id));

                    TestVariant experiment = findTest(id);
                    boolean enrolled = false;
                    if (experiment != null) {
                        // Unknown variants count as not enrolled.
                        enrolled = enrollments.enroll(id, experiment.getCycle());
                    }

                    notifyRunListeners(id, enrolled);
                    logEnrollment(id);
                }
                uploader.scheduleUpload();
            }
        } finally {
            notifyTestParticipated(id);
        }
    }

    public void logNumericEvent(String name, double value) {
        if (closed) return;
        synchronized (this) {
            // Adds value to the metric, so two calls with 2.5 and 1.5 raise it by 4.0; the event
            // carries the value as a parameter.
            metrics.incrementValue(name, value);

            Map<String, Object> parameters = new HashMap<>();
            parameters.put(strings[26], value);
            eventLogger.logEvent(name, EventCategory.CUSTOM, parameters);

            notifyEventListeners(name, EventCategory.CUSTOM, parameters);
            uploader.scheduleUpload();
        }
    }

    /** The event pipeline, which keeps the session (StartSessionTask starts a new one). */
    EventLog getEventLog() {
        return eventLogger;
    }

    public void logEventCount(String name) {
        if (closed) return;
        synchronized (this) {
            // Counts one per call, with no parameters.
            metrics.incrementValue(name, 1.0);

            HashMap<String, Object> parameters = new HashMap<String, Object>();
            eventLogger.logEvent(name, EventCategory.CUSTOM, parameters);

            notifyEventListeners(name, EventCategory.CUSTOM, parameters);
            uploader.scheduleUpload();
        }
    }

    /** The hook handlers' name for logEvent (PropertyHost.dispatcher). */
    void dispatch(String name, EventCategory type, Map<String, Object> parameters) {
        logEvent(name, type, parameters);
    }

    public void logEvent(String name,
                         EventCategory type,
                         Map<String, Object> parameters) {
        if (closed) return;
        if (TraceLogger.current != null) {
            // Tracing runs before the null check, so a null name is still traced.
            TraceLogger.logMessage(strings[71] + type + strings[68] + (name == null ? strings[69] : name) + "");
        }
        // A null name throws before any listener is notified or anything is logged.
        if (name == null)
            throw new NullPointerException(strings[70]);
        // Listeners hear the event on the calling thread, before the lock is taken and before it
        // is logged.
        notifyEventListeners(name, type, parameters);
        synchronized (this) {
            // INTERNAL and SYSTEM events are logged but not counted; other types count one under
            // the type's prefix plus the derived name.
            if (type != EventCategory.INTERNAL && type != EventCategory.SYSTEM) {
                metrics.incrementValue(type.getV3Prefix()
                        + buildEventName(name, type, parameters), 1.0);
            }

            eventLogger.logEvent(name, type, parameters);
            uploader.scheduleUpload();
        }
    }

    /**
     * Builds the metric name from the event parameters for view and action events.
     */
    private static String buildEventName(String name, EventCategory type,
                                         Map<String, Object> parameters) {
        // View and action events get a name built from parameter values, while other types keep
        // the event name. Parts are added only when their keys are present, the middle part is
        // chosen by comparing one parameter with a fixed value, and a separator goes in only when
        // something precedes it, so a single present part stands alone. parameters must not be
        // null for these two types.
        if (type == EventCategory.VIEW || type == EventCategory.ACTION) {
            String eventName = "";
            if (parameters.containsKey(strings[29]))
                eventName += parameters.get(strings[33]);
            if (strings[39].equals(parameters.get(strings[42]))) {
                if (parameters.containsKey(strings[31])) {
                    if (eventName.length() > 0)
                        eventName += strings[38];
                    eventName += parameters
                            .get(strings[32]);
                }
            } else {
                if (strings[35].equals(parameters
                        .get(strings[28])))
                    if (parameters.containsKey(strings[43])) {
                        if (eventName.length() > 0)
                            eventName += strings[36];
                        eventName += parameters
                                .get(strings[37]);
                    }
            }

            if (parameters.containsKey(strings[41])) {
                if (eventName.length() > 0)
                    eventName += strings[34]
                            + parameters.get(strings[30])
                            + "";
                else
                    eventName += parameters.get(strings[40]);
            }
            return eventName;
        } else {
            return name;
        }
    }

    public void trackEvent(String name,
                           Map<String, Object> parameters) {
        if (closed) return;
        synchronized (this) {
            // This form only logs and uploads: no metric is counted and no event listener is told.
            eventLogger.trackEvent(name, parameters);
            uploader.scheduleUpload();
        }
    }

    public void trackEvent(String name) {
        if (closed) return;

        Map<String, Object> parameters = new HashMap<String, Object>();
        // Listeners are told on the calling thread before the lock is taken; the metric counts
        // one.
        notifyEventListeners(name, EventCategory.CUSTOM, parameters);
        synchronized (this) {
            metrics.incrementValue(name, 1.0);

            eventLogger.logEvent(name, EventCategory.CUSTOM, parameters);
            uploader.scheduleUpload();
        }
    }

    public void logMetric(String name, double value) {
        if (closed) return;
        synchronized (this) {
            // Replaces the metric value instead of adding to it as logNumericEvent does.
            metrics.setValue(name, value);

            Map<String, Object> parameters = new HashMap<>();
            parameters.put(strings[56], value);
            eventLogger.logEvent(name, EventCategory.CUSTOM, parameters);
            notifyEventListeners(name, EventCategory.CUSTOM, parameters);

            uploader.scheduleUpload();
        }
    }

    public void uploadPendingEvents() {
        if (closed) return;
        ConfigTree currentTree;
        ResultsSnapshot snapshot;
        Map<String, Object> appSettings;
        Map<String, Object> userSettings;
        long currentVersion;
        List events;
        List endpoints;

        // Data is gathered under the lock, while the network call below runs outside it so other
        // calls are not blocked.
        synchronized (this) {
            currentTree = snapshotManager.getCurrentBatch();
            if (currentTree == null) {
                // Without a current batch there are no endpoints, so nothing is sent.
                ApptimizeLog.logError(logTag, strings[1]);
                return;
            }
            snapshot = metrics.getState();
            appSettings = settingsStore.getUnqualified(AttributeKey.APP_ATTRIBUTES);
            userSettings = settingsStore.getUnqualified(AttributeKey.USER_ATTRIBUTES);
            currentVersion = metrics.getVersion();
            events = eventLogger.getStoredEvents();
            endpoints = currentTree.getConfig().getEndpoints();
            // A null or empty endpoint list also ends the attempt, keeping the events.
            if (endpoints == null || endpoints.size() == 0) {
                ApptimizeLog.logError(logTag, strings[2]);
                return;
            }
        }
        // getExperimentState takes the lock again briefly.
        HttpURLConnection connection = uploader.upload(endpoints, currentTree, snapshot,
                appSettings, userSettings, currentVersion, events,
                getExperimentState());
        if (connection != null) { // post-connection success, do actions
            // Only a returned connection commits the snapshot to the metric store and lets the
            // event log handle the uploaded events; a null result keeps both for the next attempt.
            metrics.applyStateObject(snapshot);
            eventLogger.onUploaded(events, connection);
        }
    }

    /** Runs the experiments again against the current attributes (RefreshTask, the dashboard link). */
    public synchronized void refresh() {
        if (closed) return;
        refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
    }

    public synchronized void shutDown() {
        // Set first, so concurrent unsynchronized calls stop as soon as possible; no method resets
        // it.
        closed = true;
        eventLogger.close();
        metrics.dispose();
        // The uploader's executor stops accepting new tasks.
        uploader.shutDown();
    }

    public synchronized List<PathEntry> getExperiments() {
        if (closed) return new ArrayList<>();
        // A closed engine or an unprocessed state gives a new empty list.
        CachedState tree = snapshotManager.getSnapshot();
        if (tree == null) {
            return new ArrayList<>();
        }
        return tree.getConditions();
    }
    public synchronized ConfigTree getCurrentState() {
        return snapshotManager.getCurrentBatch();
    }

    public synchronized void updateUserSettings(Map<String, Object> customAttrs) {
        updateSettings(AttributeKey.USER_ATTRIBUTES, customAttrs);
    }

    public synchronized void setSetting(AttributeKey key, String subKey, Object value) {
        // Wraps the single entry as a map so it takes the same merge path.
        updateSettings(key, new SingleSettingMap(this, subKey, value));
    }
    /**
     * Merges the given settings into the current settings and refreshes experiments if they changed.
     * @param key
     * @param settings  the map of settings to update
     */
    public synchronized void updateSettings(AttributeKey key, Map<String, Object> settings) {
        if (closed) return;
        // merge always runs; a change refreshes experiments unless the key is ENROLLMENT_REPORTS,
        // so the writes made by logEnrollment never start a refresh.
        if (settingsStore.merge(key, settings) && key != AttributeKey.ENROLLMENT_REPORTS) {
            refreshExperimentsFor(strings[61]);
        }
    }

    public synchronized void refreshSetting(AttributeKey field) {
        refreshSettings(Arrays.asList(field));
    }

    /**
     * Clears the given settings and refreshes experiments.
     * @param fields
     */
    public synchronized void refreshSettings(List<AttributeKey> fields) {
        if (closed) return;

        for (AttributeKey field : fields) {
            // Every given scope is cleared before the single refresh.
            settingsStore.removeByScope(field);
        }

        refreshExperimentsFor(strings[27]);
    }

    /**
     * Refreshes experiments with the given reason, if there is a current state
     * @param reason
     */
    private synchronized void refreshExperimentsFor(String reason) {
        ConfigTree existingState = snapshotManager.getCurrentBatch();
        // Without a stored ExperimentConfig batch nothing is refreshed, and the changed settings
        // are used at the next refresh.
        if (existingState != null && existingState.getConfig() instanceof ExperimentConfig) {
            refreshExperimentsWith(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), new RefreshDoneTask(this, reason));
        }
    }

    /**
     * These stay null when the lookup fails, which turns reportToSdk into a no-op.
     */
    private Method trackMethod = null;
    private Method setEnrollmentsMethod = null;

    // looks up optional SDK hooks by reflection
    private synchronized void initReflection() {
        try
        {
            // A missing class is only logged as information and a missing method as an error; if
            // the first method is found but the second is not, reportToSdk still does nothing
            // because it needs both.
            Class internalApptimizeClass = Class.forName(strings[49]);
            trackMethod = internalApptimizeClass.getDeclaredMethod(strings[46], String.class, Map.class);
            setEnrollmentsMethod = internalApptimizeClass.getDeclaredMethod(strings[47], String.class, String[].class);
            ApptimizeLog.logInfo(logTag, strings[44]);
        }
        catch(ClassNotFoundException ex)
        {
            ApptimizeLog.logInfo(logTag, strings[48]);
        }
        catch(NoSuchMethodException ex)
        {
            ApptimizeLog.logError(logTag, strings[45]);
        }
    }

    public synchronized void reportToSdk(TestVariant experiment)
    {
        // Needs both methods and the reflection flag set at construction.
        if((null != trackMethod) && (null != setEnrollmentsMethod) && reflectionEnabled)
        {
            try
            {
                String userId = strings[62];
                String eventName = experiment.getTestName();
                String eventValue = experiment.getVariantName();
                Map<String, String> eventAttributes = new HashMap<String, String>();
                eventAttributes.put(strings[66], experiment.getTestName());
                eventAttributes.put(strings[64], experiment.getVariantName());
                eventAttributes.put(strings[65], eventName+""+eventValue);
                // Both methods are static, hence the null receiver; the first sends this
                // enrollment as an event.
                trackMethod.invoke(null, userId, eventAttributes);

                // Then the full list of participated tests is sent, one string per test from
                // getTestInfos.
                Map<String, ApptimizeTestInfo> testInfos = getTestInfos();
                ArrayList<String> enrolledTests = new ArrayList<String>();
                for(String currentKey: testInfos.keySet())
                {
                    ApptimizeTestInfo currentTestInfo = testInfos.get(currentKey);
                    if(currentTestInfo.userHasParticipated())
                    {
                        enrolledTests.add(currentTestInfo.getTestName() + "" + currentTestInfo.getEnrolledVariantName());
                    }
                }
                setEnrollmentsMethod.invoke(null, userId, enrolledTests.toArray(new String[enrolledTests.size()]));
            }
            catch(IllegalAccessException ex)
            {
                // Access and invocation failures of the reflected methods are logged, not thrown
                // to the enrolling caller.
                ApptimizeLog.logError(logTag, strings[63]);
            }
            catch(InvocationTargetException ex)
            {
                ApptimizeLog.logError(logTag, strings[67]);
            }
        }
    }

    private ApptimizeTestInfo buildTestInfo(TestVariant experiment) {
        Long experimentId = experiment.getId();

        final Date experimentStartTime;
        // A missing start time gives a null date.
        if (experiment.getStartTime() != null) {
            experimentStartTime = new Date(experiment.getStartTime());
        } else {
            experimentStartTime = null;
        }

        final Date enrollmentTime;
        Map<Long, Long> enrollmentMap = enrollments.getEnrollmentTimes();
        // Enrollment time comes from the store keyed by experiment id; an absent entry gives null.
        if (enrollmentMap.containsKey(experimentId)) {
            enrollmentTime = new Date(enrollmentMap.get(experimentId));
        } else {
            enrollmentTime = null;
        }

        String sessionVariantKey = "" + experimentId + "" + experiment.getVariantId();
        // The value that logEnrollment stored as an Integer under the variant key; 0 when it has
        // never been reported.
        Integer serverLoggedValue = (Integer) settingsStore.getScoped(AttributeKey.ENROLLMENT_REPORTS, sessionVariantKey);
        if (serverLoggedValue == null)
            serverLoggedValue = 0;

        return new ApptimizeTestInfo(experiment.getTestName(),
                experiment.getTestId(), experiment.getTestType(), experiment.getVariantName(),
                experimentId, experimentStartTime, enrollmentTime,
                enrollments.hasParticipated(experimentId), experiment.getVariantId(), experiment.getCycle(), serverLoggedValue,
                getCustomerUserIdValue(), getApiKey());
    }

    /**
     * @return Map of test name to {@link ApptimizeTestInfo} for the active tests
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        // Keyed by test name, so two active variants of one test keep only the later one; an empty
        // map is returned when there is no ExperimentConfig batch.
        Map<String, ApptimizeTestInfo> experimentInfos = new HashMap<>();
        ConfigTree existingState = snapshotManager.getCurrentBatch();
        if (existingState == null)
            return Collections.unmodifiableMap(experimentInfos);
        MetadataRoot root = existingState.getConfig();
        if (!(root instanceof ExperimentConfig)) {
            return Collections.unmodifiableMap(experimentInfos);
        }
        final ExperimentConfig config = (ExperimentConfig) root;
        for (Long experimentId : getActiveTestIds()) {
            TestVariant experiment = config
                    .findVariantAt(
                            experimentId);

            // Active ids missing from the config are logged and skipped.
            if (experiment == null) {
                ApptimizeLog.logError(logTag, strings[50] + experimentId + strings[51]);
                continue;
            }
            final ApptimizeTestInfo testInfo = buildTestInfo(experiment);
            experimentInfos.put(experiment.getTestName(), testInfo);
        }
        return Collections.unmodifiableMap(experimentInfos);
    }
    public synchronized Map<Long, Map<String, Object>> getTestProperties() {
        Map<Long, Map<String, Object>> properties = new HashMap<>();
        ConfigTree existingState = snapshotManager.getCurrentBatch();
        if (existingState == null)
            return Collections.unmodifiableMap(properties);
        MetadataRoot root = existingState.getConfig();
        if (!(root instanceof ExperimentConfig)) {
            return Collections.unmodifiableMap(properties);
        }
        final ExperimentConfig config = (ExperimentConfig) root;
        // Covers every variant in the config, active or not, keyed by variant id.
        for (TestVariant variant : config.getVariants()) {
            Map<String, Object> map = new HashMap<>();
            map.put(strings[59], variant.getId());
            map.put(strings[58], variant.getVariantName());
            map.put(strings[57], variant.getTestId());
            map.put(strings[60], variant.getTestName());
            properties.put(variant.getId(), Collections.unmodifiableMap(map));
        }
        return Collections.unmodifiableMap(properties);
    }

    public synchronized void setCustomerUserId(String customerUserId) {
        // An unchanged id, including null to null, does nothing.
        if (!GeneralUtils.nullSafeEquals(this.customerUserId, customerUserId)) {
            // Unenrollment is reported against the old snapshot, before the id changes.
            unenrollAllForUser(snapshotManager.getSnapshot());

            this.customerUserId = customerUserId;
            eventLogger.setCustomerUserId(customerUserId);
            snapshotManager.setSessionId(customerUserId);
            // All user-scoped settings are cleared and experiments refreshed for the new user.
            refreshSettings(Arrays.asList(AttributeKey.USER_ATTRIBUTES, AttributeKey.USER_SESSION, AttributeKey.USER_EVENTS, AttributeKey.USER_METRICS, AttributeKey.USER_COHORTS));
            // Then the new snapshot is announced as a change from no state.
            migrateState(null, snapshotManager.getSnapshot());
        }
    }

    public String getIdentifier() {
        return anonId;
    }

    public String getCustomerUserIdValue() {
        return customerUserId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        this.experimentRunListener = listener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener listener) {
        this.testRunListener = listener;
    }

    public synchronized void setEnrollmentChangedListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.enrollmentChangedListener = listener;
    }
    public synchronized void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener)
    {
        this.experimentsProcessedListeners.add(listener);
    }

    public synchronized void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener)
    {
        this.experimentsProcessedListeners.remove(listener);
    }

    final synchronized Set<Long> getActiveTestIds() {
        // Comes from the snapshot manager's cached ids, not from the activeTestIds field.
        return snapshotManager.getCachedIds();
    }

    public synchronized AttributeStore getAttributeStore() {
        return customAttributes;
    }
    public synchronized CachedState getExperimentState() {
        return snapshotManager.getSnapshot();
    }

    public synchronized Map<String, Object> getUserAttributes() {
        // Returned read-only.
        return Collections.unmodifiableMap(settingsStore.getUnqualified(AttributeKey.USER_ATTRIBUTES));
    }
    public synchronized Map<String, Object> getAllAttributes() {
        return settingsStore.readonlyView();
    }
    public synchronized Map<String, Object> getAttributes(EntryFilter filter) {
        return settingsStore.filter(filter);
    }
    public synchronized Map<String, Object> getSettings(AttributeKey key) {
        return settingsStore.getUnqualified(key);
    }
    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(featureFlags.getFlags());
    }
    public synchronized Map<String, Set<String>> getAttributeSets() {
        return Collections.unmodifiableMap(appInfo.getAttributeSets());
    }
    public synchronized List<Map<String, Object>> getConfigItems() {
        return Collections.unmodifiableList(configProvider.getItems());
    }

    /**
     * Static form of getSettings for code that holds only the store.
     */
    public static Map<String, Object> getSettingsFor(PropertyBag settingsStore, AttributeKey key) {
        return settingsStore.getUnqualified(key);
    }
}
