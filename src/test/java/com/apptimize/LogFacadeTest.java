/*
 * Tests the level filtering in ApptimizeLog. A collecting monitor records each line it is handed,
 * and each test sets the minimum level and the forceLogs flag before logging. That state is static
 * and shared between tests, so resetLogging restores no monitor, VERBOSE and forceLogs off after
 * every test.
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
public class LogFacadeTest {

    @After
    public void resetLogging() {
        ApptimizeLog.setLogMonitor(null, false);
        ApptimizeLog.setMinimumLevel(ApptimizeOptions.LogLevel.VERBOSE);
        ApptimizeLog.forceLogs = false;
    }

    /**
     * Formats each call as level, tag, message and, when a throwable is given, its message, all
     * joined by spaces, so that assertions can match on prefix and suffix.
     */
    static class CollectingMonitor implements Apptimize.LogMonitor {
        final List<String> lines = new ArrayList<String>();

        @Override
        public void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable throwable) {
            lines.add(level + " " + tag + " " + msg + (throwable == null ? "" : " " + throwable.getMessage()));
        }
    }

    @Test
    public void logFacadeDropsLinesUnderItsLevelAndHandsTheRestToTheMonitor() {
        CollectingMonitor monitor = new CollectingMonitor();
        ApptimizeLog.setLogMonitor(monitor, true);
        ApptimizeLog.setMinimumLevel(ApptimizeOptions.LogLevel.WARNING);

        ApptimizeLog.logForcedVerbose("T", "verbose");
        ApptimizeLog.logForcedInfo("T", "info");
        ApptimizeLog.logForcedWarning("T", "warning");
        ApptimizeLog.logForcedError("T", "error", new RuntimeException("boom"));
        // Lines that are not forced stay out while logs are not forced on.
        ApptimizeLog.logError("T", "plain");

        // With WARNING as the minimum, the forced verbose and info lines are dropped and so is the
        // unforced error. That leaves two lines: the forced warning and the forced error, which
        // ends in " boom" taken from its exception.
        assertEquals(2, monitor.lines.size());
        assertTrue(monitor.lines.get(0).startsWith("WARNING "));
        assertTrue(monitor.lines.get(0).endsWith(" warning"));
        assertTrue(monitor.lines.get(1).startsWith("ERROR "));
        assertTrue(monitor.lines.get(1).endsWith(" error boom"));
    }

    @Test
    public void forcedLogsPassEveryLineWithItsTag() {
        CollectingMonitor monitor = new CollectingMonitor();
        ApptimizeLog.setLogMonitor(monitor, true);
        ApptimizeLog.setMinimumLevel(ApptimizeOptions.LogLevel.ERROR);
        // With forceLogs on, lines pass whatever the minimum level is. Here ERROR would otherwise
        // drop both the DEBUG and the WARNING line.
        ApptimizeLog.forceLogs = true;

        ApptimizeLog.logDebug("T", "debug");
        ApptimizeLog.logWarning("T", "warning");

        // The exact strings pin the format as level, tag and message joined by single spaces, with
        // nothing added when there is no throwable.
        assertEquals(java.util.Arrays.asList("DEBUG T debug", "WARNING T warning"), monitor.lines);
    }
}
