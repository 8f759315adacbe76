package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardLinkTest {

    static class RecordingListener implements SessionListener {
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
        SettingsManager link = new SettingsManager("", null, listener, null);

        link.start();

        assertEquals(true, listener.failed.await(5, TimeUnit.SECONDS));
        assertEquals(0, listener.connected.get());
        assertFalse(link.isConnected());
        Thread.sleep(200);
        assertEquals("told once", 1, listener.failures.get());
    }
}
