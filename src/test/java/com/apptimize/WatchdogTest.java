package com.apptimize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WatchdogTest {

    @After
    public void tearDown() {
        ApptimizeLog.forceLogs = false;
    }

    @Test
    public void stalledMainThreadIsReportedWithItsStack() throws Exception {
        ApptimizeLog.forceLogs = true;
        // The main looper runs nothing while paused, so the watchdog's ping to it cannot run.
        shadowOf(Looper.getMainLooper()).pause();
        new ThreadStackSampler(new TaskRunner(new ContextState(), null, null), null);

        String report = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (report == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ContextState.TAG)) {
                if (item.msg.contains(EventType.REPORTING.name()) && item.msg.contains("stack=")) {
                    report = item.msg;
                }
            }
        }
        assertNotNull("the stall was not reported", report);
        // The stack of the stalled main thread (this test's thread) is in the report.
        assertTrue(report, report.contains("stalledMainThreadIsReportedWithItsStack"));
    }
}
