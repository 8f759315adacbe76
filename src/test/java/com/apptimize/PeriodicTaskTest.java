/*
 * Checks the PeriodicTask that TimerFactory creates. Once started, it must run its SdkTask
 * repeatedly at the set interval, stop running after stop, and refuse to start again. A latch
 * waits for three runs, and after stop the run count is sampled twice to show it no longer grows.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriodicTaskTest {

    @Test
    public void periodicTaskRepeatsAndStops() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch threeRuns = new CountDownLatch(3);
        PeriodicTask periodic = new TimerFactory().createTask(new SdkTask() {
            @Override
            public void run() {
                runs.incrementAndGet();
                threeRuns.countDown();
            }
        }, null);
        periodic.setInterval(20, false);
        assertFalse(periodic.isActive());
        // startIfIdle makes an idle task active; the last lines check that it leaves a stopped
        // task inactive.
        periodic.startIfIdle();
        assertTrue(periodic.isActive());

        assertTrue(threeRuns.await(5, TimeUnit.SECONDS));

        periodic.stop();
        assertFalse(periodic.isActive());
        // The 60 ms pause lets any run already under way at stop finish before the baseline is
        // taken. The following 100 ms, five intervals long, must add no runs.
        Thread.sleep(60);
        int afterStop = runs.get();
        Thread.sleep(100);
        assertEquals(afterStop, runs.get());
        // A stopped task does not start again.
        periodic.startIfIdle();
        assertFalse(periodic.isActive());
    }
}
