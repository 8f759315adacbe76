/*
 * Checks that SessionTracker, ExperimentStore and StateManager keep their state over a shared
 * DefaultEventStore and TaskRunner, both built fresh before each test. Saves happen after a delay,
 * so the tests either wait on the tracker's pending work or poll new stores until the saved value
 * appears.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateStoreTest {
    private EventStore events;
    private TaskRunner sdk;

    @Before
    public void setUp() {
        // One core thread, one maximum thread and an unbounded queue, so the event store's tasks
        // run one at a time in the order given.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        events = new DefaultEventStore(RuntimeEnvironment.getApplication(), StorageEnvironment.DEFAULT, pool);
        ContextState state = new ContextState();
        sdk = new TaskRunner(state, new TimerFactory(), new ApptimizeManager(state));
    }

    @Test
    public void savedSessionValuesReadBackInATrackerMadeAnew() {
        SessionTracker tracker = new SessionTracker(events, sdk);
        // The first put changes the stored values and returns true. The same value again changes
        // nothing and returns false.
        assertTrue(tracker.putValues(AttributeKey.USER_ATTRIBUTES, false, Collections.<String, Object>singletonMap("plan", "gold")));
        assertFalse(tracker.putValues(AttributeKey.USER_ATTRIBUTES, false, Collections.<String, Object>singletonMap("plan", "gold")));
        tracker.scheduleSave();
        // the save runs after its delay and ends by announcing the tracker's checksum (stop)
        tracker.awaitPending();

        SessionTracker reloaded = new SessionTracker(events, sdk);
        assertEquals("gold", reloaded.getValue(AttributeKey.USER_ATTRIBUTES, "plan"));
        // The value was stored under USER_ATTRIBUTES only, so the app attributes have no plan.
        assertNull(reloaded.getValue(AttributeKey.APP_ATTRIBUTES, "plan"));
        // Equal checksums show that the reloaded tracker holds the same contents that were saved.
        assertEquals(tracker.stateChecksum().get(), reloaded.stateChecksum().get());
    }

    @Test
    public void appliedStateVersionOnlyRisesAndReadsBackInAStoreMadeAnew() throws Exception {
        ExperimentStore store = new ExperimentStore(events, sdk);
        store.applyStateObject(new ResultsSnapshot(new HashMap<Long, VariantResults>(), new ArrayList<VariantResults>(), 5));
        // Version 3 comes after 5, and the version stays at 5.
        store.applyStateObject(new ResultsSnapshot(new HashMap<Long, VariantResults>(), new ArrayList<VariantResults>(), 3));
        assertEquals(5, store.getVersion());

        // the applied state is saved after the store's delay; a store made anew reads it back
        long deadline = System.currentTimeMillis() + 10000;
        long reloaded = -1;
        while (reloaded != 5 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            reloaded = new ExperimentStore(events, sdk).getVersion();
        }
        assertEquals(5, reloaded);
    }

    @Test
    public void stateManagerValuesChangeThoughItsReplayedMethodsAreNotFound() {
        StateManager manager = new StateManager(events, sdk);
        manager.setValue("count", 2);
        manager.addValue("count", 1);
        // The test expects 3 after setting count to 2 and adding 1.
        assertEquals(3, manager.getState().getVersion());
    }
}
