package com.apptimize;

import static com.apptimize.SessionJobsTest.make;
import static com.apptimize.SessionJobsTest.settle;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Enrollment changes and the instant updates and winners in use, through setup and the public calls; the metadata is
 * built as in {@link SessionJobsTest}. A variant that carries a group key stands for that group.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantUpdatesTest {

    private List<String> told;

    @Before
    public void start() throws Exception {
        new SessionJobsTest().start();
        told = new ArrayList<>();
        Apptimize.setOnTestEnrollmentChangedListener(SessionJobsTest.enrollments(told));
    }

    private static VariantSpec gate(long testId, String groupKey, String variable) throws Exception {
        long id = testId * 10 + 1;
        TestVariant variant = make(TestVariant.class, id, testId, "test" + testId, null, id, "variant" + id, 1, null,
                "key" + id, groupKey, null, Collections.singletonList(new ExperimentValue(variable, "int", 1, false)));
        return make(VariantSpec.class, Collections.singletonList(variant));
    }

    /** Metadata at the given version: a gate for everyone and one for users whose attribute country is the given one. */
    private static void load(int version, VariantSpec everyone, String country, VariantSpec targeted) throws Exception {
        Condition nl = make(Condition.class, ValueType.VALUE, new ConstantSource("country"), Operator.EQUALS, country, null);
        TargetedExperiment arm = make(TargetedExperiment.class, Targeting.empty(),
                make(FilterSet.class, Collections.singletonList(nl), Collections.<Condition>emptyList()),
                RuleSet.DEFAULT, Collections.<Trigger>emptyList(), Collections.singletonList(targeted),
                new ConfigValues(null, null, null, null, null, null, null, null, null, null, Collections.<String>emptyList()));
        Bucket bucket = make(Bucket.class, Collections.<Rule>emptyList(), FilterSet.EMPTY, RuleSet.DEFAULT,
                Collections.singletonList(arm));
        ExperimentConfig tree = make(ExperimentConfig.class, 4, "config", version, Collections.<String>emptyList(),
                Collections.singletonList("k"), FilterSet.EMPTY, RuleSet.DEFAULT, Collections.<Trigger>emptyList(),
                Collections.singletonList(bucket), Collections.<ServiceSpec>emptyList(), Collections.singletonList(everyone));
        Apptimize.session.getStore().processMetadata(tree, "urls", "etag");
        settle();
    }

    @Test
    public void aTestTheUserStaysInIsNotReportedWhenAttributesChange() throws Exception {
        load(1, gate(1, null, "int:a"), "NL", gate(2, null, "int:b"));
        Apptimize.setUserAttribute("country", "NL");
        settle();
        Apptimize.removeAllUserAttributes();
        settle();
        assertEquals(Arrays.asList("enrolled test1", "enrolled test2", "unenrolled test2 OTHER"), told);
        assertEquals(Collections.emptyMap(), Apptimize.getInstantUpdateAndWinnerInfo());
    }

    @Test
    public void aWinnersValuesEndTheTestTheyReplaceAndAreListedWithTheGroupsInUse() throws Exception {
        Apptimize.setUserAttribute("country", "NL");
        load(1, gate(1, null, "int:a"), "NL", gate(2, "g2", "int:b"));
        told.clear();
        // test 2 won (its winner, test 3, carries test 2's group key) and test 1 left the metadata; the group of
        // test 4 reaches only users in DE
        load(2, gate(3, "g2", "int:b"), "DE", gate(4, "g4", "int:c"));
        Collections.sort(told);
        assertEquals(Arrays.asList("enrolled test3", "unenrolled test1 EXPERIMENT_STOPPED",
                "unenrolled test2 EXPERIMENT_WINNER_SELECTED"), told);
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> inUse = Apptimize.getInstantUpdateAndWinnerInfo();
        assertEquals(Collections.singleton("test3"), inUse.keySet());
        assertEquals("g2", inUse.get("test3").getGroupKey());
    }
}
