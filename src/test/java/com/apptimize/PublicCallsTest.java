/*
 * Exercises public Apptimize calls against a session built on SessionJobsTest.Device, using
 * SessionJobsTest's load, settle and enrollments helpers. Each test starts with the static session
 * fields cleared, and ends with forced logging off and the monitor removed. The setup helper waits
 * on initLatch so that later calls see a finished initialisation. Listener callbacks append to a
 * shared list, and the assertions check both its contents and its order.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The customer user id, the calls made before setup, refresh, variant tracking and the region's metadata sync. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    /**
     * Entries added by the listeners under test, in the order they were called.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void noSession() {
        Apptimize.sdkContext = null;
        Apptimize.stateCache = null;
        Apptimize.networkMonitor = null;
        Apptimize.session = null;
    }

    private static void setup(ApptimizeOptions options) throws Exception {
        Apptimize.setup(new SessionJobsTest.Device(), "key", options);
        // The result of await is ignored, so if setup takes longer than five seconds the test
        // simply carries on.
        Apptimize.initLatch.await(5, TimeUnit.SECONDS);
    }

    @After
    public void noMonitor() {
        ApptimizeLog.forceLogs = false;
        Apptimize.setLogMonitor(null, false);
    }

    @Test
    public void theCustomerUserIdIsReadBackRightAfterItIsSet() throws Exception {
        setup(new ApptimizeOptions());
        Apptimize.setCustomerUserId("customer-42");
        assertEquals("customer-42", Apptimize.getCustomerUserId());
    }

    @Test
    public void aListenerAndAnAttributeSetBeforeSetupReachTheEngine() throws Exception {
        // Both calls are made before any session exists. The test expects them to be held and
        // applied once setup runs, which shows up after load as enrollment in test1 and a tier of
        // 2.
        Apptimize.setUserAttribute("plan", "pro");
        Apptimize.setOnTestEnrollmentChangedListener(SessionJobsTest.enrollments(told));
        setup(new ApptimizeOptions());
        SessionJobsTest.load();
        assertTrue(told.toString(), told.contains("enrolled test1"));
        assertEquals(2, Apptimize.getInteger("tier", 0));
    }

    @Test
    public void forcedVariableValuesAreReadOnlyWhileTheModeIsOn() throws Exception {
        setup(new ApptimizeOptions());
        SessionJobsTest.load();
        ApptimizeVar<Integer> count = ApptimizeVar.createInteger("count", 0);
        ApptimizeVar<String> title = ApptimizeVar.createString("title", "Title");
        // A value forced while the mode is off has no effect: once the mode is on, count still
        // reads the loaded 7 and title reads "Hi". Values forced while the mode is on show at
        // once, in both getInteger and the variable. Turning the mode off and on again drops them,
        // back to "7 7 Hi".
        Apptimize.forceVariableValue(count, 50);
        Apptimize.setForcedVariableMode(true);
        assertEquals("7 7 Hi", Apptimize.getInteger("count", 0) + " " + count.value() + " " + title.value());
        Apptimize.forceVariableValue(count, 99);
        Apptimize.forceVariableValue(title, "Forced");
        assertEquals("99 99 Forced", Apptimize.getInteger("count", 0) + " " + count.value() + " " + title.value());
        Apptimize.setForcedVariableMode(false);
        Apptimize.setForcedVariableMode(true);
        assertEquals("7 7 Hi", Apptimize.getInteger("count", 0) + " " + count.value() + " " + title.value());
        Apptimize.setForcedVariableMode(false);
    }

    @Test
    public void refreshRunsTheExperimentsAgain() throws Exception {
        setup(new ApptimizeOptions());
        SessionJobsTest.load();
        Apptimize.addOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                told.add("processed");
            }
        });
        // The listener is added after load, so the single "processed" entry can only come from
        // refresh.
        Apptimize.refresh();
        SessionJobsTest.settle();
        assertEquals(Collections.singletonList("processed"), told);
    }

    @Test
    public void trackVariantTellsTheRunListenerOnceAsFirstRun() throws Exception {
        setup(new ApptimizeOptions());
        SessionJobsTest.load();
        Apptimize.setOnExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(Long experimentId, Long variantId, boolean firstRun) {
                told.add(variantId + " " + firstRun);
            }
        });
        Apptimize.trackVariant(11);
        // A second track of the same variant reports firstRun as false. settle lets both callbacks
        // arrive before their order is checked.
        Apptimize.trackVariant(11);
        SessionJobsTest.settle();
        assertEquals(Arrays.asList("11 true", "11 false"), told);
    }

    @Test
    public void theRegionsMetadataSyncEndsInTheClientsFailurePath() throws Exception {
        final List<Throwable> failures = new ArrayList<>();
        // With forceLogs on, the client's lines reach the monitor whatever their level; the
        // monitor keeps only those tagged ApiClient.TAG that carry a throwable.
        ApptimizeLog.forceLogs = true;
        Apptimize.setLogMonitor(new Apptimize.LogMonitor() {
            @Override
            public void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable throwable) {
                if (ApiClient.TAG.equals(tag) && throwable != null) {
                    failures.add(throwable);
                }
            }
        }, false);
        setup(new ApptimizeOptions().setServerRegion(ApptimizeOptions.ServerRegion.EUCS));
        // Waits up to 100 × 50 ms = 5 s for the sync to record a result.
        for (int i = 0; i < 100 && Apptimize.metadataSync.getLastResult() == null; i++) {
            Thread.sleep(50);
        }
        // the region's host is a hidden (empty) string: the request ends in the client's failure path
        assertTrue(failures.toString(), failures.get(0) instanceof MalformedURLException);
        // A failed sync must leave UP_TO_DATE out of the metadata state.
        assertFalse(Apptimize.getMetadataState().contains(Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE));
    }
}
