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

public class EventProcessor {
    static final String logTag;
    private final String deviceId;
    private final StateHolder storage;
    private final String appKey;
    private final List<ResponseHandler> handlers;
    private final StorageProvider persistence;
    private final TaskRunner environment;
    private final EventReporter reporter;
    private final AtomicReference<ExperimentState> lastSnapshot = new AtomicReference<>();
    final List<DataUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicReference<ResultCache2> resultCache = new AtomicReference<>();

    private final ConcurrentLinkedQueue<SyncRequest> pendingTasks = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean draining = new AtomicBoolean(false);


    public EventProcessor(TaskRunner environment, ResultCache2 resultCache, List<ResponseHandler> handlers, EventReporter reporter, StateHolder storage, String appKey, String deviceId, StorageProvider persistence) {
        this.resultCache.set(resultCache);
        this.handlers = handlers;
        this.reporter = reporter;
        this.storage = storage;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.environment = environment;
        this.persistence = persistence;
    }




    public void addListener(DataUpdateListener l) {
        listeners.add(l);
    }











    public synchronized void enqueue(RequestType type, Integer id, Experiment experiment, boolean inQaMode, String appVersion, String resultsVersion, boolean forceJsonParse, ConfigSnapshot2 results, Set<Long> enrollmentIds, Set<Long> conditionIds, boolean postData, EvalContext codeFuncResults, String eventName, Map<Integer, Integer> previousEventCounts) {
        SyncRequest task = new SyncRequest(this, type, id, experiment, inQaMode, appVersion, resultsVersion, forceJsonParse, results, enrollmentIds, conditionIds, postData, codeFuncResults, eventName, previousEventCounts);
        pendingTasks.add(task);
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
        boolean strict = BaseConfig.strictMode;
        while (true) {
            SyncRequest syncRequest;
            synchronized (this) {
                syncRequest = pendingTasks.poll();
                if (syncRequest == null) {
                    draining.set(false);
                    return;
                }
            }
            final SyncRequest dummyTask = new SyncRequest(this);
            SyncRequest besteTask = mergeRequests(dummyTask, syncRequest);
            while (true) {
                if (pendingTasks.peek() == null && DeviceInfo.timeDifference(syncRequest.timestamp, System.nanoTime()) >= 100000L) {
                    break;
                }
                // Merge everything queued so far into one request.
                while (pendingTasks.peek() != null) {
                    syncRequest = pendingTasks.poll();
                    besteTask = mergeRequests(besteTask, syncRequest);
                    if (strict) {
                        break;
                    }
                }
                long delay = DeviceInfo.timeDifference(syncRequest.timestamp, System.nanoTime());
                if (delay > 0L) {
                    try {
                        long x2 = delay / 1000000L;
                        Thread.sleep(x2, (int) (delay - x2 * 1000000L));
                    } catch (InterruptedException ignored) {
                    }
                }
                if (strict) {
                    break;
                }
            }
            // Actual job to process the request.
            dispatch(besteTask);
        }
    }

    /**
     * Merges a newly polled request into the request built so far.
     */
    private SyncRequest mergeRequests(SyncRequest bestEffortTask, SyncRequest nextTask) {
        ApptimizeLog.logLocalDebug(logTag, strings[14] + nextTask.id);
        RequestType type = nextTask.type;
        Experiment experiment = null;
        boolean forceParse = nextTask.inQaMode;
        Set<Long> conditionsRequested = nextTask.enrollmentIds;
        Set<Long> actionsRequested = nextTask.conditionIds;

        switch (RequestTypeSwitch.ordinalMap[nextTask.type.ordinal()]) {
            case 1:
                Context2 context2 = new Context2(deviceId, nextTask.appVersion, nextTask.resultsVersion, GeneralUtils.getLabel(), nextTask.experiment, nextTask.enrollmentIds, nextTask.conditionIds, environment.getContext().getWallTime(), nextTask.inQaMode);
                resultCache.get().setContext(context2, false);
                if (!resultCache.get().isOverridden()) {
                    type = RequestType.UPDATE;
                    experiment = nextTask.experiment;
                } else {
                    ApptimizeLog.logLocalDebug(logTag, strings[16]);
                    return bestEffortTask;
                }
                break;
            case 2:
                resultCache.get().setOverridden(true);
                ApptimizeLog.logDebug(logTag, strings[13]);
                type = RequestType.UPDATE;
                experiment = nextTask.experiment;
                break;
            case 3:
                resultCache.get().setOverridden(false);
                Context2 incomeCtx = resultCache.get().getContext();
                type = RequestType.UPDATE;
                experiment = incomeCtx != null ? (Experiment) incomeCtx.getValue() : null;
                forceParse = incomeCtx != null ? incomeCtx.isInQaMode().booleanValue() : false;
                conditionsRequested = incomeCtx != null ? incomeCtx.getEnrollmentIds() : conditionsRequested;
                actionsRequested = incomeCtx != null ? incomeCtx.getConditionIds() : actionsRequested;
                break;
            case 4:
            case 5:
            case 6:
                type = bestEffortTask.type == RequestType.UPDATE ? RequestType.UPDATE : nextTask.type;
                experiment = nextTask.experiment;
                break;
            default:
                break;
        }
        ApptimizeLog.logLocalDebug(logTag, strings[15] + type);

        return new SyncRequest(
                this,
                type,
                nextTask.id,
                experiment,
                forceParse,
                nextTask.appVersion != null && !nextTask.appVersion.isEmpty() ? nextTask.appVersion : bestEffortTask.appVersion,
                nextTask.resultsVersion,
                nextTask.forceJsonParse || bestEffortTask.forceJsonParse,
                nextTask.results != null ? nextTask.results : bestEffortTask.results,
                conditionsRequested,
                actionsRequested,
                nextTask.postData,
                nextTask.codeFuncResults,
                nextTask.eventName,
                nextTask.previousEventCounts);
    }

