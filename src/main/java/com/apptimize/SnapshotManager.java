/*
 * Keeps the current experiment snapshot and decides when a received experiment configuration is
 * evaluated. applyMetadata either passes a configuration to trackInternal for a staleness check or
 * parks it in baseBatchStore while another store is active. processPending replays the active
 * batch through the filter chain. evaluateMetadata runs several visitors over a configuration to
 * fill name and variant maps, enrolled ids, tracked keys and path entries, and commitSnapshot
 * stores them as a CachedState, queues listener notification and sends the serialized form through
 * the rpc Action with a checksum supplier. The active store switches between baseBatchStore and
 * initialQueue, and hasPendingChanges reports whether they differ.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

public class SnapshotManager implements ReplicatedObject {

    static final String LOG_TAG = SnapshotManager.class.getSimpleName();
    /**
     * Filled once by the static block; entries are read by index as log messages and as names for
     * rpc calls.
     */
    private static final String[] STRINGS;
    /**
     * Turned into a fresh ChainNode chain each time runWrapped or runWrappedAlt runs, ahead of the
     * task passed in.
     */
    private final List<SnapshotFilter> filters;
    private final ExperimentEngine eventSender;
    private final ActivationHandler activator;
    private final ContextTracker contextTracker;
    private final TaskRunner config;
    private final String appKey;
    private final String deviceId;

    /**
     * Built in the constructor over the queue argument; it becomes the active store at
     * construction when it already holds a batch, and again in onBatchReceived.
     */
    private final BatchStore initialQueue;
    /**
     * Fixed store from the constructor; activeBatchStore starts equal to it, and hasPendingChanges
     * is true exactly when activeBatchStore points at another store.
     */
    final BatchStore baseBatchStore;
    /**
     * Set from the constructor's initialQueue argument; processPending reloads the snapshot from
     * its database.
     */
    private EventStore queue;
    BatchStore activeBatchStore;
    private StatsView statsView;

    /**
     * Null until the first load or commit; each time it is replaced here, notifyChange is called
     * with the previous and the new value.
     */
    private CachedState snapshot;
    /**
     * Reset to 0 in onBatchReceived and raised by updateDepth while changes are pending; reaching
     * 1 commits the active store and reaching 2 restores the base store.
     */
    private int depth = 0;
    private String sessionId;
    /**
     * Falls back to an Action with no registered methods when the reflective lookup in the
     * constructor fails.
     */
    private Action rpc;
    /**
     * Copy-on-write, so reads need no lock while addObserver adds entries.
     */
    List<SnapshotListener> observers = new CopyOnWriteArrayList<>();

    static {
        // Decoded once at class load; STRINGS has the same length as this array, so indexes 0 to
        // 17 are valid.
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    // Reverses the string obfuscation: every char is XORed with a key chosen by its index
    private static String decode(String encoded) {
        // XOR is its own inverse, so applying the same key sequence restores the text; output
        // length equals input length.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            // Keys repeat every five characters, e.g. index 7 gives 7 % 5 = 2 and uses key 84.
            switch (index % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interned so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public SnapshotManager(BatchStore initialActivator, EventStore initialQueue, EventStore queue, List<SnapshotFilter> filters, ExperimentEngine eventSender, ActivationHandler activator, ContextTracker contextTracker, String appKey,
                    String sessionId, String deviceId, TaskRunner config, StatsView statsView
    ) {
        // Both fields start on the same store, so hasPendingChanges is false until a different
        // store is made active.
        this.activeBatchStore = this.baseBatchStore = initialActivator;
        this.queue = initialQueue;
        this.filters = filters;
        this.eventSender = eventSender;
        this.activator = activator;
        this.contextTracker = contextTracker;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.config = config;
        this.statsView = statsView;

        setSessionId(sessionId);

        ApptimizeLog.logDebug(LOG_TAG, STRINGS[10]);
        this.initialQueue = new BatchStore(queue, config, true);

        // A batch already present in the queue-backed store makes it the active store, so later
        // applyMetadata calls park configurations in baseBatchStore until restoreState switches
        // back.
        final ConfigTree currentBatch = this.initialQueue.getBatch();
        if (currentBatch != null) {
            activeBatchStore = this.initialQueue;
            this.initialQueue.commit();
        }

        try {
            // Registers the three reflective methods under names from STRINGS; any missing method
            // throws and leaves rpc null.
            rpc = new ActionBuilder(this)
                    .putMethod(STRINGS[8], SnapshotManager.class.getDeclaredMethod("", new Class[]{Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class}))
                    .putMethod(STRINGS[9], SnapshotManager.class.getDeclaredMethod("", new Class[]{}))
                    .putMethod(STRINGS[7], SnapshotManager.class.getDeclaredMethod("", new Class[]{Map.class}))
                    .build(config.getManager());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.logDebug(LOG_TAG, STRINGS[6], e);
        }
        // Guarantees rpc is non-null, since later methods call it without checks.
        if (rpc == null) rpc = new ActionBuilder(this).build(config.getManager());
        setSessionId(sessionId);
    }

    @Override
    public ValueSupplier<Long> stateChecksum() {
        // The supplier is lazy: each get() runs checksum against whatever snapshot is current at
        // that moment, not at creation.
        return new ValueSupplier<Long>() {
            @Override
            public Long get() {
                return checksum();
            }
        };
    }

    /**
     * Hashes the Adler-32 of the enrolled ids followed by that of the tags into a new Adler32;
     * with no snapshot both sets are empty, so a value is still produced.
     */
    synchronized long checksum() {
        final Adler32 adler = new Adler32();

        Set<Long> cachedIds = new HashSet<>();
        Set<String> users = new HashSet<>();
        if (this.snapshot != null) {
            cachedIds = this.snapshot.getEnrolledIds();
            users = this.snapshot.getTags();
        }
        CryptoUtils.updateWithLong(adler, CryptoUtils.adler32Of(cachedIds));
        CryptoUtils.updateWithLong(adler, CryptoUtils.adler32Of(users));

        return adler.getValue();
    }

    @Override
    public void reload() { }

    @Override
    public void scheduleSave() { }

    @Override
    public void onSaved() { }

    public synchronized void applyMetadata(ExperimentConfig source, String userId, String sessionId, ResultsSnapshot toClear, Set<Long> disabledExperimentIds, EvalContext ctx) {
        // With no pending changes the configuration goes straight to trackInternal with checked
        // false; otherwise it is stored in baseBatchStore and waits until restoreState makes that
        // store active again.
        if (!hasPendingChanges()) {
            trackInternal(source, userId, sessionId, false, toClear, disabledExperimentIds, ctx);
            if (BuildFlags.mode == 0) {
                return;
            }
        }

        // Built with the last flag false, whereas trackInternal builds its batch with true.
        final ConfigTree tree = new ConfigTree(deviceId, userId, sessionId, config.getTimerFactory().getWallTime(), source, disabledExperimentIds, GeneralUtils.getLabel(), false);
        baseBatchStore.put(tree);
    }

    /**
     * Replays the active store's batch: an ExperimentConfig is sent through the filter chain to
     * PendingEventTask, then the snapshot is reloaded from the queue database and
     * SnapshotReloadTask runs behind the filters. With no batch it logs a warning and runs
     * postProcessTask directly, so the caller's follow-up still happens.
     */
    public synchronized void processPending(ResultsSnapshot toClear, Set<Long> disabledExperimentIds, EvalContext ctx, SdkTask postProcessTask) {
        final int mode = BuildFlags.mode;
        final ConfigTree currentBatch = activeBatchStore.getBatch();
        if (currentBatch != null) {
            final MetadataRoot currentExperiment = currentBatch.getConfig();

            replay:
            {
                if (currentExperiment instanceof ExperimentConfig) {
                    runWrappedAlt(currentExperiment, new PendingEventTask(this, currentExperiment, toClear, currentBatch, disabledExperimentIds, ctx, postProcessTask));
                    if (mode == 0) {
                        break replay;
                    }
                }
                // Disk writes are permitted for the load on the calling thread; the finally block
                // restores the previous policy even when loadConfig throws.
                final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
                try {
                    // Reload the snapshot from the stored queue
                    final CachedState last = snapshot;
                    snapshot = ConfigLoader.loadConfig(queue.getDatabase(), config);
                    // A reload from local storage is reported as LOCAL.
                    notifyChange(last, snapshot, ChangeReason.LOCAL);
                } finally {
                    StrictMode.setThreadPolicy(oldPolicy);
                }
                runWrappedAlt(currentExperiment, new SnapshotReloadTask(this, postProcessTask));
            }

            if (mode == 0) {
                return;
            }
        }

        ApptimizeLog.logWarning(LOG_TAG, STRINGS[14]);
        postProcessTask.run();
    }

    /**
     * Only resources whose order is at least the current batch's order get evaluated: with a
     * current order of 5, a resource of order 4 returns early and one of order 5 proceeds. The
     * cast assumes the resource is an ExperimentConfig.
     */
    synchronized void handleEvent(MetadataRoot resource, ResultsSnapshot
            toClear, ConfigTree batch, Set<Long> disabledExperimentIds, EvalContext ctx) {
        final ConfigTree currentBatch = getCurrentBatch();
        // Skip events older than the current batch
        if (currentBatch != null && currentBatch.getConfig().getOrder() > resource.getOrder()) {
            return;
        }
        evaluateMetadata((ExperimentConfig) resource, toClear, batch, disabledExperimentIds, ctx);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Package-visible form; wrapWithAll builds the same PreprocessorChain.
     */
    static SdkTask wrapWithFilter(MetadataRoot resource, final ChainNode<SnapshotFilter> filter, final SdkTask end) {
        return new PreprocessorChain(filter, end, resource);
    }

    private static SdkTask wrapWithAll(MetadataRoot resource, final ChainNode<SnapshotFilter> filter, final SdkTask end) {
        return new PreprocessorChain(filter, end, resource);
    }

    /**
     * The chain is rebuilt from filters on every call and started on the calling thread.
     */
    private void runWrapped(MetadataRoot resource, final SdkTask end) {
        final SdkTask first = wrapWithFilter(resource, ChainNode.fromList(filters), end);

        first.run();
    }

    private void runWrappedAlt(MetadataRoot resource, final SdkTask end) {
        final SdkTask first = wrapWithAll(resource, ChainNode.fromList(filters), end);

        first.run();
    }

    /**
     * No-op when the manager is disabled or nothing is pending. The first counted call commits the
     * active store; the second calls restoreState, which makes hasPendingChanges false, so further
     * calls return early until onBatchReceived resets depth.
     */
    void updateDepth() {
        if (!config.getManager().isEnabled()) return;
        if (!hasPendingChanges()) return;
        if (++depth == 2) {
            restoreState();
            if (BuildFlags.mode == 0) return;
        }
        if (depth == 1)
            activeBatchStore.commit();
    }

    /**
     * Under the lock it resets depth and makes initialQueue active, committing before clearing;
     * the configuration is then applied and sent through rpc outside the lock.
     */
    public void onBatchReceived(ExperimentConfig newConfig) {
        synchronized (this) {
            depth = 0;
            ApptimizeLog.logDebug(LOG_TAG, STRINGS[16]);
            activeBatchStore = initialQueue;
            activeBatchStore.commit();
            activeBatchStore.clear();
        }
        eventSender.applyMetadataNow(newConfig, "", null, true);
        try {
            // A JSON conversion failure is logged and reported, but the configuration has already
            // been applied locally.
            rpc.call(STRINGS[15], stateChecksum(), new Object[]{JsonMapper.toMap(newConfig.toJson())});
        } catch (JSONException e) {
            ApptimizeLog.logError(LOG_TAG, STRINGS[17], e);
            config.getStore().report(EventType.SNAPSHOT_ERROR, e);
        }
    }

    /**
     * Commits the active store before switching back to baseBatchStore, then reads the base batch
     * under the lock and applies it outside the lock when it is an ExperimentConfig, using its URL
     * hash and etag.
     */
    public void restoreState() {
        MetadataRoot current = null;
        ConfigTree batch;
        synchronized (this) {
            activeBatchStore.commit();

            activeBatchStore = baseBatchStore;
            batch = activeBatchStore.getBatch();
            if (batch != null) {
                current = batch.getConfig();
            }
        }
        if (current instanceof ExperimentConfig) {
            eventSender.applyMetadataNow((ExperimentConfig) current, batch.getUrlsHash(), batch.getEtag(), true);
        }
        rpc.call(STRINGS[2], stateChecksum(), new Object[]{null});
    }

    // Registered with the MethodRegistrar and looked up by name, so the name must stay
    public void c(Map<Object, Object> serialized) {
        // A null map means restore the base state instead of parsing.
        if (serialized == null) {
            restoreState();
            if (BuildFlags.mode == 0) return;
        }

        ExperimentConfig newState = null;
        try {
            newState = ExperimentConfig.fromJson(
                    JsonMapper.toJsonObject(serialized),
                    config);
        } catch (JSONException | ConfigException e) {
            ApptimizeLog.logError(LOG_TAG, STRINGS[11], e);
            config.getStore().report(EventType.SNAPSHOT_ERROR, e);
        }

        if (newState != null) {
            onBatchReceived(newState);
        }
    }

    /**
     * Builds a batch with the last flag true. Unless checked is set, a batch that is not stale
     * compared with the current one is only stored; otherwise the configuration runs through the
     * filter chain ending in SequencedMetaDataUpdate, keyed by the configuration's order.
     */
    synchronized void trackInternal(ExperimentConfig eventConfig, String userId, String sessionId, boolean checked, final ResultsSnapshot toClear, Set<Long> disabledExperimentIds, EvalContext ctx) {
        ConfigTree currentBatch = activeBatchStore.getBatch();
        final ConfigTree newBatch = new ConfigTree(deviceId, userId, sessionId, config.getTimerFactory().getWallTime(), eventConfig, disabledExperimentIds, GeneralUtils.getLabel(), true);
        if (!checked && !isStale(currentBatch, newBatch)) {
            activeBatchStore.put(newBatch);
            return;
        }
        final int version = eventConfig.getOrder();

        runWrapped(eventConfig, new SequencedMetaDataUpdate(this, version, newBatch, eventConfig, toClear, disabledExperimentIds, ctx));
    }

    // Serialization utilities
    private static Map<String, Map<Object, Object>> toSnapshotMap(Map<String, ExperimentValue> source) throws JSONException {
        final int mode = BuildFlags.mode;
        final Map<String, Map<Object, Object>> ret = new HashMap<String, Map<Object, Object>>();
        for (Map.Entry<String, ExperimentValue> current : source.entrySet()) {
            ret.put(current.getKey(), JsonMapper.toMap(current.getValue().toJson()));
            if (mode != 0) break;
        }
        return ret;
    }

    /**
     * Inverse of toSnapshotMap; a parsed item that is not an ExperimentValue is rethrown as
     * JSONException, so callers need only one catch.
     */
    private Map<String, ExperimentValue> fromSnapshotMap(Map<String, Map<Object, Object>> source) throws JSONException {
        final int mode = BuildFlags.mode;

        final Map<String, ExperimentValue> ret = new HashMap<String, ExperimentValue>();

        for (Map.Entry<String, Map<Object, Object>> current : source.entrySet()) {
            try {
                ret.put(current.getKey(), (ExperimentValue) VariantItem.parse(JsonMapper.toJsonObject(current.getValue()), this.config));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
            if (mode != 0) break;
        }
        return ret;
    }

    // Registered with the MethodRegistrar and looked up by name, so the name must stay
    private synchronized void a(Map<Object, Object> serializedBatch, Map<String, Map<Object, Object>> byName, Map<String, Map<Object, Object>> byVariant, Map<String, Long> variantMap, Set<Long> cachedTestIds, Set<String> cachedUserIds, List<Object> pathEntriesList) {
        try {
            final CachedState last = snapshot;
            // Deserialize the new snapshot
            snapshot = new CachedState(
                    ConfigTree.fromJson(JsonMapper.toJsonObject(serializedBatch), config),
                    fromSnapshotMap(byName),
                    fromSnapshotMap(byVariant),
                    variantMap,
                    cachedTestIds,
                    cachedUserIds,
                    PathEntry.fromJsonArray(JsonMapper.toJsonArray(pathEntriesList)));

            // A snapshot rebuilt from serialized arguments is reported as REMOTE.
            notifyChange(last, snapshot, ChangeReason.REMOTE);
        } catch (JSONException e) {
            ApptimizeLog.logError(LOG_TAG, STRINGS[3], e);
            config.getStore().report(EventType.SNAPSHOT_ERROR, e);
        } catch (ConfigException e) {
            ApptimizeLog.logError(LOG_TAG, STRINGS[4], e);
            config.getStore().report(EventType.SNAPSHOT_ERROR, e);
        }
    }

    /**
     * The local snapshot is replaced and notified before serialization, so a JSON failure leaves
     * the local state updated and only skips the rpc call.
     */
    private synchronized void commitSnapshot(ConfigTree batch, Map<String, ExperimentValue> byName, Map<String, ExperimentValue> byVariant, Map<String, Long> variantMap, Set<Long> cachedTestIds, Set<String> cachedUserIds, List<PathEntry> pathEntriesList) {
        final CachedState last = snapshot;
        snapshot = new CachedState(batch, byName, byVariant, variantMap, cachedTestIds, cachedUserIds, pathEntriesList);
        notifyChange(last, snapshot, ChangeReason.LOCAL);

        try {
            rpc.call(STRINGS[0], stateChecksum(), new Object[]{
                    JsonMapper.toMap(batch.toJson()),
                    toSnapshotMap(byName),
                    toSnapshotMap(byVariant),
                    variantMap,
                    cachedTestIds,
                    cachedUserIds,
                    JsonMapper.toList(PathEntry.toJsonArray(pathEntriesList))});
        } catch (JSONException e) {
            ApptimizeLog.logError(LOG_TAG, STRINGS[1], e);
            config.getStore().report(EventType.SNAPSHOT_ERROR, e);
        }
    }

    /**
     * Evaluates a configuration against the tracked context and statistics, fills fresh
     * collections through three visitor passes and the SDK entry loop, hands the built config to
     * the activator, commits the snapshot and publishes matched and removed results.
     */
    synchronized void evaluateMetadata(ExperimentConfig eventConfig, final ResultsSnapshot toClear, final ConfigTree batch, Set<Long> disabledExperimentIds, EvalContext ctx) {
        final int mode = BuildFlags.mode;

        // Starts as a copy of the previous entries; unmatched entries from entriesById are
        // appended later.
        final List<VariantResults> removedEntries = new ArrayList<VariantResults>(toClear.getEntries());
        final Map<Long, VariantResults> entries = toClear.getEntriesById();

        // Runs before contextTracker.getState() is read below, so the evaluation context is built
        // after the tracker has seen this configuration's title.
        contextTracker.track(eventConfig.getTitle(), ctx);

        // The context carries the tracker flags, the stats groups and the configuration's order as
        // its version.
        final EvalContext evalContext = ctx.withFlags(contextTracker.getState()).withGroups(statsView.getStats()).withVersion(eventConfig.getOrder());

        final Map<String, ExperimentValue> byName = new HashMap<String, ExperimentValue>();
        final Map<String, ExperimentValue> byVariant = new HashMap<String, ExperimentValue>();
        final Map<String, Long> variantMap = new HashMap<String, Long>();
        final Map<Long, VariantResults> matchedEntries = new HashMap<Long, VariantResults>();
        final Set<Long> saveSet = new HashSet<Long>();
        final Set<String> displayList = new HashSet<String>();
        final List<PathEntry> pathEntriesList = new ArrayList<PathEntry>();

        final ConfigBuilder configBuilder = ConfigBuilder.createDefault();

        // Overall conditions; a null list counts as met.
        final boolean active = allMatch(eventConfig.getConditions(), evalContext);
        // Variant maps and their path entries are built only when no experiment ids are disabled.
        if (disabledExperimentIds.isEmpty()) {
            buildExperiments(eventConfig, byVariant, variantMap, pathEntriesList, evalContext, config);
        }

        final Set<String> keys = collectKeys(eventConfig, disabledExperimentIds, evalContext);

        buildPipeline(eventConfig, entries, matchedEntries, byName, saveSet, variantMap, pathEntriesList, configBuilder, disabledExperimentIds, evalContext, appKey, sessionId, config);

        // A rule's path entry is kept if it is activated, or if its conditions and the config's conditions all hold
        for (ServiceSpec ruleSetMapping : eventConfig.getSdkEntries()) {
            // Activation conditions are checked first; the && binds tighter, so the rule's own
            // conditions count only together with the configuration's.
            if (anyMatch(ruleSetMapping.getActivateConditions(), evalContext)
                    || allMatch(ruleSetMapping.getConditions(), evalContext) && active) {
                pathEntriesList.add(ruleSetMapping.toPayload());
            }
            if (mode != 0) break;
        }

        // Entries the pipeline did not match are added to the removed ones
        for (Map.Entry<Long, VariantResults> entry : entries.entrySet()) {
            final Long key = entry.getKey();
            // For example, previous ids {1, 2} with only 1 matched append entry 2 to the removed
            // list.
            if (!matchedEntries.containsKey(key)) {
                removedEntries.add(entry.getValue());
            }
            if (mode != 0) break;
        }

        // The activator receives the built config before the snapshot is committed.
        activator.handle(configBuilder.build());

        // saveSet becomes the enrolled ids and keys become the tags, the two sets that checksum
        // hashes.
        commitSnapshot(batch, byName, byVariant, variantMap, saveSet, keys, pathEntriesList);
        notifyResult(new ResultsSnapshot(matchedEntries, removedEntries, -1L));
        ApptimizeLog.logInfo(LOG_TAG, STRINGS[12] + keys);
        ApptimizeLog.logVerbose(LOG_TAG, STRINGS[13]);
    }

    /**
     * A null result counts as false, and an empty list gives false.
     */
    private static boolean anyMatch(List<Condition> conditions, EvalContext evalContext) {
        final int mode = BuildFlags.mode;
        for (Condition condition : conditions) {
            final Boolean result = condition.evaluate(evalContext);
            if (result != null && result) {
                return true;
            }
            if (mode != 0) break;
        }
        return false;
    }

    /**
     * A null or empty list gives true; a null result counts as false.
     */
    private static boolean allMatch(List<Condition> conditions, EvalContext evalContext) {
        final int mode = BuildFlags.mode;
        if (conditions == null) {
            return true;
        }
        for (Condition condition : conditions) {
            final Boolean result = condition.evaluate(evalContext);
            if (result == null || !result) {
                return false;
            }
            if (mode != 0) break;
        }
        return true;
    }

    /**
     * The same id and condition filter instances are given both to the TrackingVisitor and to the
     * FilteringVisitor that wraps it; the keys are read after the traversal.
     */
    private static Set<String> collectKeys(ExperimentConfig eventConfig, Set<Long> disabledExperimentIds, EvalContext evalContext) {
        final TrackingVisitor collector = new TrackingVisitor();
        final ExperimentIdFilter idFilter = new ExperimentIdFilter(disabledExperimentIds);
        TrackingVisitor.setIdFilter(collector, idFilter);
        final ConditionFilter conditionFilter = new ConditionFilter(evalContext);
        TrackingVisitor.setConditionFilter(collector, conditionFilter);
        final FilteringVisitor composableVisitor = new FilteringVisitor(collector);
        composableVisitor.addFilter(idFilter);
        composableVisitor.addFilter(conditionFilter);

        eventConfig.accept(composableVisitor);

        return TrackingVisitor.getTrackedKeys(collector);
    }

    /**
     * The sinks write straight into the caller's maps, sets and lists, so evaluateMetadata sees
     * the results after accept returns. Filters are added in the order condition, id, bucket
     * split, gate and first variant, and each object gets references to the filters it consults.
     */
    private static void buildPipeline(ExperimentConfig eventConfig, Map<Long, VariantResults> entries, Map<Long, VariantResults> matchedEntries, Map<String, ExperimentValue> byName, Set<Long> saveSet, Map<String, Long> variantMap, List<PathEntry> pathEntriesList, ConfigBuilder configBuilder, Set<Long> disabledExperimentIds, EvalContext evalContext, String appKey, String sessionId, TaskRunner config) {
        EntrySink entrySink = new EntrySink(entries, matchedEntries, saveSet, byName, variantMap, pathEntriesList, config);

        GatingVisitor valueCollector = new GatingVisitor(null);

        GatedEventForwarder forwarder = new GatedEventForwarder(configBuilder);
        // Visitors are paired so the value collector comes first, followed by the entry sink and
        // the forwarder that feeds configBuilder.
        VisitorPair visitors = new VisitorPair(valueCollector, new VisitorPair(entrySink, forwarder));
        final ConditionFilter conditionFilter = new ConditionFilter(evalContext);

        final BucketSplitFilter eventFilter = new BucketSplitFilter();
        final GateFilter gateFilter = new GateFilter();

        final ExperimentIdFilter idFilter = new ExperimentIdFilter(disabledExperimentIds);
        final FirstVariantFilter keyFilter = new FirstVariantFilter();

        final PipelineVisitor pipeline = new PipelineVisitor(appKey, sessionId, visitors);

        pipeline.addFilter(conditionFilter);
        pipeline.addFilter(idFilter);
        pipeline.addFilter(eventFilter);
        pipeline.addFilter(gateFilter);
        pipeline.addFilter(keyFilter);

        // Wire the filters and sinks to each other
        GateFilter.setEventFilter(gateFilter, eventFilter);
        GateFilter.setConditionFilter(gateFilter, conditionFilter);
        GateFilter.setIdFilter(gateFilter, idFilter);

        BucketSplitFilter.setPipeline(eventFilter, pipeline);

        GatingVisitor.setConditionFilter(valueCollector, conditionFilter);
        GatingVisitor.setIdFilter(valueCollector, idFilter);
        GatingVisitor.setGateFilter(valueCollector, gateFilter);

        GatedEventForwarder.setGateFilter(forwarder, gateFilter);

        EntrySink.setKeyFilter(entrySink, keyFilter);
        EntrySink.setGateFilter(entrySink, gateFilter);

        eventConfig.accept(pipeline);
    }

    /**
     * Fills byVariant, variantMap and the path entries from the nodes that pass both the condition
     * and default filters.
     */
    private static void buildExperiments(ExperimentConfig eventConfig, Map<String, ExperimentValue> byVariant, Map<String, Long> variantMap, List<PathEntry> pathEntriesList, EvalContext evalContext, TaskRunner config) {
        VariantRecorder collector = new VariantRecorder(byVariant, variantMap, pathEntriesList, config);

        final DefaultFilter defaultFilter = new DefaultFilter();
        VariantRecorder.setDefaultFilter(collector, defaultFilter);

        final ConditionFilter conditionFilter = new ConditionFilter(evalContext);
        VariantRecorder.setConditionFilter(collector, conditionFilter);

        eventConfig.accept(new FilteringVisitor(collector).addFilter(conditionFilter).addFilter(defaultFilter));
    }

    /**
     * Stale means there is no current batch, the new order is higher, the current config is not an
     * ExperimentConfig, or the URL hash or etag differ. A current order of 3 with the same hash
     * and etag makes a new order 3 not stale and order 4 stale.
     */
    private static boolean isStale(ConfigTree current, ConfigTree newConfig) {
        if (current == null) {
            return true;
        }
        if (newConfig.getConfig().getOrder() > current.getConfig().getOrder()) {
            return true;
        }
        if (!(current.getConfig() instanceof ExperimentConfig)) {
            return true;
        }
        if (!newConfig.getUrlsHash().equals(current.getUrlsHash())) {
            return true;
        }

        if (!newConfig.getEtag().equals(current.getEtag())) {
            return true;
        }

        return false;
    }

    /**
     * Synchronized on the manager even though the list itself is copy-on-write.
     */
    public synchronized void addObserver(SnapshotListener observer) {
        observers.add(observer);
    }

    private synchronized void notifyResult(ResultsSnapshot results) {
        // Results go to the same shared executor as notifyChange, followed by an rpc call with no
        // arguments.
        config.getTimerFactory().execute(ExecutorHolder.singleThread, new ResultsNotifier(this, results));

        rpc.call(STRINGS[5], stateChecksum(), new Object[0]);
    }

    // Registered with the MethodRegistrar and looked up by name, so the name must stay
    private synchronized void a() {
        // Schedules a DispatchSetupTask on the shared executor.
        config.getTimerFactory().execute(ExecutorHolder.singleThread, new DispatchSetupTask(this));
    }

    private synchronized void notifyChange(CachedState last, CachedState current, ChangeReason reason) {
        // Listeners receive both the previous and the new snapshot, either of which may be null.
        config.getTimerFactory().execute(ExecutorHolder.singleThread, new SnapshotChangeNotifier(this, last, current, reason));
    }

    final synchronized boolean hasPendingChanges() {
        // Reference comparison: pending means the active store is not the base store object
        // itself.
        return activeBatchStore != baseBatchStore;
    }

    public synchronized ConfigTree getCurrentBatch() {
        return activeBatchStore.getBatch();
    }

    public synchronized Set<Long> getCachedIds() {
        // Returns the snapshot's own set, or an empty set when there is no snapshot yet.
        if (snapshot != null) {
            return snapshot.getEnrolledIds();
        }
        return Collections.<Long>emptySet();
    }

    /** The engine this manager reports to. */
    ExperimentEngine getEventSender() {
        return eventSender;
    }

    public synchronized CachedState getSnapshot() {
        // Null until the first load, commit or rebuild.
        return snapshot;
    }
}
