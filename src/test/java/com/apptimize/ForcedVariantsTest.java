/*
 * Checks forceVariant, clearForcedVariant and clearAllForcedVariants through the public calls,
 * reusing SessionJobsTest for setup and metadata building. load hands the engine metadata with two
 * tests, one of which carries a checkout code block in each of its variants. answers then
 * condenses what the app sees into one string, and the test compares that string after each force
 * and clear.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forced variants through the public calls, on metadata loaded as in {@link SessionJobsTest}. */
@RunWith(RobolectricTestRunner.class)
public class ForcedVariantsTest {

    @Before
    public void start() throws Exception {
        // Each test starts from the same setup that SessionJobsTest uses before its own tests.
        new SessionJobsTest().start();
    }

    /** Test 1: variant 11 sets count. Test 2 (checkout): variants 21 and 22; this user is given 21, the first. */
    private static void load() throws Exception {
        TestVariant count = SessionJobsTest.variant(11, 1, new ExperimentValue("int:count", "int", 7, false));
        // Variants 21 and 22 belong to test 2, and each carries a checkout block named baseline or
        // variantB. Both set the tier variable, to 2 and 3 respectively.
        TestVariant tier2 = SessionJobsTest.variant(21, 2, new ExperimentValue("int:tier", "int", 2, false),
                new TestDefinition(":checkout", "baseline", false, null, null));
        TestVariant tier3 = SessionJobsTest.variant(22, 2, new ExperimentValue("int:tier", "int", 3, false),
                new TestDefinition(":checkout", "variantB", false, null, null));
        ExperimentConfig tree = SessionJobsTest.make(ExperimentConfig.class, 4, "config", 1,
                Collections.<String>emptyList(), Collections.singletonList("k"), FilterSet.EMPTY, RuleSet.DEFAULT,
                Collections.<Trigger>emptyList(), Collections.<Bucket>emptyList(), Collections.<ServiceSpec>emptyList(),
                Arrays.asList(SessionJobsTest.make(VariantSpec.class, Collections.singletonList(count)),
                        SessionJobsTest.make(VariantSpec.class, Arrays.asList(tier2, tier3))));
        SessionJobsTest.engine().processMetadata(tree, "urls", "etag");
        SessionJobsTest.settle();
    }

    /** What the app sees: the checkout block run, the two variables, and the variant of each test it is in. */
    private static String answers() throws Exception {
        // Settling first lets any pending enrollment work finish before the answers are read.
        SessionJobsTest.settle();
        SessionJobsTest.Checkout checkout = new SessionJobsTest.Checkout();
        // The checkout object records the name of each block that runs, which becomes the
        // bracketed part of the answer.
        Apptimize.runTest("checkout", checkout);
        Map<String, String> variants = new TreeMap<>();
        for (ApptimizeTestInfo info : Apptimize.getTestInfo().values()) {
            variants.put(info.getTestName(), info.getEnrolledVariantName());
        }
        return checkout.ran + " count " + Apptimize.getInteger("count", 0) + " tier "
                + Apptimize.getInteger("tier", 0) + " " + variants;
    }

    @Test
    public void aForcedVariantIsTheOnlyOneThatRunsUntilCleared() throws Exception {
        load();
        // Targeted: the user is in both tests, gets count 7 from test 1, and gets tier 2 with the
        // baseline block from variant 21.
        final String targeted = "[baseline] count 7 tier 2 {test1=variant11, test2=variant21}";
        // Forcing 22 leaves only test 2 enrolled. It runs variantB with tier 3, and count falls
        // back to its default of 0.
        final String forced = "[variantB] count 0 tier 3 {test2=variant22}";
        assertEquals(targeted, answers());

        Apptimize.forceVariant(22);
        assertEquals(forced, answers());
        Apptimize.clearForcedVariant(22);
        assertEquals(targeted, answers());

        // an id that no variant has changes nothing else
        Apptimize.forceVariant(22);
        // With 22 still forced, also forcing 999 leaves the answer exactly the same as forcing 22
        // alone.
        Apptimize.forceVariant(999);
        assertEquals(forced, answers());
        Apptimize.clearAllForcedVariants();
        assertEquals(targeted, answers());
    }
}