    /**
     * Processes a merged request and posts its result.
     */
    private void dispatch(SyncRequest task) {
        boolean strict = BaseConfig.strictMode;
        ApptimizeLog.logLocalDebug(logTag, strings[2] + task.id);

        SyncOutcome outcome = null;
        switch (RequestTypeSwitch.ordinalMap[task.type.ordinal()]) {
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
            ExperimentState lastTasked = lastSnapshot.getAndSet(outcome.state);
            postResult(
                    task.id,
                    outcome.config,
                    resultCache.get().isOverridden(),
                    outcome.state == lastTasked ? null : outcome.state,
                    task.previousEventCounts);
            ApptimizeLog.logVerbose(logTag, strings[1] + lastSnapshot.get().getSummary());
            // Done with processing
            ApptimizeLog.logInfo(logTag, strings[3]);
            if (!strict) {
                return;
            }
        }
        postResult(
                task.id,
                null,
                resultCache.get().isOverridden(),
                null,
                task.previousEventCounts);
    }

    private SyncOutcome buildSnapshot(SyncRequest task) {
        if (task.experiment == null) {
            ApptimizeLog.logWarning(logTag, strings[5]);
            return null;
        }
        
        ResultCache2 cachedResultsLock = resultCache.get();
        Experiment experiment = task.experiment;

        Context2 ctx = new Context2(deviceId, task.appVersion, task.resultsVersion, GeneralUtils.getLabel(), experiment, task.enrollmentIds, task.conditionIds, environment.getContext().getWallTime(), task.inQaMode);
        int priority = experiment.getPriority();
        
        // Use the cached experiment when it has a higher priority, or the same priority and versions
        Context2 incomeCtx = cachedResultsLock.getContext();
        if (!(task.forceJsonParse || incomeCtx == null || incomeCtx.getValue() == null) && (priority < incomeCtx.getValue().getPriority() || priority == incomeCtx.getValue().getPriority() && DeviceInfo.objectsEqual(ctx.getAppVersion(), incomeCtx.getAppVersion()) && DeviceInfo.objectsEqual(ctx.getResultsVersion(), incomeCtx.getResultsVersion()))) {
            ApptimizeLog.logLocalDebug(logTag, strings[6]);
            experiment = (Experiment) incomeCtx.getValue();
            if (BaseConfig.strictMode) {
                ApptimizeLog.logLocalDebug(logTag, strings[4]);
                cachedResultsLock.setContext(ctx);
            }
        } else {
            ApptimizeLog.logLocalDebug(logTag, strings[4]);
            cachedResultsLock.setContext(ctx);
        }

        if (!runHandlers(HttpRequest.FRESH, task.experiment, task.codeFuncResults)) {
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
        ResultCache2 cachedResultsLock = resultCache.get();
        Context2 ctx = cachedResultsLock.getContext();
        if (ctx == null) {
            ApptimizeLog.logLocalInfo(logTag, strings[9]);
            return null;
        }
        Value value = ctx.getValue();

        if (!(value instanceof Experiment)) {
            ApptimizeLog.logLocalInfo(logTag, strings[10]);
            return null;
        }

        if (!runHandlers(HttpRequest.CACHED, value, task.codeFuncResults)) {
            ApptimizeLog.logWarning(logTag, strings[12]);
            return null;
        }

        ApptimizeLog.logWarning(logTag, strings[11]);

        Context2 incomeCtx = cachedResultsLock.getContext();
        if (incomeCtx == null || incomeCtx.getValue() == null || incomeCtx.getValue().getPriority() > value.getPriority()) {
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

    private SyncOutcome createOutcome(Experiment experiment, ConfigSnapshot2 originalResults, Context2 ctx, Set<Long> conditionsRequested, boolean forceDeprecated, EvalContext codeFuncResults, String eventName) {
        boolean strict = BaseConfig.strictMode;
        List<Experiment2> matchingTests = new ArrayList<>(originalResults.getItems());
        Map<Long, Experiment2> testById = originalResults.getEntriesById();
        codeFuncResults = codeFuncResults.withPriority(experiment.getPriority());
        storage.update(experiment.getKey(), codeFuncResults);
        EvalContext ctx2 = codeFuncResults.withState(storage.getState());
        ctx2 = ctx2.withStorage(persistence.getStoredValues());
        Map<String, ExperimentValue> testVariantNames = new HashMap<>();
        Map<String, ExperimentValue> testByVariantName = new HashMap<>();
        Map<String, Long> experimentIdsByVariantNames = new HashMap<>();
        Map<Long, Experiment2> experimentByTestId = new HashMap<>();
        Set<Long> visitorsRequestedAndDoNotConflict = new HashSet<>();
        Set<String> recordedEnrollments = new HashSet<>();
        List<PathEntry> trueConditionList = new ArrayList<>();
        ConfigBuilder configBuilder = ConfigBuilder.createDefault();
        
        boolean canThisVisitorEnroll = allMatch(experiment.getPrerequisites(), ctx2);
        if (conditionsRequested.isEmpty() || forceDeprecated) {
        
            wireVisitors(
                    experiment,
                    testByVariantName,
                    experimentIdsByVariantNames,
                    trueConditionList,
                    ctx2,
                    environment);
        }
        Set<String> jsonResultKeys = collectKeys(experiment, conditionsRequested, ctx2);
        wireEvaluators(experiment, testById,
                experimentByTestId,
                testVariantNames,
                visitorsRequestedAndDoNotConflict,
                experimentIdsByVariantNames,
                trueConditionList,
                configBuilder,
                conditionsRequested,
                ctx2,
                appKey,
                eventName,
                environment);
        // Add the conditions whose triggers match, or whose prerequisites match when the visitor may enroll.
        for (ConditionTrigger cp : experiment.getConditionTriggers()) {
            if (anyMatch(cp.getTriggers(), ctx2) || allMatch(cp.getPrerequisites(), ctx2) && canThisVisitorEnroll) {
                trueConditionList.add(cp.getCondition());
            }
            if (strict) {
                break;
            }
        }
        // Keep the original tests that were not evaluated again.
        for (Map.Entry<Long, Experiment2> entry : testById.entrySet()) {
            if (!experimentByTestId.containsKey(entry.getKey())) {
                matchingTests.add(entry.getValue());
            }
            if (strict) {
                break;
            }
        }
        
        reporter.report(configBuilder.build());
        ConfigSnapshot2 newConfig = new ConfigSnapshot2(experimentByTestId, matchingTests, -1L);
        ExperimentState newState = new ExperimentState(
                ctx,
                testVariantNames,
                testByVariantName,
                experimentIdsByVariantNames,
                visitorsRequestedAndDoNotConflict,
                conditionsRequested,
                jsonResultKeys,
                trueConditionList,
                eventName,
                resultCache.get().isOverridden(),
                experiment.getPriority());
        return new SyncOutcome(this, newConfig, newState);
    }

    private static Set<String> collectKeys(Experiment experiment, Set<Long> condition, EvalContext ctx2) {
        KeyCollector keyCollector = new KeyCollector();
        IdFilter etePartial = new IdFilter(condition);
        keyCollector.setCachedConditionConstants(etePartial);
        ValueDeriver valueDeriver = new ValueDeriver(ctx2);
        keyCollector.setValueDeriver(valueDeriver);
        ExperimentVisitor visitor = new KeyCollectingVisitor(keyCollector);
        visitor.add(etePartial);
        visitor.add(valueDeriver);
        experiment.accept(visitor);
        return keyCollector.getKeys();
    }

    private static boolean anyMatch(List<Condition> c, EvalContext ctx) {
        boolean strict = BaseConfig.strictMode;
        for (Condition cc : c) {
            Boolean compared = cc.evaluate(ctx);
            if (compared != null && compared.booleanValue()) {
                return true;
            }
            if (strict) {
                break;
            }
        }
        return false;
    }
    private static boolean allMatch(List<Condition> c, EvalContext ctx) {
        boolean strict = BaseConfig.strictMode;
        if (c == null){
            //no prereqs
            return true;
        }
        for (Condition cc : c) {
            Boolean compared = cc.evaluate(ctx);
            if (compared == null || !compared.booleanValue()) return false;
            if (strict) {
                break;
            }
        }
        return true;
    }
    private boolean runHandlers(HttpRequest type, Value value, EvalContext ctxValue) {
        boolean res = true;
        boolean mergeable = BaseConfig.strictMode;
        CountDownLatch latch = new CountDownLatch(handlers.size());
        AtomicBoolean semaphore = new AtomicBoolean(true);
        for (ResponseHandler handler : handlers) {
            handler.onResponse(type, value, ctxValue, new CountdownCallback(this, latch, semaphore));
            if (mergeable) break;
        }
        // Wait until every handler has called back
        while (latch.getCount() > 0L) {
            try {
                latch.await();
                continue;
            }
            catch (InterruptedException ignored) {
                if (!mergeable) continue;
            }
            break;
        }
        res = semaphore.get();
        return res;
    }

    private static void wireEvaluators(
            Experiment experiment,
            Map<Long, Experiment2> testById,
            Map<Long, Experiment2> transientCachedTests,
            Map<String, ExperimentValue> chainedFuncs,
            Set<Long> hasRoot,
            Map<String, Long> chainedCharges,
            List<PathEntry> duration,
            ConfigBuilder configBuilder,
            Set<Long> objectsOfInterest,
            EvalContext ctx2,
            String appKey,
            String eventName,
            TaskRunner environment) {

        ConstraintEvaluator convert = new ConstraintEvaluator(null);

        ExperimentResultCollector experimentCollector = new ExperimentResultCollector(testById, transientCachedTests, hasRoot, chainedFuncs, chainedCharges, duration, environment);
        ConditionalEventHandler eventCollector = new ConditionalEventHandler(configBuilder);

        ChainedEvaluator tcr = new ChainedEvaluator(convert, new ChainedEvaluator(experimentCollector,
                eventCollector));

        ValueDeriver valueDeriver = new ValueDeriver(ctx2);
        ValueRecorder values = new ValueRecorder();
        EventCaptureFilter etfEtom = new EventCaptureFilter();
        IdFilter ete = new IdFilter(objectsOfInterest);


        EventBroadcaster ete2et = new EventBroadcaster();
        EvaluationPipeline eto = new EvaluationPipeline(appKey, eventName, tcr);

        eto.add(valueDeriver);
        eto.add(ete);
        eto.add(values);
        eto.add(etfEtom);
        eto.add(ete2et);

        etfEtom.setOwner(values);
        etfEtom.setPreviousTransformer(valueDeriver);
        etfEtom.setNextTransformer(ete);
        values.setOwner(eto);

        convert.setOwner(valueDeriver);
        convert.setPreviousTransformer(ete);
        convert.setNextTransformer(etfEtom);
        eventCollector.setTransformer(etfEtom);
        experimentCollector.setBroadcaster(ete2et);
        experimentCollector.setTransformer(etfEtom);

        experiment.accept(eto);
    }

    private static void wireVisitors(Experiment experiment, Map<String, ExperimentValue> chainedFuncs, Map<String, Long> chainedCharges, List<PathEntry> cachedJson, EvalContext ctx, TaskRunner environment) {
        VisitorCollector cf = new VisitorCollector(chainedFuncs,
                chainedCharges,
                cachedJson,
                environment);
        ResultBuilder builder = new ResultBuilder();
        cf.setBuilder(builder);
        ValueDeriver valueDeriver = new ValueDeriver(ctx);
        cf.setValueDeriver(valueDeriver);
        experiment.accept(new VisitorPipeline(cf).add(valueDeriver).add(builder));
    }

    private void postResult(final int requestId, final ConfigSnapshot2 results, final boolean hasSuccessfulCodeFuncs, final ExperimentState state, final Map<Integer, Integer>previousEventCounts) {
        ApptimizeLog.logLocalDebug(logTag, strings[8] + requestId);
        TaskExecutor.execute(logTag, new ProcessedResultsNotifier(this, requestId, results, state, previousEventCounts));
    }
    private static final String strings[];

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
        logTag = EventProcessor.class.getSimpleName();
    }
}
