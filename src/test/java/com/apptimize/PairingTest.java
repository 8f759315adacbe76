/*
 * Tests a clipboard trigger that copies the device id once the app has come to the foreground a
 * set number of times in a short span. setUp builds a lifecycle manager and a visibility tracker
 * on the test application and starts ClipboardTrigger on that tracker. The tests then drive
 * foreground events with real sleeps: four events put DeviceIds.getDefaultId on the clipboard and
 * three do not. A separate test checks that AppUtils.copyToClipboard keeps the caller's interrupt
 * flag.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private Application app;
    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        clipboard = app.getSystemService(ClipboardManager.class);
        LifecycleManager manager = new LifecycleManager(app, app.getClassLoader(), null);
        AppVisibilityTracker tracker = new AppVisibilityTracker(manager, new TaskRunner(null, new TimerFactory(), null), null);
        new ClipboardTrigger(app).start(tracker);
    }

    /** Brings the app to the front with a new activity, then sends it to the background and waits out the 600 ms. */
    private void foregroundEvents(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            controller.pause().stop();
            // 800 ms outlasts the 600 ms background delay, so each loop counts as its own
            // foreground event. Four loops take about 3.2 s, well inside the 20 s the test name
            // gives.
            Thread.sleep(800);
        }
    }

    @Test
    public void fourForegroundEventsWithin20sPutTheDeviceIdOnTheClipboard() throws Exception {
        foregroundEvents(4);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals(DeviceIds.getDefaultId(app), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anInterruptWhileWaitingForTheCopyStaysSetForTheCaller() throws Exception {
        final AtomicBoolean interrupted = new AtomicBoolean();
        // The thread interrupts itself before the copy, so copyToClipboard starts with the flag
        // already set; the test checks that the flag is still set when the call returns.
        Thread caller = new Thread(() -> {
            Thread.currentThread().interrupt();
            AppUtils.copyToClipboard(app, ClipData.newPlainText("l", "t"), "copy");
            interrupted.set(Thread.currentThread().isInterrupted());
        });
        caller.start();
        // The join has a 5 s limit so that a blocked copy cannot hold up the test for longer than
        // that.
        caller.join(5000);
        assertTrue(interrupted.get());
        // the copy itself still ends
        for (int i = 0; i < 250 && !clipboard.hasPrimaryClip(); i++) {
            Thread.sleep(20);
        }
        assertTrue(clipboard.hasPrimaryClip());
    }

    @Test
    public void threeForegroundEventsDoNot() throws Exception {
        foregroundEvents(3);
        // Three events are one short of the four needed, so nothing is copied.
        assertFalse(clipboard.hasPrimaryClip());
    }
}
