/*
 * Calls SnapshotManager's static steps by reflection over a tree built from the nodes'
 * constructors. It checks which variants are enrolled, which values and variant ids are recorded,
 * and which hosts the targeted arms add to the settings. Tests set plan in the user map before
 * calling, since context() reads it. enroll fills the shared matched, values, enrolled, variantIds
 * and settings fields, which the assertions then read.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SnapshotManager's processing of a metadata tree: which variants the user is enrolled in, what they set, and which
 * settings the targeted experiments hand on. The metadata's JSON keys are hidden strings (empty here), so the tree is
 * built with the nodes' own constructors, as their fromJson does; the steps are SnapshotManager's own wiring.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotPipelineTest {

    /**
     * The attributes the plan conditions read, through the EvalContext that context() builds.
     */
    private final Map<String, Object> user = new HashMap<>();

    /**
     * Reports no keys and no values, so only the user map decides the conditions.
     */
    private final AttributeStore store = new AttributeStore() {
        public Map<String, Object> getAttributes() { return Collections.emptyMap(); }
        public Object getValue(String key) { return null; }
        public boolean hasKey(String key) { return false; }
        public boolean isSet(String key) { return false; }
    };

    private EvalContext context() {
        // Built anew on each call, so it sees the user map as it is at that moment.
        return new EvalContext(store, user, Collections.<String, Object>emptyMap(), Collections.<String, Boolean>emptyMap(),
                Collections.<Map<String, Object>>emptyList(), Collections.<String, Set<String>>emptyMap(), null, 1);
    }

    @SuppressWarnings("unchecked")
    private static <T> T make(Class<T> type, Object... args) throws Exception {
        for (Constructor<?> ctor : type.getDeclaredConstructors()) {
            if (ctor.getParameterTypes().length == args.length) {
                ctor.setAccessible(true);
                return (T) ctor.newInstance(args);
            }
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Matches by name and parameter count and invokes with a null receiver, so only static methods
     * can be called this way.
     */
    private static Object call(String name, Object... args) throws Exception {
        for (Method method : SnapshotManager.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new AssertionError(name);
    }

    private static Condition planIs(String plan) throws Exception {
        // True only when the user's plan attribute equals the given string.
        return make(Condition.class, ValueType.VALUE, new ConstantSource("plan"), Operator.EQUALS, plan, null);
    }

    private static List<Condition> rules(Condition... conditions) {
        return Arrays.asList(conditions);
    }

    private static FilterSet conditions(Condition... conditions) throws Exception {
        // The conditions go in the first list, and the second list is left empty; activations
        // builds a RuleSet the same way.
        return make(FilterSet.class, rules(conditions), Collections.<Condition>emptyList());
    }

    private static RuleSet activations(Condition... conditions) throws Exception {
        return make(RuleSet.class, rules(conditions), Collections.<Condition>emptyList());
    }

    private static TestVariant variant(long id, long testId, String valueName) throws Exception {
        List<VariantItem> items = new ArrayList<>();
        // The variant sets one int value, named valueName, to its own id: variant(11, 1, "int:a")
        // sets int:a to 11. This lets a value name point back to its variant.
        items.add(new ExperimentValue(valueName, "int", (int) id, false));
        return make(TestVariant.class, id, testId, "test" + testId, null, id, "variant" + id, 1, null, "key" + id,
                null, null, items);
    }

    private static VariantSpec gate(TestVariant... variants) throws Exception {
        return make(VariantSpec.class, Arrays.asList(variants));
    }

    private static TargetedExperiment arm(FilterSet conditions, RuleSet activations, String host, TestVariant variant)
            throws Exception {
        // Only the hosts list is filled, so settings.build().hosts shows whose settings were
        // handed on.
        ConfigValues settings = new ConfigValues(null, null, null, null, null, null, null, null, null, null,
                Collections.singletonList(host));
        return make(TargetedExperiment.class, Targeting.empty(), conditions, activations,
                Collections.<Trigger>emptyList(), Collections.singletonList(gate(variant)), settings);
    }

    /**
     * A root whose own rules are given; a bucket (no hash rules) with arms A (its condition holds), B (its condition
     * fails) and C (its condition fails, its activate condition holds); two root variants of one experiment.
     */
    private static ExperimentConfig tree(FilterSet rootConditions) throws Exception {
        TargetedExperiment a = arm(conditions(planIs("pro")), RuleSet.DEFAULT, "a", variant(11, 1, "int:a"));
        TargetedExperiment b = arm(conditions(planIs("free")), RuleSet.DEFAULT, "b", variant(21, 2, "int:b"));
        TargetedExperiment c = arm(conditions(planIs("free")), activations(planIs("pro")), "c", variant(31, 3, "int:c"));
        Bucket bucket = make(Bucket.class, Collections.<Rule>emptyList(), FilterSet.EMPTY, RuleSet.DEFAULT,
                Arrays.asList(a, b, c));
        // The root gate holds variants 41 and 42 of the same test 4, so at most one of them can be
        // enrolled.
        return make(ExperimentConfig.class, 4, "config", 1, Collections.<String>emptyList(),
                Collections.singletonList("k"), rootConditions, RuleSet.DEFAULT, Collections.<Trigger>emptyList(),
                Collections.singletonList(bucket), Collections.<ServiceSpec>emptyList(),
                Collections.singletonList(gate(variant(41, 4, "int:d"), variant(42, 4, "int:e"))));
    }

    /**
     * Filled by buildPipeline through enroll and read by the assertions.
     */
    private final Map<Long, VariantResults> matched = new HashMap<>();
    private final Map<String, ExperimentValue> values = new HashMap<>();
    private final Set<Long> enrolled = new HashSet<>();
    private final Map<String, Long> variantIds = new HashMap<>();
    /**
     * Not final: the second half of a test swaps in fresh settings before enrolling again.
     */
    private ConfigBuilder settings = ConfigBuilder.createDefault();

    private void enroll(ExperimentConfig config, Set<Long> disabledIds) throws Exception {
        // The first map is new on every call; the shared fields collect the results.
        call("buildPipeline", config, new HashMap<Long, VariantResults>(), matched, values, enrolled, variantIds,
                new ArrayList<PathEntry>(), settings, disabledIds, context(), "app", null, null);
    }

    @Test
    public void enrollsOneVariantPerExperimentOfTheRuleNodesThatApply() throws Exception {
        user.put("plan", "pro");
        enroll(tree(FilterSet.EMPTY), Collections.<Long>emptySet());

        // With plan "pro": A's condition holds (11), C's condition fails but its activation holds
        // (31), B fails, and the root gives its first variant, 41, so the set is 11, 31 and 41.
        assertEquals(new HashSet<>(Arrays.asList(11L, 31L, 41L)), enrolled);
        assertEquals(enrolled, matched.keySet());
        assertEquals(new HashSet<>(Arrays.asList("int:a", "int:c", "int:d")), values.keySet());
        assertEquals(Long.valueOf(31), variantIds.get("int:c"));
        // Only arm C's host reaches the settings, though arm A is enrolled as well.
        assertEquals(Arrays.asList("c"), settings.build().hosts);
    }

    @Test
    public void forcedVariantsAndRootRulesKeepVariantsOut() throws Exception {
        user.put("plan", "pro");
        enroll(tree(FilterSet.EMPTY), new HashSet<>(Arrays.asList(42L)));
        // only 42 is forced: it is given over 41, arm A is held out; arm C is activated, which overrides that
        assertEquals(new HashSet<>(Arrays.asList(31L, 42L)), enrolled);

        // enrolled and settings are reset for the second run; matched, values and variantIds are
        // kept but not checked again.
        enrolled.clear();
        settings = ConfigBuilder.createDefault();
        // The root now needs plan "free", which fails for a "pro" user, so nothing under the root
        // is enrolled and no hosts are added.
        enroll(tree(conditions(planIs("free"))), Collections.<Long>emptySet());
        assertTrue(enrolled.isEmpty());
        assertTrue(settings.build().hosts.isEmpty());
    }

    @Test
    public void stateCollectorRecordsTheVariantsAndValuesOfTheWalk() throws Exception {
        Map<Long, VariantResults> results = new HashMap<>();
        Set<Long> changed = new HashSet<>();
        // The collector writes into results, changed, values and variantIds. The holder is set and
        // accepts the variant before the collector does.
        StateCollector collector = new StateCollector(new HashMap<Long, VariantResults>(), results, changed, values,
                variantIds, new ArrayList<PathEntry>(), null);
        DefaultFilter holder = new DefaultFilter();
        collector.setHolder(holder);
        collector.setGateFilter(new EventCaptureFilter());
        TestVariant variant = variant(11, 1, "int:a");
        holder.accept(variant);
        collector.accept(variant);
        // The value comes after its variant, so variantIds maps int:a to 11.
        collector.accept(new ExperimentValue("int:a", "int", 11, false));

        assertEquals(Collections.singleton(11L), results.keySet());
        assertEquals(Collections.singleton(11L), changed);
        assertEquals(Long.valueOf(11), variantIds.get("int:a"));
    }

    @Test
    public void recordsTheValuesOfEveryVariantWhoseRulesHold() throws Exception {
        user.put("plan", "free");
        Map<String, ExperimentValue> byVariant = new HashMap<>();
        // Unlike buildPipeline, buildExperiments records values without choosing one variant per
        // experiment, so 41's d and 42's e both appear.
        call("buildExperiments", tree(FilterSet.EMPTY), byVariant, variantIds, new ArrayList<PathEntry>(), context(),
                null);

        // arm A's condition fails and A is not activated; B's and C's hold; the root's variants all count
        assertEquals(new HashSet<>(Arrays.asList("int:b", "int:c", "int:d", "int:e")), byVariant.keySet());
        // int:b maps to 21, the variant of arm B that set it.
        assertEquals(Long.valueOf(21), variantIds.get("int:b"));
    }
}
