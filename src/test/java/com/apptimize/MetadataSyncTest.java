/*
 * Tests the metadata sync managers. The first test blocks ConfigManager's single-thread executor
 * with a latch so that a fetch stays pending, checks that an overlapping fetch is refused, then
 * releases the latch. It uses an empty task as a barrier to know the fetch has finished before it
 * reads the result. The second test runs ResponseParseTask on hand-built JSON and checks how the
 * last result and the kill switch in StateCache change.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetadataSyncTest {

    /**
     * The same ContextState is passed to both the TaskRunner and its ApptimizeManager, so they
     * share it.
     */
    private static TaskRunner newSdk() {
        ContextState events = new ContextState();
        return new TaskRunner(events, new TimerFactory(), new ApptimizeManager(events));
    }

    private static ApiClient newClient(Context context) {
        return new ApiClient(new ApptimizeProfile("http://127.0.0.1:9", "app", null), new SecureRandom(),
                new RequestDeviceInfo("device", "15"), "key", null, new NetworkMonitor(context));
    }

    @Test
    public void urlCheckEndsWhenTheLastUrlHasFailedAndRefusesOverlaps() throws Exception {
        // With a single thread, tasks run in submission order, so the gate task holds back
        // everything queued after it until countDown.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ConfigManager manager = new ConfigManager(newClient(RuntimeEnvironment.getApplication()), executor, newSdk());
        final CountDownLatch gate = new CountDownLatch(1);
        executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return gate.await(10, TimeUnit.SECONDS);
            }
        });

        // The first fetch is accepted, and returns true, even though it cannot run yet. The second
        // returns false because the first is still queued behind the gate, and no result exists
        // yet.
        assertTrue(manager.fetch(Arrays.asList("http://127.0.0.1:9/", "http://localhost:9/"), "etag"));
        assertFalse(manager.fetch(Arrays.asList("http://127.0.0.1:9/"), null));
        assertNull(manager.getLastResult());

        gate.countDown();
        // With one thread, this empty task can only finish after the queued fetch, so waiting on
        // get() is a barrier for that fetch.
        executor.submit(new Callable<Object>() {
            @Override
            public Object call() {
                return null;
            }
        }).get(10, TimeUnit.SECONDS);

        // Both URLs fail, so the result is FALSE and the server time stays at -1. With nothing in
        // flight, a new fetch is accepted again.
        assertEquals(Boolean.FALSE, manager.getLastResult());
        assertEquals(-1, manager.getServerTime());
        assertTrue(manager.fetch(Arrays.asList("http://127.0.0.1:9/"), null));
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
    }

    @Test
    public void responsesPassTheKillSwitchAndRefusedMetadataEndsTheSyncAsFailed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TaskRunner sdk = newSdk();
        StateCache killSwitch = new StateCache(app, sdk, true, false);
        ConfigSyncManager manager = new ConfigSyncManager(sdk, newClient(app), Arrays.asList("http://127.0.0.1:9/"), killSwitch, null);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9/").openConnection();
        // with the hidden file names the crash guard finds its own marker and starts with the switch set
        killSwitch.setKillSwitchOn(false);

        // metadata under the code's own (empty) keys breaks the model's rules: not applied, the sync failed
        new ResponseParseTask(manager, new JSONObject().put("", 4), connection, "hash").run();
        assertEquals(Boolean.FALSE, manager.getLastResult());
        assertFalse(killSwitch.isKillSwitchOn());
        // initLatch is expected to be at zero once a response has been handled, even one that is
        // not applied.
        assertEquals(0, Apptimize.initLatch.getCount());

        // a response whose kill switch lists this device turns the SDK off and is rejected
        new ResponseParseTask(manager, new JSONObject().put("", true), connection, "hash").run();
        // The same connection and hash are used for both runs; only the JSON differs, and this
        // time the kill switch turns on while the result stays FALSE.
        assertTrue(killSwitch.isKillSwitchOn());
        assertEquals(Boolean.FALSE, manager.getLastResult());
    }
}
