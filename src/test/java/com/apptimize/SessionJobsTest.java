/*
 * Drives a started SDK session through its public calls under Robolectric. Each test clears the
 * SDK's static state and runs setup, then load hands a hand-built metadata tree to the session's
 * engine. settle lets the single-thread executor and the main looper drain before the test checks
 * reads, listener callbacks and stored events. engine() reads the session that setup creates, so
 * load only works after start. Two tests instead build a MetadataEvaluator or a CachedState
 * directly, to check the stale-state and enrollment rules without loading metadata.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs of a started session, through the public calls as an app makes them. The metadata's JSON keys are hidden
 * strings (empty here), so the tree is built with the nodes' constructors and handed to the engine as a finished
 * sync does (ResponseParseTask: ExperimentEngine.recordEventSimple).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * Runs before every test, so each one starts from a fresh setup over a new Device.
     */
    @Before
    public void start() throws Exception {
        start(new Device());
    }

    /** Sets the SDK up from scratch for the app. */
    static void start(Context app) throws Exception {
        // The four static fields are set to null before setup, so objects left by an earlier test
        // in the same JVM are not handed to this one.
        Apptimize.sdkContext = null;
        Apptimize.stateCache = null;
        Apptimize.networkMonitor = null;
        Apptimize.session = null;
        Apptimize.setup(app, "key", new ApptimizeOptions());
        // Waits at most five seconds and ignores the await result, so a slow initialization shows
        // up later as a failed assertion, not here.
        Apptimize.initLatch.await(5, TimeUnit.SECONDS);
    }

    /** The test app (DeviceApp) over Robolectric's application. */
    static class Device extends DeviceApp {
        Device() {
            super(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Matches only the parameter count, not the types, and takes the first declared constructor
     * that fits; if none has that count it throws AssertionError naming the class.
     */
    @SuppressWarnings("unchecked")
    static <T> T make(Class<T> type, Object... args) throws Exception {
        for (Constructor<?> ctor : type.getDeclaredConstructors()) {
            if (ctor.getParameterTypes().length == args.length) {
                // Needed because the node constructors need not be public.
                ctor.setAccessible(true);
                return (T) ctor.newInstance(args);
            }
        }
        throw new AssertionError(type.getName());
    }

    static TestVariant variant(long id, long testId, VariantItem... items) throws Exception {
        // The ids and names follow from the numbers: variant(11, 1) gets id 11, test id 1, test
        // name "test1", name "variant11" and key "key11", and the items become its contents.
        return make(TestVariant.class, id, testId, "test" + testId, null, id, "variant" + id, 1, null, "key" + id,
                null, null, Arrays.asList(items));
    }

    static VariantSpec gate(TestVariant variant) throws Exception {
        // Wraps one variant in a single-entry VariantSpec, the form the config and the arm both
        // take for their variants.
        return make(VariantSpec.class, Collections.singletonList(variant));
    }

    /** A root variant (id 11, test 1) and a bucket arm (id 21, test 2) for users whose attribute plan is "pro". */
    static ExperimentConfig tree() throws Exception {
        // The root variant defines the code block ":checkout" running "variantB", plus count = 7
        // as int, ratio = 0.5 as double and title = "Hi" as string; the tests read these through
        // getInteger and getString.
        TestVariant root = variant(11, 1, new TestDefinition(":checkout", "variantB", false, null, null),
                new ExperimentValue("int:count", "int", 7, false), new ExperimentValue("int:ratio", "double", 0.5, false),
                new ExperimentValue("string:title", "string", "Hi", false));
        // The arm only applies when the user attribute plan equals "pro", which is why tier reads
        // 0 until setUserAttribute sets it.
        Condition proPlan = make(Condition.class, ValueType.VALUE, new ConstantSource("plan"), Operator.EQUALS, "pro", null);
        FilterSet conditions = make(FilterSet.class, Collections.singletonList(proPlan), Collections.<Condition>emptyList());
        TargetedExperiment arm = make(TargetedExperiment.class, Targeting.empty(), conditions, RuleSet.DEFAULT,
                Collections.<Trigger>emptyList(), Collections.singletonList(gate(variant(21, 2,
                        new ExperimentValue("int:tier", "int", 2, false)))),
                new ConfigValues(null, null, null, null, null, null, null, null, null, null, Collections.<String>emptyList()));
        // A bucket with no rules of its own, holding the single targeted arm with variant 21 of
        // test 2.
        Bucket bucket = make(Bucket.class, Collections.<Rule>emptyList(), FilterSet.EMPTY, RuleSet.DEFAULT,
                Collections.singletonList(arm));
        // The config carries the bucket and the root gate. The reevaluation test below builds a
        // second one that differs in the third argument (2 instead of 1) and has no buckets or
        // variants.
        return make(ExperimentConfig.class, 4, "config", 1, Collections.<String>emptyList(),
                Collections.singletonList("k"), FilterSet.EMPTY, RuleSet.DEFAULT, Collections.<Trigger>emptyList(),
                Collections.singletonList(bucket), Collections.<ServiceSpec>emptyList(),
                Collections.singletonList(gate(root)));
    }

    static ExperimentEngine engine() {
        // Valid only after start, since the session is null until setup creates it.
        return Apptimize.session.getStore();
    }

    /** Lets the engine's background steps and the main-thread callbacks run. */
    static void settle() throws Exception {
        // Each round submits a no-op to ExecutorHolder.singleThread, waits up to five seconds for
        // it, then runs the main looper's pending messages. Three rounds leave room for work that
        // one side posts to the other to finish.
        for (int i = 0; i < 3; i++) {
            ExecutorHolder.singleThread.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The metadata as a finished sync hands it on. */
    static void load() throws Exception {
        // The two strings are passed as plain values. settle then lets the evaluation and its
        // callbacks finish before any read.
        engine().processMetadata(tree(), "urls", "etag");
        settle();
    }

    /**
     * Records which method runTest calls, in call order, so one instance can serve several runs.
     */
    public static class Checkout extends ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void variantB() {
            ran.add("variantB");
        }
    }

    @Test
    public void aCodeBlockTestRunsTheEnrolledVariantsMethod() throws Exception {
        load();
        Checkout test = new Checkout();
        // "checkout" matches the ":checkout" definition in the enrolled variant, so variantB runs.
        // "unknown" matches no definition, so baseline runs, giving the two-entry list below.
        Apptimize.runTest("checkout", test);
        Apptimize.runTest("unknown", test);
        assertEquals(Arrays.asList("variantB", "baseline"), test.ran);
    }

    @Test
    public void dynamicVariablesReadTheVariantsValue() throws Exception {
        load();
        // 7 comes from the root variant 11, not from the default 1.
        assertEquals(7, Apptimize.getInteger("count", 1));
        assertEquals("Hi", Apptimize.getString("title", "default"));
        // unknown, and set with another type: the default
        assertEquals(1, Apptimize.getInteger("missing", 1));
        assertEquals(3, Apptimize.getInteger("ratio", 3));
    }

    @Test
    public void testInfoAndVariantDetailsListTheEnrolledVariant() throws Exception {
        load();
        Map<String, ApptimizeTestInfo> info = Apptimize.getTestInfo();
        // Only test1 appears: the arm's test 2 is not enrolled while plan is unset.
        assertEquals(Collections.singleton("test1"), info.keySet());
        assertEquals("variant11", info.get("test1").getEnrolledVariantName());
        Map<Long, Map<String, Object>> details = Apptimize.getVariantDetails();
        // The details map is keyed by variant id, here 11.
        assertTrue(details.containsKey(11L));
    }

    @Test
    public void trackedEventsReachTheEventDatabase() throws Exception {
        load();
        Apptimize.track("purchase");
        // the tracking task waits in the runner's queue for the next call
        Apptimize.getTestInfo();
        settle();
        final EventLog log = engine().eventLogger;
        // The flush runs on the log's own executor and is waited for, so the buffered events are
        // written before getStoredEvents reads them back.
        log.executor.submit(new Runnable() {
            @Override
            public void run() {
                log.eventBuffer.flush();
            }
        }).get(5, TimeUnit.SECONDS);
        List<String> names = new ArrayList<>();
        for (JSONObject row : log.getStoredEvents()) {
            names.add(row.optString("name"));
        }
        // The message shows the names found, should "purchase" be missing.
        assertTrue(names.toString(), names.contains("purchase"));
    }

    @Test
    public void aUserAttributeChangesTheTargetedVariant() throws Exception {
        load();
        // 0 is the default, because the arm's plan condition fails with no attribute set.
        assertEquals(0, Apptimize.getInteger("tier", 0));
        // Setting plan to "pro" and settling lets the reevaluation enroll the arm's variant 21,
        // whose tier of 2 is then read.
        Apptimize.setUserAttribute("plan", "pro");
        settle();
        assertEquals("pro", Apptimize.getUserAttributes().get("plan"));
        assertEquals(2, Apptimize.getInteger("tier", 0));
    }

    @Test
    public void aCachedReevaluationOvertakenByHigherPriorityMetadataPostsNoStaleState() throws Exception {
        // The cache starts out holding tree(); the reevaluation begins from that context.
        final EvaluatedContextHolder cache = new EvaluatedContextHolder();
        cache.setContext(new EvaluatedContext("device", null, null, null, tree(), null, null, 0L, false));
        // Holds no buckets and no variants, so any state built from it could not contain variant
        // 11.
        final ExperimentConfig newer = make(ExperimentConfig.class, 4, "config", 2, Collections.<String>emptyList(),
                Collections.singletonList("k"), FilterSet.EMPTY, RuleSet.DEFAULT, Collections.<Trigger>emptyList(),
                Collections.<Bucket>emptyList(), Collections.<ServiceSpec>emptyList(), Collections.<VariantSpec>emptyList());
        // while the handlers run, metadata of a higher priority arrives and takes the cache
        ResponseHandler arrival = new ResponseHandler() {
            @Override
            public void onResponse(MetadataSource type, Value value, EvalContext ctx, Callback callback) {
                // Swaps the cache to the newer config while the evaluation is still running, then
                // calls onDone so the evaluation goes on.
                cache.setContext(new EvaluatedContext("device", null, null, null, newer, null, null, 0L, false));
                callback.onDone();
            }
        };
        // Both stubs give empty maps, so neither stats nor feature flags affect the evaluation.
        StatsSource stats = new StatsSource() {
            @Override
            public Map<String, Set<String>> getStats() {
                return Collections.emptyMap();
            }
        };
        FeatureFlags flags = new FeatureFlags() {
            @Override
            public void track(String trackingInfo, EvalContext ctx) {
            }

            @Override
            public Map<String, Boolean> getState() {
                return Collections.emptyMap();
            }

            @Override
            public Map<String, Boolean> getFlags() {
                return Collections.emptyMap();
            }
        };
        // Its only response handler is the one that swaps the cache, and the activation handler
        // does nothing.
        MetadataEvaluator processor = new MetadataEvaluator(Apptimize.sdkContext, cache, Collections.singletonList(arrival),
                new ActivationHandler() {
                    @Override
                    public void handle(ConfigValues settings) {
                    }
                }, new StateHolder(flags), "key", "device", new StorageProvider(stats));
        final List<CachedState> posted = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        // Records every state posted and releases the latch on the first update.
        processor.addListener(new DataUpdateListener() {
            @Override
            public void onUpdate(int changeSet, ResultsSnapshot config, CachedState newState, Map<Integer, Integer> versions) {
                posted.add(newState);
                done.countDown();
            }
        });
        // The test expects exactly one update, and its state is null: the evaluation started from
        // tree(), but by the time the cache was swapped, no state from the old tree is handed on.
        processor.enqueue(RequestType.REEVALUATE, 1, null, false, null, null, false, new ResultsSnapshot(),
                Collections.<Long>emptySet(), Collections.<Long>emptySet(), false, engine().buildEvalContext(), null, null);
        // Bounds the wait at five seconds, so a missing update fails the assertion here instead of
        // hanging.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.<CachedState>singletonList(null), posted);
    }

    /** Writes each enrollment change it is told of to the list. */
    static Apptimize.OnTestEnrollmentChangedListener enrollments(final List<String> told) {
        // Entries read like "enrolled test1" or "unenrolled test1 CUSTOMER_USER_ID_CHANGED", which
        // the assertions compare as strings.
        return new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo testInfo) {
                told.add("enrolled " + testInfo.getTestName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                told.add("unenrolled " + testInfo.getTestName() + " " + reason);
            }
        };
    }

    @Test
    public void aVariantStillEnrolledUnderItsEnrolledGroupIsNotReportedUnenrolled() throws Exception {
        ExperimentValue count = new ExperimentValue("int:count", "int", 7, false);
        // Unlike variant(...), this variant gets "group" in the tenth argument; it is the variant
        // the state lists as enrolled.
        TestVariant winner = make(TestVariant.class, 11L, 1L, "test1", null, 11L, "variant11", 1, null, "key11",
                "group", null, Collections.<VariantItem>singletonList(count));
        ExperimentConfig config = make(ExperimentConfig.class, 4, "config", 1, Collections.<String>emptyList(),
                Collections.singletonList("k"), FilterSet.EMPTY, RuleSet.DEFAULT, Collections.<Trigger>emptyList(),
                Collections.<Bucket>emptyList(), Collections.<ServiceSpec>emptyList(),
                Collections.singletonList(gate(winner)));
        // The state names 11 as enrolled and holds count as its value, with empty maps for
        // everything else.
        CachedState state = new CachedState(new ConfigTree(null, null, null, 0L, config, null, null, false),
                Collections.<String, ExperimentValue>emptyMap(), Collections.singletonMap("int:count", count),
                Collections.<String, Long>emptyMap(), Collections.singleton(11L), Collections.<String>emptySet(),
                Collections.<PathEntry>emptyList());
        final List<String> told = new ArrayList<>();
        // The old and the new state are the same object, so the test expects no enrolled and no
        // unenrolled calls, and the list stays empty.
        CachedState.notifyChanges(state, state, new UnenrollmentListener() {
            @Override
            public void onEnrolled(TestVariant experiment) {
                told.add("enrolled " + experiment.getId());
            }

            @Override
            public void onUnenrolledWithReason(TestVariant experiment, Apptimize.UnenrollmentReason reason) {
                told.add("unenrolled " + experiment.getId() + " " + reason);
            }
        });
        assertEquals(Collections.<String>emptyList(), told);
    }

    @Test
    public void theListenersAreToldOfEnrollmentTestRunsAndTheCustomerIdChange() throws Exception {
        final List<String> told = new ArrayList<>();
        // Both listeners are set before load, so the enrollment that loading causes is reported
        // too.
        Apptimize.setOnTestEnrollmentChangedListener(enrollments(told));
        Apptimize.setOnTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun) {
                told.add("ran " + testInfo.getTestName() + " " + firstRun);
            }
        });
        load();
        Apptimize.runTest("checkout", new Checkout());
        settle();
        // Loading reports the enrollment in test1 first; the first runTest then reports a run with
        // firstRun true.
        assertEquals(Arrays.asList("enrolled test1", "ran test1 true"), told);

        // a new customer user id re-targets: the old user's enrollments end with that reason
        Apptimize.setCustomerUserId("customer-2");
        settle();
        assertEquals("customer-2", Apptimize.getCustomerUserId());
        // Only the third entry is checked, so any later calls do not affect the test.
        assertEquals("unenrolled test1 CUSTOMER_USER_ID_CHANGED", told.get(2));
    }
}
