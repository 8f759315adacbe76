/*
 * Exercises two dashboard paths under Robolectric. In the first, a DashboardLink reports to a
 * RecordingListener, and the test blocks on that listener's latch until the failure callback
 * arrives. In the second, a ViewTracker is wired to a stub lifecycle host and an empty binding
 * store. The test resumes a real activity through the listeners the host collected, then drives a
 * ScreenshotManager whose sendResult is overridden to collect results. waitForSent pumps the main
 * looper between checks, so the first full screenshot, the silent refresh and the partial update
 * can each be observed in that order.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DashboardLinkTest {

    /**
     * Counts each callback the link makes. The counters are atomic so the test thread reads
     * increments made from whatever thread calls back. The latch lets the test block until the
     * first failure.
     */
    static class RecordingListener implements SessionListener {
        /**
         * The latch has a count of one, so only the first onFailed releases it and later calls
         * change nothing. A duplicate failure therefore shows up only in the failures counter.
         */
        final CountDownLatch failed = new CountDownLatch(1);
        final AtomicInteger connected = new AtomicInteger();
        final AtomicInteger failures = new AtomicInteger();

        @Override
        public void onConnected() {
            connected.incrementAndGet();
        }

        @Override
        public void onFailed() {
            failures.incrementAndGet();
            // The counter is raised before the latch is released, so once await returns, failures
            // already includes this call.
            failed.countDown();
        }

        @Override
        public void onMessage(JSONObject data) {
        }
    }

    @Test
    public void aLinkWithNoReachableAddressEndsInTheFailurePath() throws Exception {
        RecordingListener listener = new RecordingListener();
        // The dashboard address is a hidden string, so the link has no host to reach.
        DashboardLink link = new DashboardLink("", null, listener, null);

        link.start();

        // await returns false when the five seconds run out, so the assertion fails if no failure
        // is reported in time.
        assertEquals(true, listener.failed.await(5, TimeUnit.SECONDS));
        assertEquals(0, listener.connected.get());
        assertFalse(link.isConnected());
        // The pause gives a late second onFailed time to arrive before the count is checked, so a
        // repeated failure report is caught.
        Thread.sleep(200);
        assertEquals("told once", 1, listener.failures.get());
    }

    /** Runs the main looper until the link has sent the given number of messages or the time is up. */
    private static void waitForSent(List<JSONObject> sent, int count, long millis) throws InterruptedException {
        // The deadline is absolute, so the loop stops after millis even if fewer messages arrive.
        // The caller's size assertion then reports the shortfall.
        long end = System.currentTimeMillis() + millis;
        while (sent.size() < count && System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to Robolectric's main looper, which otherwise wait. The
            // short sleep gives other threads time to add to the list between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Native graphics makes drawing the views produce real pixels, which the image and the
     * changed-region checks rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPreviewSendsTheScreenWithItsViewsAndThenOnlyWhatChanged() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView label = new TextView(activity);
        label.setText("first");
        root.addView(label);
        activity.setContentView(root);
        // Runs the pending main-looper work, so the layout is in place before the tracker sees the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();

        // The host only collects listeners and ignores the view callback, so the test itself
        // decides when the activity counts as resumed.
        final List<LifecycleListener> lifecycle = new ArrayList<>();
        LifecycleHost host = new LifecycleHost() {
            @Override
            public void addListener(LifecycleListener listener) {
                lifecycle.add(listener);
            }

            @Override
            public void setCallback(ViewListener callback) {
            }
        };
        // The store has no bindings and a null state, so the preview works from the live views
        // alone.
        BindingStore store = new BindingStore() {
            @Override
            public List<PathEntry> getAll() {
                return new ArrayList<>();
            }

            @Override
            public void bind(List<AttributeMap> scope) {
            }

            @Override
            public void unbind(List<AttributeMap> scope) {
            }

            @Override
            public CachedState getState() {
                return null;
            }

            @Override
            public void addCallback(SdkTask callback) {
            }
        };
        ActivityTaskRunner runner = new ActivityTaskRunner();
        ViewTracker tracker = new ViewTracker(getClass().getClassLoader(), host, null,
                new TaskRunner(null, new TimerFactory(), null), store, runner,
                new ResourceLoader(activity.getResources(), null, runner), false);
        // Hands the resumed activity to every listener the host collected while the tracker was
        // being built.
        for (LifecycleListener listener : lifecycle) {
            listener.activityResumed(activity);
        }
        // Results may be added from another thread while waitForSent reads the size, so a
        // copy-on-write list keeps those reads consistent.
        final List<JSONObject> sent = new CopyOnWriteArrayList<>();
        // Overriding sendResult captures each result in the list instead of sending it anywhere.
        ScreenshotManager preview = new ScreenshotManager(tracker, null, new TimerFactory(), runner) {
            @Override
            void sendResult(JSONObject result) {
                sent.add(result);
            }
        };

        // the dashboard asks for a preview
        preview.apply(new JSONObject().put("preview", true));
        waitForSent(sent, 1, 5000);
        assertEquals(1, sent.size());
        JSONObject shot = sent.get(0);
        // The first result covers the screen from its left edge and carries image data.
        assertEquals(0, shot.getInt("left"));
        assertTrue(shot.getString("image").length() > 0);
        assertTrue("the view hierarchy goes with the screenshot", shot.getJSONArray("hierarchy").length() > 0);

        // nothing changed on the screen: nothing more is sent
        preview.refresh();
        // Waits up to 1.5 seconds for a second message and expects none, because the screen is
        // unchanged.
        waitForSent(sent, 2, 1500);
        assertEquals(1, sent.size());

        // A longer text changes what the label draws. Idling lays this out before the refresh
        // compares the screen.
        label.setText("a much longer second text");
        shadowOf(Looper.getMainLooper()).idle();
        preview.refresh();
        waitForSent(sent, 2, 5000);
        assertEquals(2, sent.size());
        assertEquals(2, sent.get(1).getInt("count"));
        // count is 2 on the second message. A top above zero means the region sent starts below
        // the screen's top edge instead of covering the whole screen.
        assertTrue("only the changed region is sent", sent.get(1).getInt("top") > 0);
    }
}
