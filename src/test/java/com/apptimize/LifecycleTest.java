/*
 * Robolectric tests of how the app-state monitor turns activity lifecycle events into foreground
 * and background callbacks. Each test starts from a fresh LifecycleManager and AppStateMonitor
 * built in setUp, with a counting listener registered on the monitor. The tests then drive
 * activities through Robolectric controllers and check the counters after real sleeps, because the
 * move to the background is expected to come about 600 ms after the last activity stops.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /**
     * The counters are atomic so that the polling loop in waitFor reads up-to-date values while
     * the delayed stop callback is pending.
     */
    static class CountingListener implements AppStateListener {
        final AtomicInteger started = new AtomicInteger();
        final AtomicInteger stopped = new AtomicInteger();

        @Override
        public void onAppStarted(Activity activity) {
            started.incrementAndGet();
        }

        @Override
        public void onAppStopped() {
            stopped.incrementAndGet();
        }
    }

    private AppStateMonitor monitor;
    private CountingListener listener;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The manager is built on the test application itself, so activities that Robolectric
        // builds later report to this monitor.
        LifecycleManager manager = new LifecycleManager(app, app.getClassLoader(), null);
        monitor = new AppStateMonitor(manager, new TaskRunner(null, new TimerFactory(), null), null);
        listener = new CountingListener();
        monitor.addListener(listener);
    }

    /**
     * Polls every 20 ms until the counter equals value or timeoutMillis has passed. It never fails
     * on timeout, so each caller follows it with its own assertEquals.
     */
    static void waitFor(AtomicInteger counter, int value, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (counter.get() != value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void activitiesMoveTheAppToTheForegroundAndAfter600msToTheBackground() throws Exception {
        // setup() takes the activity through create, start and resume, and that alone must produce
        // the first start callback.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, listener.started.get());
        assertTrue(monitor.isActive());

        // Handing over to a second activity keeps the app in front.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second activity is already resumed when the first one stops, so after 800 ms, which
        // is longer than the delay, no stop has been reported.
        first.pause().stop();
        Thread.sleep(800);
        assertEquals(1, listener.started.get());
        assertEquals(0, listener.stopped.get());

        second.pause().stop();
        // 300 ms is inside the 600 ms window, so no stop is allowed yet; waitFor then gives the
        // delayed stop up to 3 s to arrive.
        Thread.sleep(300);
        assertEquals("still in front within 600 ms of the last stop", 0, listener.stopped.get());
        waitFor(listener.stopped, 1, 3000);
        assertEquals(1, listener.stopped.get());
        assertFalse(monitor.isActive());

        // A further 700 ms checks that the stop is reported only once and that no stray start
        // follows it.
        Thread.sleep(700);
        assertEquals(1, listener.started.get());
        assertEquals(1, listener.stopped.get());

        // A new activity after the background transition counts as a second start.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(2, listener.started.get());
    }

    @Test
    public void aStartWithin600msOfTheLastStopTellsNoListener() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        Thread.sleep(200);
        // This start comes 200 ms after the stop, inside the window, so the pending stop must be
        // dropped; the 1000 ms sleep outlasts the window to show that it never fires.
        Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(1000);
        assertEquals(1, listener.started.get());
        assertEquals(0, listener.stopped.get());
        assertTrue(monitor.isActive());
    }
}
