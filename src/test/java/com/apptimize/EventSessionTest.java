package com.apptimize;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Event sessions as an app gets them: it sets the library up from its activity, then goes to the background and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class EventSessionTest {

    /**
     * The rows of the events table as "type name session", each session id by its order of first use (null first).
     * The last record is a background one, which the pipeline writes at once with all before it.
     */
    private static List<String> rows() throws Exception {
        Apptimize.getTestInfo();
        EventLog log = Apptimize.experimentEngine.getEventLog();
        log.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        List<String> sessions = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        for (JSONObject row : log.getStoredEvents()) {
            String session = StoredEvent.readSessionId(row);
            if (!sessions.contains(session)) {
                sessions.add(session);
            }
            rows.add(row.getString("type") + " " + row.optString("name") + " " + sessions.indexOf(session));
        }
        return rows;
    }

    private static void toTheBackground(ActivityController<Activity> activity) throws InterruptedException {
        activity.pause().stop();
        Thread.sleep(1200);
    }

    @Test
    public void eachStartBeginsASessionAndEachTripToTheBackgroundIsRecorded() throws Exception {
        // a new process: the event stores are one per process (EventDatabase.getInstance), and the sessions of the
        // tests before this one, still running in this JVM, go on writing to theirs
        Field stores = EventDatabase.class.getDeclaredField("instances");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
        Apptimize.sdkContext = null;
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        Apptimize.setup(first.get(), "key", new ApptimizeOptions());
        first.start().resume();
        Apptimize.track("opened-cart");
        Apptimize.track("paid", 12.25);
        toTheBackground(first);
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        Apptimize.track("paid", 3.75);
        toTheBackground(second);

        assertEquals(Arrays.asList("SESSION_START  0", "SESSION_END  1", "CUSTOM opened-cart 1", "CUSTOM paid 1",
                "BACKGROUND  1", "SESSION_START  1", "SESSION_END  2", "CUSTOM paid 2", "BACKGROUND  2"), rows());
    }
}
