/*
 * Checks ThreadRunner's two ways to run an SdkTask. enqueue hands tasks to one worker thread that
 * runs them in posting order. runNow runs a task on the calling thread with the lock held and
 * releases the lock when it returns. RecordingTask logs its id and thread into synchronized lists
 * and counts down a latch, so the test thread can wait until all five tasks have run before it
 * reads the lists.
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
public class CoreTest {

    /** Records the thread it ran on and its place in the run order. */
    static class RecordingTask extends SdkTask {
        final int id;
        final List<Integer> order;
        final List<Thread> threads;
        final CountDownLatch done;

        RecordingTask(int id, List<Integer> order, List<Thread> threads, CountDownLatch done) {
            this.id = id;
            this.order = order;
            this.threads = threads;
            this.done = done;
        }

        @Override
        public void run() {
            // The lists are synchronized because the worker writes them while the test thread
            // later reads them.
            order.add(id);
            threads.add(Thread.currentThread());
            done.countDown();
        }
    }

    @Test
    public void postedTasksRunOnTheWorkerThreadInOrder() throws Exception {
        List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        // The count of 5 matches the five tasks. If they do not all run within 5 seconds, await
        // returns false and the assertion fails instead of hanging.
        CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            ThreadRunner.enqueue(new RecordingTask(i, order, threads, done));
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));

        // The tasks run first-in, first-out, in the order they were enqueued.
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4), order);
        Thread worker = threads.get(0);
        assertNotSame(Thread.currentThread(), worker);
        // ThreadRunner.currentId reports the worker's thread id, which differs from the test
        // thread's.
        assertEquals(ThreadRunner.currentId(), worker.getId());
        for (Thread t : threads) {
            assertSame(worker, t);
        }
    }

    @Test
    public void runNowRunsOnTheCallerUnderTheLock() {
        final AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
        // The anonymous task can only write to effectively final references, so results come back
        // through AtomicReference.
        final AtomicReference<Boolean> locked = new AtomicReference<Boolean>();
        ThreadRunner.runNow(new SdkTask() {
            @Override
            public void run() {
                ranOn.set(Thread.currentThread());
                locked.set(ThreadRunner.checkLock());
            }
        });
        assertSame(Thread.currentThread(), ranOn.get());
        assertTrue(locked.get());
        // After runNow returns, the calling thread no longer holds the lock.
        assertFalse(ThreadRunner.checkLock());
    }

}
