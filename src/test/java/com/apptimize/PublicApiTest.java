/*
 * Drives the SDK through the static Apptimize entry points, as an app would. Apptimize keeps its
 * state in static fields, so clear nulls them before each test and restoreLogging removes the
 * monitor and resets the level after each one. The tests check that setup builds the context only
 * once and starts the session and its helpers. They also check that baselines and default values
 * are used without metadata, and that disable and the log level change what the monitor receives.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The public calls as an app makes them, through Apptimize. */
@RunWith(RobolectricTestRunner.class)
public class PublicApiTest {

    /**
     * Lines collected by the monitor lambda, each as "LEVEL:message".
     */
    private final List<String> lines = new ArrayList<>();

    @Before
    public void clear() {
        // Without this reset, setup would find the previous test's context and, as the first test
        // shows, keep it instead of building a new one.
        Apptimize.sdkContext = null;
        Apptimize.stateCache = null;
        Apptimize.networkMonitor = null;
        Apptimize.session = null;
        Apptimize.stackSampler = null;
    }

    @After
    public void restoreLogging() {
        Apptimize.setLogMonitor(null, false);
        Apptimize.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    private void monitor() {
        Apptimize.setLogMonitor((level, tag, msg, throwable) -> lines.add(level + ":" + msg), true);
    }

    @Test
    public void setupBuildsTheSdkContextOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "key-1", new ApptimizeOptions());
        TaskRunner first = Apptimize.sdkContext;
        assertNotNull(first);
        assertNotNull(Apptimize.stateCache);
        assertNotNull(Apptimize.getManager());

        Apptimize.setup(app, "key-2", new ApptimizeOptions());
        // This is an identity check: the second setup, with a different key, is ignored and the
        // first context stays in place.
        assertTrue(first == Apptimize.sdkContext);
    }

    @Test
    public void setupStartsTheSessionAndItsParts() {
        Apptimize.setup(new DeviceApp(RuntimeEnvironment.getApplication()), "key", new ApptimizeOptions());

        assertNotNull(Apptimize.session);
        assertEquals("key", Apptimize.session.getApiKey());
        assertNotNull(Apptimize.foregroundTracker);
        assertNotNull(Apptimize.appStateMonitor);
        assertNotNull(Apptimize.stackSampler);
        // The id is read twice to check that it stays stable within a session.
        String anonId = Apptimize.getApptimizeAnonUserId();
        assertNotNull(anonId);
        assertEquals(anonId, Apptimize.getApptimizeAnonUserId());

        Apptimize.shutdown();
        assertTrue(Apptimize.session.getExperimentStore().closed);
    }

    @Test
    public void withoutMetadataATestRunsItsBaselineOnceAndVariablesReadTheirDefaults() {
        Apptimize.setup(new DeviceApp(RuntimeEnvironment.getApplication()), "key", new ApptimizeOptions());
        final List<String> ran = new ArrayList<>();
        Apptimize.runTest("checkout", new ApptimizeTest() {
            @Override
            public void baseline() {
                ran.add("baseline");
            }
        });
        // With no metadata loaded, runTest runs only the baseline, exactly once, and variables
        // return the defaults they were created with.
        assertEquals(1, ran.size());
        assertEquals("Hello", ApptimizeVar.createString("greeting", "Hello").value());
        assertEquals(3, Apptimize.getInteger("count", 3));
    }

    @Test
    public void disableSetsTheKillSwitchSoCallsAreSkipped() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions());
        // with the hidden keys all "", the fresh cache reads this device as listed: start from one that is not
        Apptimize.stateCache.setKillSwitchOn(false);
        monitor();
        assertFalse(Apptimize.isKillSwitchOn("skipped"));

        Apptimize.disable();

        assertTrue(Apptimize.isKillSwitchOn("skipped"));
        // After disable, isKillSwitchOn logs a WARNING whose message ends with the text passed in,
        // so the last collected line comes from that call.
        assertTrue(lines.get(lines.size() - 1).startsWith("WARNING:"));
        assertTrue(lines.get(lines.size() - 1).endsWith("skipped"));
    }

    @Test
    public void logLevelFiltersWhatTheMonitorGets() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions());
        // Disabling first puts isKillSwitchOn on the path that logs a warning. With the level at
        // ERROR that warning is dropped, so the line count stays the same.
        Apptimize.disable();
        monitor();
        Apptimize.setLogLevel(ApptimizeOptions.LogLevel.ERROR);
        int before = lines.size();

        Apptimize.isKillSwitchOn("below the level");

        assertEquals(before, lines.size());
    }
}
