/*
 * Tests how Condition evaluates targeting rules to TRUE, FALSE or null (unknown) against
 * attributes the test puts in two maps: user, handed to each EvalContext, and system, which backs
 * the AttributeStore. Each test fills those maps first, then builds a rule through the reflective
 * rule helper and evaluates it against a fresh context from context(). JUnit makes a new instance
 * for every test method, so both maps start empty each time. The compound test nests rules made by
 * fixed, whose results depend on the attribute "one", so it must put that attribute before
 * building them.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Targeting rules (Condition) evaluated on attributes the test sets. The rule's JSON keys are hidden
 * strings (empty here), so the rules are built with Condition's own constructor, as fromJson does.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetingTest {

    /**
     * Attributes that ConstantSource rules read in these tests, such as "age" or "cart"; it is
     * passed to every EvalContext that context() builds.
     */
    private final Map<String, Object> user = new HashMap<>();
    /**
     * Backing map of the store below; ArgumentSource and LOOKUP rules are answered from it.
     */
    private final Map<String, Object> system = new HashMap<>();

    /**
     * hasKey and isSet differ on purpose: a key mapped to null counts as present for hasKey but
     * not set for isSet, which the lookup test relies on with "empty".
     */
    private final AttributeStore store = new AttributeStore() {
        public Map<String, Object> getAttributes() { return system; }
        public Object getValue(String key) { return system.get(key); }
        public boolean hasKey(String key) { return system.containsKey(key); }
        public boolean isSet(String key) { return system.get(key) != null; }
    };

    /**
     * Builds a new context on each call, so every evaluation sees what the test has put in user
     * and system so far. The flags map holds darkMode=true and beta=false for the boolean test;
     * the remaining collections are empty, the source is null and the version is 1.
     */
    private EvalContext context() {
        Map<String, Boolean> flags = new HashMap<>();
        flags.put("darkMode", true);
        flags.put("beta", false);
        return new EvalContext(store, user, Collections.<String, Object>emptyMap(), flags,
                Collections.<Map<String, Object>>emptyList(), Collections.<String, java.util.Set<String>>emptyMap(),
                null, 1);
    }

    /**
     * getDeclaredConstructor finds the five-argument constructor whatever its access, and
     * setAccessible(true) lets newInstance call it even if it is not public; the TaskRunner
     * argument is always null here.
     */
    private static Condition rule(ValueType type, DataProperty source, Operator op, Object value) throws Exception {
        Constructor<Condition> ctor = Condition.class.getDeclaredConstructor(
                ValueType.class, DataProperty.class, Operator.class, Object.class, TaskRunner.class);
        ctor.setAccessible(true);
        return ctor.newInstance(type, source, op, value, null);
    }

    /**
     * Shorthand for a VALUE rule that reads attr through ConstantSource and compares it with
     * expected; a null result means the rule could not be evaluated.
     */
    private Boolean value(String attr, Operator op, Object expected) throws Exception {
        return rule(ValueType.VALUE, new ConstantSource(attr), op, expected).evaluate(context());
    }

    /**
     * Gives a child rule with a chosen result, assuming user holds one=1: EQUALS 1 yields TRUE,
     * and EQUALS 2 yields FALSE.
     */
    private static Condition fixed(Boolean result) throws Exception {
        // a rule whose result is known: null for an attribute that is not set
        if (result == null) {
            return rule(ValueType.VALUE, new ConstantSource("unset"), Operator.EQUALS, 1);
        }
        return rule(ValueType.VALUE, new ConstantSource("one"), Operator.EQUALS, result ? 1 : 2);
    }

    /**
     * Children become the value of a COMPOUND rule with no source; calling it with no children
     * passes an empty list, as in compound(Operator.AND).
     */
    private Boolean compound(Operator op, Condition... children) throws Exception {
        return rule(ValueType.COMPOUND, null, op, Arrays.asList(children)).evaluate(context());
    }

    @Test
    public void numberOperatorsCompareWithTolerance() throws Exception {
        user.put("age", 30);
        // 30 and 30.000000001 differ by 1e-9, which lies inside the comparison tolerance, so
        // EQUALS holds even though the doubles are not identical.
        assertEquals(Boolean.TRUE, value("age", Operator.EQUALS, 30.000000001));
        assertEquals(Boolean.FALSE, value("age", Operator.NOT_EQUALS, 30));
        assertEquals(Boolean.TRUE, value("age", Operator.GREATER_THAN, 29.5));
        // Strict GREATER_THAN fails at the boundary 30, while GREATER_OR_EQUAL on the next line
        // holds.
        assertEquals(Boolean.FALSE, value("age", Operator.GREATER_THAN, 30));
        assertEquals(Boolean.TRUE, value("age", Operator.GREATER_OR_EQUAL, 30));
        assertEquals(Boolean.TRUE, value("age", Operator.LESS_THAN, 31));
        assertEquals(Boolean.TRUE, value("age", Operator.LESS_OR_EQUAL, 30));
        // a numeric string on either side is read as a number
        assertEquals(Boolean.TRUE, value("age", Operator.EQUALS, "30"));
        user.put("level", "7");
        // "level" is stored as the string "7", read as 7, and 7 < 8.
        assertEquals(Boolean.TRUE, value("level", Operator.LESS_THAN, 8));
        // a non-numeric string against a number does not evaluate
        assertNull(value("age", Operator.EQUALS, "thirty"));
        // an attribute that is not set does not evaluate
        assertNull(value("missing", Operator.EQUALS, 1));
    }

    @Test
    public void stringOperatorsIgnoreCaseAndMatchWholeRegex() throws Exception {
        user.put("plan", "Gold");
        assertEquals(Boolean.TRUE, value("plan", Operator.EQUALS, "gold"));
        assertEquals(Boolean.FALSE, value("plan", Operator.NOT_EQUALS, "GOLD"));
        // MATCHES needs the whole value to match, ignoring case: "g.l." covers all four letters of
        // "Gold", but "gol" covers only a prefix, so the next line is FALSE.
        assertEquals(Boolean.TRUE, value("plan", Operator.MATCHES, "g.l."));
        assertEquals(Boolean.FALSE, value("plan", Operator.MATCHES, "gol"));
        assertEquals(Boolean.TRUE, value("plan", Operator.NOT_MATCHES, "silver|bronze"));
        // A malformed pattern yields null rather than an exception escaping from evaluate.
        assertNull(value("plan", Operator.MATCHES, "(unclosed"));
        // ordering is not defined on plain strings
        assertNull(value("plan", Operator.GREATER_THAN, "a"));
    }

    @Test
    public void booleanFlagsAreTrueOrEqualToTheirName() throws Exception {
        // MapDataProperty reads the context's flags map: darkMode is true, so IS_TRUE holds; beta
        // is false on the next line.
        assertEquals(Boolean.TRUE, rule(ValueType.VALUE, new MapDataProperty("darkMode", null), Operator.IS_TRUE, null).evaluate(context()));
        assertEquals(Boolean.FALSE, rule(ValueType.VALUE, new MapDataProperty("beta", null), Operator.IS_TRUE, null).evaluate(context()));
        // a boolean only supports equality
        assertNull(rule(ValueType.VALUE, new MapDataProperty("darkMode", null), Operator.GREATER_THAN, "").evaluate(context()));
    }

    @Test
    public void versionSourcesCompareAsVersions() throws Exception {
        // the version pattern is a hidden string (empty here): its numbers can't be read, so the rule does not evaluate
        system.put("appVersion", "2.10.1");
        assertNull(rule(ValueType.VALUE, new ArgumentSource("appVersion"), Operator.GREATER_THAN, "2.9").evaluate(context()));
        // Called directly, compareVersions lets the NumberFormatException escape, whereas evaluate
        // in the line above returns null.
        try {
            Condition.compareVersions("2.10", "2.9");
            fail("compareVersions read a number through an empty pattern");
        } catch (NumberFormatException expected) {
        }
        // a value that is not set does not evaluate
        assertNull(rule(ValueType.VALUE, new ArgumentSource("osVersion"), Operator.EQUALS, "1").evaluate(context()));
    }

    @Test
    public void listAndSetOperators() throws Exception {
        user.put("country", "FR");
        user.put("score", 3);
        List<Object> countries = Arrays.<Object>asList("de", "fr");
        // "FR" is found as "fr" because list membership ignores case; NOT_IN_LIST on the next line
        // is its negation.
        assertEquals(Boolean.TRUE, rule(ValueType.LIST, new ConstantSource("country"), Operator.IN_LIST, countries).evaluate(context()));
        assertEquals(Boolean.FALSE, rule(ValueType.LIST, new ConstantSource("country"), Operator.NOT_IN_LIST, countries).evaluate(context()));
        // The number 3 matches the string "3" because numeric strings are compared as numbers.
        assertEquals(Boolean.TRUE, rule(ValueType.LIST, new ConstantSource("score"), Operator.IN_LIST, Arrays.<Object>asList("3", 9)).evaluate(context()));
        // no match, and an element that was not a string or number: unknown
        assertNull(rule(ValueType.LIST, new ConstantSource("country"), Operator.IN_LIST, Arrays.<Object>asList("de", null)).evaluate(context()));

        user.put("cohorts", new HashSet<>(Arrays.asList("a", "b")));
        // INTERSECTS holds when the sets share at least one element, here "b"; {"c"} on the next
        // line shares none.
        assertEquals(Boolean.TRUE, rule(ValueType.SET, new ConstantSource("cohorts"), Operator.INTERSECTS, new HashSet<>(Arrays.asList("b", "c"))).evaluate(context()));
        assertEquals(Boolean.FALSE, rule(ValueType.SET, new ConstantSource("cohorts"), Operator.INTERSECTS, new HashSet<>(Arrays.asList("c"))).evaluate(context()));
    }

    @Test
    public void mapAtLeastMatchesAnyEntryHoldingAllPairs() throws Exception {
        Map<String, String> first = new HashMap<>();
        first.put("kind", "shoe");
        Map<String, String> second = new HashMap<>();
        second.put("kind", "hat");
        second.put("color", "red");
        user.put("cart", Arrays.asList(first, second));
        Map<String, String> wanted = new HashMap<>();
        wanted.put("kind", "hat");
        // Only the second cart entry holds kind=hat, and one entry holding every wanted pair is
        // enough.
        assertEquals(Boolean.TRUE, rule(ValueType.MAP, new ConstantSource("cart"), Operator.MAP_AT_LEAST, wanted).evaluate(context()));
        wanted.put("color", "blue");
        // After color=blue is added, no single entry holds both pairs, because the hat entry is
        // red.
        assertEquals(Boolean.FALSE, rule(ValueType.MAP, new ConstantSource("cart"), Operator.MAP_AT_LEAST, wanted).evaluate(context()));
    }

    @Test
    public void compoundRulesCombineThreeValuedResults() throws Exception {
        user.put("one", 1);
        assertEquals(Boolean.TRUE, compound(Operator.AND, fixed(true), fixed(true)));
        // AND is FALSE as soon as any child is FALSE, even when another child is unknown; with
        // TRUE and unknown, as on the next line, the result stays unknown.
        assertEquals(Boolean.FALSE, compound(Operator.AND, fixed(null), fixed(false)));
        assertNull(compound(Operator.AND, fixed(true), fixed(null)));
        // OR is the mirror case: one TRUE child decides, while FALSE with unknown stays unknown.
        assertEquals(Boolean.TRUE, compound(Operator.OR, fixed(null), fixed(true)));
        assertNull(compound(Operator.OR, fixed(false), fixed(null)));
        assertEquals(Boolean.FALSE, compound(Operator.NOT, fixed(true)));
        // NOT takes exactly one child; two children, or AND with none, make the rule unknown.
        assertNull(compound(Operator.NOT, fixed(true), fixed(false)));
        assertNull(compound(Operator.AND));
        // defined/undefined: whether the child evaluates at all
        assertEquals(Boolean.TRUE, compound(Operator.IS_DEFINED, fixed(false)));
        assertEquals(Boolean.TRUE, compound(Operator.IS_UNDEFINED, fixed(null)));
        // A null child counts as not defined.
        assertEquals(Boolean.FALSE, compound(Operator.IS_DEFINED, (Condition) null));
    }

    @Test
    public void lookupOperatorsAskTheAttributeStore() throws Exception {
        system.put("carrier", "x");
        system.put("empty", null);
        // "empty" is a key in system whose value is null, so HAS_KEY and LOOKUP_IS_NULL both hold
        // for it.
        assertEquals(Boolean.TRUE, rule(ValueType.LOOKUP, null, Operator.HAS_KEY, "empty").evaluate(context()));
        assertEquals(Boolean.TRUE, rule(ValueType.LOOKUP, null, Operator.MISSING_KEY, "other").evaluate(context()));
        assertEquals(Boolean.TRUE, rule(ValueType.LOOKUP, null, Operator.LOOKUP_IS_NULL, "empty").evaluate(context()));
        assertEquals(Boolean.TRUE, rule(ValueType.LOOKUP, null, Operator.LOOKUP_IS_NOT_NULL, "carrier").evaluate(context()));
        // These operators ask whether the value names a known operator: "intersects" does and
        // "bogus" does not.
        assertEquals(Boolean.TRUE, rule(ValueType.LOOKUP, null, Operator.VALID_OPERATOR, "intersects").evaluate(context()));
        assertEquals(Boolean.TRUE, rule(ValueType.LOOKUP, null, Operator.INVALID_OPERATOR, "bogus").evaluate(context()));
        // no key given: only the "absent" answers hold
        assertEquals(Boolean.TRUE, rule(ValueType.LOOKUP, null, Operator.MISSING_KEY, null).evaluate(context()));
        assertEquals(Boolean.FALSE, rule(ValueType.LOOKUP, null, Operator.HAS_KEY, null).evaluate(context()));
    }

    @Test
    public void fromJsonWithHiddenKeys() throws Exception {
        // every key is the empty hidden string: no operator is named, so the rule is invalid and does not evaluate
        assertNull(Condition.fromJson(new JSONObject(), null).evaluate(context()));
        // Unknown names map to UNRECOGNIZED instead of throwing, and toString round-trips through
        // fromString.
        assertEquals(Operator.UNRECOGNIZED, Operator.fromString("neither"));
        assertEquals(Operator.NOT_IN_LIST, Operator.fromString(Operator.NOT_IN_LIST.toString()));
        // the empty key names several value sources at once, which is refused
        try {
            Condition.fromJson(new JSONObject().put("", "age"), null);
            fail("a rule with more than one value source was accepted");
        } catch (Exception expected) {
            // Catching Exception and then asserting the type means any other failure shows up as a
            // failed assertion rather than passing silently.
            assertTrue(expected instanceof JSONException);
        }
    }

    @Test
    public void snapshotsDifferingInGroupsDifferAndEqualOnesHashAlike() {
        // Snapshot contexts are compared by value: changing the groups gives an unequal context,
        // while withVersion(1) keeps the same version and must be equal with an equal hashCode, or
        // the HashSet lookup would miss.
        EvalContext snapshot = new EvalContext(store, user, Collections.<String, Object>emptyMap(),
                Collections.<String, Boolean>emptyMap(), Collections.<Map<String, Object>>emptyList(),
                Collections.<String, java.util.Set<String>>emptyMap(), EvalSource.SERVER, 1);
        assertNotEquals(snapshot, snapshot.withGroups(Collections.singletonMap("g", Collections.singleton("a"))));
        assertTrue(new HashSet<>(Collections.singleton(snapshot)).contains(snapshot.withVersion(1)));
    }
}
