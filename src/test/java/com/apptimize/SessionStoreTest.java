package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

    @Test
    public void savedValuesReadBackInATrackerMadeAnew() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        EventStore store = new DefaultEventStore(RuntimeEnvironment.getApplication(), StorageEnvironment.DEFAULT, pool);
        ContextState state = new ContextState();
        TaskRunner sdk = new TaskRunner(state, new TimerFactory(), new ApptimizeManager(state));

        SessionTracker tracker = new SessionTracker(store, sdk);
        assertTrue(tracker.putValues(AttributeKey.USER_ATTRIBUTES, false, Collections.<String, Object>singletonMap("plan", "gold")));
        assertFalse(tracker.putValues(AttributeKey.USER_ATTRIBUTES, false, Collections.<String, Object>singletonMap("plan", "gold")));
        tracker.start();
        // the save runs after its delay and ends by announcing the tracker's checksum (stop)
        tracker.awaitPending();

        SessionTracker reloaded = new SessionTracker(store, sdk);
        assertEquals("gold", reloaded.getValue(AttributeKey.USER_ATTRIBUTES, "plan"));
        assertNull(reloaded.getValue(AttributeKey.APP_ATTRIBUTES, "plan"));
        assertEquals(tracker.elapsedTime().get(), reloaded.elapsedTime().get());
    }
}
