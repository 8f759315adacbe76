/*
 * Evaluates experiment metadata on a pool thread and posts the outcome. enqueue adds a request to
 * a concurrent queue and schedules one drain task only when none is running; drain merges requests
 * that arrive close together and dispatches the merged one. dispatch either builds a snapshot from
 * fresh metadata or re-evaluates the cached context, waiting for every response handler.
 * createOutcome then walks the experiment with visitor pipelines and gathers values, variant ids,
 * keys and path entries into an ExperimentState. Results go out through ProcessedResultsNotifier,
 * and a state that is the same object as the last one is posted as null.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MetadataEvaluator {
    static final String logTag;
    private final String deviceId;
    private final StateHolder storage;
    private final String appKey;
    private final List<ResponseHandler> handlers;
    private final StorageProvider persistence;
    private final TaskRunner environment;
    private final ActivationHandler reporter;
    /**
     * The state posted last. dispatch swaps in each new state and posts null instead of a state
     * that is the same object as this one.
     */
    private final AtomicReference<ExperimentState> lastState = new AtomicReference<>();
    final List<DataUpdateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Shared holder of the evaluated context and the override flag; mergeRequests and both outcome
     * builders read and replace the context in it.
     */
    private final AtomicReference<EvaluatedContextHolder> contextHolder = new AtomicReference<>();

    private final ConcurrentLinkedQueue<SyncRequest> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * True while a drain task is scheduled or running, so at most one task drains the queue at a
     * time.
     */
    private final AtomicBoolean draining = new AtomicBoolean(false);


    public MetadataEvaluator(TaskRunner environment, EvaluatedContextHolder contextHolder, List<ResponseHandler> handlers, ActivationHandler reporter, StateHolder storage, String appKey, String deviceId, StorageProvider persistence) {
        this.contextHolder.set(contextHolder);
        this.handlers = handlers;
        this.reporter = reporter;
        this.storage = storage;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.environment = environment;
        this.persistence = persistence;
    }




    public void addListener(DataUpdateListener listener) {
        listeners.add(listener);
    }











    /**
     * Synchronized with the empty-queue check in drain, so a request added just as the drainer
     * gives up still schedules a new drain and is never left in the queue.
     */
    public synchronized void enqueue(RequestType type, Integer id, Experiment experiment, boolean inQaMode, String appVersion, String resultsVersion, boolean forceJsonParse, ResultsSnapshot results, Set<Long> enrollmentIds, Set<Long> conditionIds, boolean postData, EvalContext codeFuncResults, String eventName, Map<Integer, Integer> previousEventCounts) {
        SyncRequest task = new SyncRequest(this, type, id, experiment, inQaMode, appVersion, resultsVersion, forceJsonParse, results, enrollmentIds, conditionIds, postData, codeFuncResults, eventName, previousEventCounts);
        pendingTasks.add(task);
        // Only the call that flips the flag from false to true schedules the drain on the shared
        // pool.
        if (draining.compareAndSet(false, true)) {
            ExecutorHolder.pool.execute(new Runnable() {
                @Override
                public void run() {
                    drain();
                }
            });
        }
    }

    /**
     * Consumes the queued requests. Requests that arrive while the last polled request is still
     * waiting are merged into one, and the merged request is dispatched once the queue is empty
     * and the wait is over.
     */
    final void drain() {
        boolean strict = StoredEvent.strictMode;
        while (true) {
            SyncRequest syncRequest;
            synchronized (this) {
                syncRequest = pendingTasks.poll();
                if (syncRequest == null) {
                    draining.set(false);
                    return;
                }
            }
            // A blank request is the base that the first polled request merges into, so the app
            // version and results fall back to nothing when that request lacks them.
            final SyncRequest emptyRequest = new SyncRequest(this);
            SyncRequest mergedTask = mergeRequests(emptyRequest, syncRequest);
            while (true) {
                // The wait ends only when the queue is empty and DeviceInfo.timeDifference between
                // the newest merged request's timestamp and System.nanoTime() is at least 100000;
                // otherwise queued requests are merged and the thread sleeps.
                if (pendingTasks.peek() == null && DeviceInfo.timeDifference(syncRequest.timestamp, System.nanoTime()) >= 100000L) {
                    break;
                }
                // Merge everything queued so far into one request.
                while (pendingTasks.peek() != null) {
                    syncRequest = pendingTasks.poll();
                    mergedTask = mergeRequests(mergedTask, syncRequest);
                    if (strict) {
                        break;
                    }
                }
                // The delay is taken as nanoseconds and split into whole milliseconds plus the
                // remaining nanoseconds for Thread.sleep; for example 2500000 sleeps 2 ms and
                // 500000 ns.
                long delay = DeviceInfo.timeDifference(syncRequest.timestamp, System.nanoTime());
                if (delay > 0L) {
                    // An interrupt only cuts the sleep short; the loop goes round and checks
                    // again.
                    try {
                        long millis = delay / 1000000L;
                        Thread.sleep(millis, (int) (delay - millis * 1000000L));
                    } catch (InterruptedException ignored) {
                    }
                }
                if (strict) {
                    break;
                }
            }
            // Actual job to process the request.
            dispatch(mergedTask);
        }
    }

    /**
     * Merges a newly polled request into the request built so far.
     */
    private SyncRequest mergeRequests(SyncRequest merged, SyncRequest nextTask) {
        ApptimizeLog.logLocalDebug(logTag, strings[14] + nextTask.id);
        // The merged request takes most fields from the newer request. Only the app version (when
        // null or empty) and the results (when null) fall back to the merge so far, and
        // forceJsonParse stays set once any request set it.
        RequestType type = nextTask.type;
        Experiment experiment = null;
        boolean inQaMode = nextTask.inQaMode;
        Set<Long> enrollmentIds = nextTask.enrollmentIds;
        Set<Long> conditionIds = nextTask.conditionIds;

        // The request type's ordinal is mapped through RequestTypeSwitchMap. Cases 1 to 3 change
        // the context holder and become UPDATE requests; cases 4 to 6 stay UPDATE if the merge so
        // far already is one.
        switch (RequestTypeSwitchMap.ordinalMap[nextTask.type.ordinal()]) {
            case 1:
                // Case 1 stores a context built from this request at the current wall time. While
                // the holder is overridden, the request is dropped and the merge so far is
                // returned unchanged.
                EvaluatedContext newContext = new EvaluatedContext(deviceId, nextTask.appVersion, nextTask.resultsVersion, GeneralUtils.getLabel(), nextTask.experiment, nextTask.enrollmentIds, nextTask.conditionIds, environment.getTimerFactory().getWallTime(), nextTask.inQaMode);
                contextHolder.get().setContext(newContext, false);
                if (!contextHolder.get().isOverridden()) {
                    type = RequestType.UPDATE;
                    experiment = nextTask.experiment;
                } else {
                    ApptimizeLog.logLocalDebug(logTag, strings[16]);
                    return merged;
                }
                break;
            case 2:
                // Case 2 sets the override and turns the request into an update carrying its own
                // experiment.
                contextHolder.get().setOverridden(true);
                ApptimizeLog.logDebug(logTag, strings[13]);
                type = RequestType.UPDATE;
                experiment = nextTask.experiment;
                break;
            case 3:
                // Case 3 clears the override and rebuilds the update from the cached context: its
                // experiment, QA flag and ids. With nothing cached it uses no experiment, no QA
                // mode and the request's own ids.
                contextHolder.get().setOverridden(false);
                EvaluatedContext cachedCtx = contextHolder.get().getContext();
                type = RequestType.UPDATE;
                experiment = cachedCtx != null ? (Experiment) cachedCtx.getValue() : null;
                inQaMode = cachedCtx != null ? cachedCtx.isInQaMode().booleanValue() : false;
                enrollmentIds = cachedCtx != null ? cachedCtx.getEnrollmentIds() : enrollmentIds;
                conditionIds = cachedCtx != null ? cachedCtx.getConditionIds() : conditionIds;
                break;
            case 4:
            case 5:
            case 6:
                // Once a merge has become an UPDATE it stays one, so a later request of type 4 to
                // 6 cannot change that; its experiment is still taken.
                type = merged.type == RequestType.UPDATE ? RequestType.UPDATE : nextTask.type;
                experiment = nextTask.experiment;
                break;
            // Other types keep their own type but carry no experiment into the merge.
            default:
                break;
        }
        ApptimizeLog.logLocalDebug(logTag, strings[15] + type);

        return new SyncRequest(
                this,
                type,
                nextTask.id,
                experiment,
                inQaMode,
                nextTask.appVersion != null && !nextTask.appVersion.isEmpty() ? nextTask.appVersion : merged.appVersion,
                nextTask.resultsVersion,
                nextTask.forceJsonParse || merged.forceJsonParse,
                nextTask.results != null ? nextTask.results : merged.results,
                enrollmentIds,
                conditionIds,
                nextTask.postData,
                nextTask.codeFuncResults,
                nextTask.eventName,
                nextTask.previousEventCounts);
    }

    /**
     * Processes a merged request and posts its result.
     */
    private void dispatch(SyncRequest task) {
        boolean strict = StoredEvent.strictMode;
        ApptimizeLog.logLocalDebug(logTag, strings[2] + task.id);

        SyncOutcome outcome = null;
        // Cases 1 to 3 only log, and case 6 logs only in strict mode; none of them yields an
        // outcome. Case 4 builds a snapshot from fresh metadata, and case 5 re-evaluates the
        // cached context.
        switch (RequestTypeSwitchMap.ordinalMap[task.type.ordinal()]) {
            case 1:
            case 2:
            case 3:
                ApptimizeLog.logDebug(logTag, strings[0] + task.type);
                break;
            case 4:
                outcome = buildSnapshot(task);
                break;
            case 5:
                outcome = processCached(task);
                break;
            case 6:
                if (strict) {
                    ApptimizeLog.logDebug(logTag, strings[0] + task.type);
                }
                break;
            default:
                break;
        }
        if (outcome != null) {
            // Post result.
            ExperimentState previousState = lastState.getAndSet(outcome.state);
            postResult(
                    task.id,
                    outcome.results,
                    contextHolder.get().isOverridden(),
                    outcome.state == previousState ? null : outcome.state,
                    task.previousEventCounts);
            ApptimizeLog.logVerbose(logTag, strings[1] + lastState.get().getSummary());
            // Done with processing
            ApptimizeLog.logInfo(logTag, strings[3]);
            // In normal mode a posted outcome ends the call here. Without an outcome, a null
            // result and a null state are still posted for the request id.
            if (!strict) {
                return;
            }
        }
        postResult(
                task.id,
                null,
                contextHolder.get().isOverridden(),
                null,
                task.previousEventCounts);
    }

    private SyncOutcome buildSnapshot(SyncRequest task) {
        // Without an experiment there is nothing to evaluate, and dispatch then posts an empty
        // result.
        if (task.experiment == null) {
            ApptimizeLog.logWarning(logTag, strings[5]);
            return null;
        }
        
        EvaluatedContextHolder holder = contextHolder.get();
        Experiment experiment = task.experiment;

        EvaluatedContext ctx = new EvaluatedContext(deviceId, task.appVersion, task.resultsVersion, GeneralUtils.getLabel(), experiment, task.enrollmentIds, task.conditionIds, environment.getTimerFactory().getWallTime(), task.inQaMode);
        int priority = experiment.getPriority();
        
        // Use the cached experiment when it has a higher priority, or the same priority and versions
        EvaluatedContext cachedCtx = holder.getContext();
        // Unless a JSON parse is forced or nothing is cached, the cached experiment is kept when
        // the new priority number is lower, or equal with matching app and results versions. For
        // example, a new 2 against a cached 5 keeps the cached experiment, while 5 against 2
        // stores the new context. The outcome carries the new context either way.
        if (!(task.forceJsonParse || cachedCtx == null || cachedCtx.getValue() == null) && (priority < cachedCtx.getValue().getPriority() || priority == cachedCtx.getValue().getPriority() && DeviceInfo.objectsEqual(ctx.getAppVersion(), cachedCtx.getAppVersion()) && DeviceInfo.objectsEqual(ctx.getResultsVersion(), cachedCtx.getResultsVersion()))) {
            ApptimizeLog.logLocalDebug(logTag, strings[6]);
            experiment = (Experiment) cachedCtx.getValue();
            if (StoredEvent.strictMode) {
                ApptimizeLog.logLocalDebug(logTag, strings[4]);
                holder.setContext(ctx);
            }
        } else {
            ApptimizeLog.logLocalDebug(logTag, strings[4]);
            holder.setContext(ctx);
        }

        // Handlers are run with the request's own experiment even when the cached one was chosen
        // above; when runHandlers returns false, no outcome is built.
        if (!runHandlers(MetadataSource.FRESH, task.experiment, task.codeFuncResults)) {
            ApptimizeLog.logWarning(logTag, strings[7]);
            return null;
        }
        
        return createOutcome(
                experiment,
                task.results,
                ctx,
                task.conditionIds,
                task.postData,
                task.codeFuncResults.withPriority(priority),
                task.eventName);
    }

    private SyncOutcome processCached(SyncRequest task) {
        EvaluatedContextHolder holder = contextHolder.get();
        EvaluatedContext ctx = holder.getContext();
        // Nothing cached, or a cached value that is not an Experiment, yields no outcome.
        if (ctx == null) {
            ApptimizeLog.logLocalInfo(logTag, strings[9]);
            return null;
        }
        Value value = ctx.getValue();

        if (!(value instanceof Experiment)) {
            ApptimizeLog.logLocalInfo(logTag, strings[10]);
            return null;
        }

        if (!runHandlers(MetadataSource.CACHED, value, task.codeFuncResults)) {
            ApptimizeLog.logWarning(logTag, strings[12]);
            return null;
        }

        ApptimizeLog.logWarning(logTag, strings[11]);

        // The holder is read again after the handlers ran. No outcome is built if it is now empty
        // or holds a value whose priority number is greater than that of the value evaluated, for
        // example a cached 7 against an evaluated 3.
        EvaluatedContext cachedCtx = holder.getContext();
        if (cachedCtx == null || cachedCtx.getValue() == null || cachedCtx.getValue().getPriority() > value.getPriority()) {
            return null;
        }

        return createOutcome(
                (Experiment) value,
                task.results,
                ctx,
                task.conditionIds,
                task.postData,
                task.codeFuncResults,
                task.eventName);
    }

    private SyncOutcome createOutcome(Experiment experiment, ResultsSnapshot originalResults, EvaluatedContext ctx, Set<Long> conditionIds, boolean postData, EvalContext codeFuncResults, String eventName) {
        boolean strict = StoredEvent.strictMode;
        // A new list, so later additions leave the earlier snapshot's item list as it was.
        List<VariantResults> matchingTests = new ArrayList<>(originalResults.getItems());
        Map<Long, VariantResults> previousResultsById = originalResults.getEntriesById();
        codeFuncResults = codeFuncResults.withPriority(experiment.getPriority());
        // Storage is updated under the experiment's key before its state is read into the
        // evaluation context, so the context sees this update; persisted values are layered on
        // next.
        storage.update(experiment.getKey(), codeFuncResults);
        EvalContext evalCtx = codeFuncResults.withState(storage.getState());
        evalCtx = evalCtx.withStorage(persistence.getStoredValues());
        Map<String, ExperimentValue> enrolledValues = new HashMap<>();
        Map<String, ExperimentValue> recordedValues = new HashMap<>();
        Map<String, Long> variantIds = new HashMap<>();
        Map<Long, VariantResults> resultsById = new HashMap<>();
        Set<Long> enrolledIds = new HashSet<>();
        Set<String> recordedEnrollments = new HashSet<>();
        List<PathEntry> pathEntries = new ArrayList<>();
        ConfigBuilder configBuilder = ConfigBuilder.createDefault();
        
        // Prerequisites are checked once here; a null list counts as met (see allMatch).
        boolean canThisVisitorEnroll = allMatch(experiment.getPrerequisites(), evalCtx);
        // Visitor values are recorded only when no condition ids were given or the request posts
        // data.
        if (conditionIds.isEmpty() || postData) {
        
            wireVisitors(
                    experiment,
                    recordedValues,
                    variantIds,
                    pathEntries,
                    evalCtx,
                    environment);
        }
        // Keys come from a separate walk over the experiment, filtered by the condition ids and
        // the conditions.
        Set<String> keys = collectKeys(experiment, conditionIds, evalCtx);
        wireEvaluators(experiment, previousResultsById,
                resultsById,
                enrolledValues,
                enrolledIds,
                variantIds,
                pathEntries,
                configBuilder,
                conditionIds,
                evalCtx,
                appKey,
                eventName,
                environment);
        // Add the conditions whose triggers match, or whose prerequisites match when the visitor may enroll.
        for (ConditionTrigger trigger : experiment.getConditionTriggers()) {
            // && binds tighter than ||, so the enrollment check only guards the prerequisite
            // branch.
            if (anyMatch(trigger.getTriggers(), evalCtx) || allMatch(trigger.getPrerequisites(), evalCtx) && canThisVisitorEnroll) {
                pathEntries.add(trigger.getCondition());
            }
            if (strict) {
                break;
            }
        }
        // Keep the original tests that were not evaluated again.
        for (Map.Entry<Long, VariantResults> entry : previousResultsById.entrySet()) {
            if (!resultsById.containsKey(entry.getKey())) {
                matchingTests.add(entry.getValue());
            }
            if (strict) {
                break;
            }
        }
        
        // The config gathered by the event collector goes to the activation handler.
        reporter.handle(configBuilder.build());
        ResultsSnapshot newResults = new ResultsSnapshot(resultsById, matchingTests, -1L);
        // The state records the override flag as it stands now and the experiment's priority.
        ExperimentState newState = new ExperimentState(
                ctx,
                enrolledValues,
                recordedValues,
                variantIds,
                enrolledIds,
                conditionIds,
                keys,
                pathEntries,
                eventName,
                contextHolder.get().isOverridden(),
                experiment.getPriority());
        return new SyncOutcome(this, newResults, newState);
    }

    private static Set<String> collectKeys(Experiment experiment, Set<Long> conditionIds, EvalContext evalCtx) {
        // The same filter instances go to the collector and into the visitor, so both use the same
        // filter state during the walk.
        KeyCollector keyCollector = new KeyCollector();
        ExperimentIdFilter idFilter = new ExperimentIdFilter(conditionIds);
        keyCollector.setIdFilter(idFilter);
        ConditionFilter valueDeriver = new ConditionFilter(evalCtx);
        keyCollector.setConditionFilter(valueDeriver);
        ExperimentVisitor visitor = new ExperimentVisitor(keyCollector);
        visitor.add(idFilter);
        visitor.add(valueDeriver);
        experiment.accept(visitor);
        return keyCollector.getKeys();
    }

    private static boolean anyMatch(List<Condition> conditions, EvalContext ctx) {
        boolean strict = StoredEvent.strictMode;
        for (Condition condition : conditions) {
            Boolean compared = condition.evaluate(ctx);
            // A null evaluation counts as no match; an empty list gives false.
            if (compared != null && compared.booleanValue()) {
                return true;
            }
            if (strict) {
                break;
            }
        }
        return false;
    }
    private static boolean allMatch(List<Condition> conditions, EvalContext ctx) {
        boolean strict = StoredEvent.strictMode;
        if (conditions == null){
            //no prereqs
            return true;
        }
        for (Condition condition : conditions) {
            Boolean compared = condition.evaluate(ctx);
            // A null evaluation fails the check; an empty list gives true, like a null one.
            if (compared == null || !compared.booleanValue()) return false;
            if (strict) {
                break;
            }
        }
        return true;
    }
    private boolean runHandlers(MetadataSource source, Value value, EvalContext context) {
        boolean mergeable = StoredEvent.strictMode;
        // The latch starts at the handler count, and each handler gets a CountdownCallback that
        // shares the latch and the success flag. With no handlers the count is zero, so the result
        // is true at once.
        CountDownLatch latch = new CountDownLatch(handlers.size());
        AtomicBoolean succeeded = new AtomicBoolean(true);
        for (ResponseHandler handler : handlers) {
            handler.onResponse(source, value, context, new CountdownCallback(this, latch, succeeded));
            if (mergeable) break;
        }
        // Wait until every handler has called back
        while (latch.getCount() > 0L) {
            try {
                // await returns once every handler has counted down. Outside strict mode an
                // interrupt is swallowed and the wait resumes, so this thread blocks until every
                // handler calls back.
                latch.await();
                continue;
            }
            catch (InterruptedException ignored) {
                if (!mergeable) continue;
            }
            break;
        }
        return succeeded.get();
    }

    private static void wireEvaluators(
            Experiment experiment,
            Map<Long, VariantResults> previousResultsById,
            Map<Long, VariantResults> resultsById,
            Map<String, ExperimentValue> valuesByName,
            Set<Long> enrolledIds,
            Map<String, Long> variantIds,
            List<PathEntry> pathEntries,
            ConfigBuilder configBuilder,
            Set<Long> forcedIds,
            EvalContext evalCtx,
            String appKey,
            String eventName,
            TaskRunner environment) {

        ConstraintEvaluator constraintEvaluator = new ConstraintEvaluator(null);

        ExperimentResultCollector experimentCollector = new ExperimentResultCollector(previousResultsById, resultsById, enrolledIds, valuesByName, variantIds, pathEntries, environment);
        ConditionalEventHandler eventCollector = new ConditionalEventHandler(configBuilder);

        // Evaluation results fan out to the constraint evaluator and to a nested pair made of the
        // experiment result collector and the event handler.
        VisitorPair evaluators = new VisitorPair(constraintEvaluator, new VisitorPair(experimentCollector,
                eventCollector));

        ConditionFilter valueDeriver = new ConditionFilter(evalCtx);
        ValueRecorder values = new ValueRecorder();
        EventCaptureFilter gateFilter = new EventCaptureFilter();
        ExperimentIdFilter idFilter = new ExperimentIdFilter(forcedIds);


        FirstVariantFilter keyFilter = new FirstVariantFilter();
        EvaluationPipeline pipeline = new EvaluationPipeline(appKey, eventName, evaluators);

        // Filters are added to the pipeline in this order; the gate filter draws on the value
        // recorder, the condition filter and the id filter set up around it.
        pipeline.add(valueDeriver);
        pipeline.add(idFilter);
        pipeline.add(values);
        pipeline.add(gateFilter);
        pipeline.add(keyFilter);

        // The cross-links are set once all parts exist, since several depend on each other; for
        // example, the value recorder needs the pipeline it belongs to.
        gateFilter.setBucketDecision(values);
        gateFilter.setConditionVerdict(valueDeriver);
        gateFilter.setUserFilter(idFilter);
        values.setPipeline(pipeline);

        constraintEvaluator.setConditionFilter(valueDeriver);
        constraintEvaluator.setIdFilter(idFilter);
        constraintEvaluator.setGateFilter(gateFilter);
        eventCollector.setGateFilter(gateFilter);
        experimentCollector.setKeyFilter(keyFilter);
        experimentCollector.setGateFilter(gateFilter);

        // Walking the experiment with the pipeline is what drives the collectors wired above.
        experiment.accept(pipeline);
    }

    private static void wireVisitors(Experiment experiment, Map<String, ExperimentValue> valuesByName, Map<String, Long> variantIds, List<PathEntry> pathEntries, EvalContext ctx, TaskRunner environment) {
        // Records visitor values, variant ids and path entries into the caller's collections, with
        // the default filter and condition filter shared by the recorder and the visitor.
        VisitorCollector recorder = new VisitorCollector(valuesByName,
                variantIds,
                pathEntries,
                environment);
        DefaultFilter builder = new DefaultFilter();
        recorder.setDefaultFilter(builder);
        ConditionFilter valueDeriver = new ConditionFilter(ctx);
        recorder.setConditionFilter(valueDeriver);
        experiment.accept(new ExperimentVisitor(recorder).add(valueDeriver).add(builder));
    }

    private void postResult(final int requestId, final ResultsSnapshot results, final boolean overridden, final ExperimentState state, final Map<Integer, Integer>previousEventCounts) {
        ApptimizeLog.logLocalDebug(logTag, strings[8] + requestId);
        TaskExecutor.execute(logTag, new ProcessedResultsNotifier(this, requestId, results, state, previousEventCounts));
    }
    private static final String strings[];

    /**
     * XORs each character with one of five keys, picked by its position modulo 5, and interns the
     * result; the static block below passes every stored string through it.
     */
    private static String chexit(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = chexit(encoded[index]);
        }
        logTag = MetadataEvaluator.class.getSimpleName();
    }
}
