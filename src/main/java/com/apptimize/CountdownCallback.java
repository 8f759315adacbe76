/*
 * Callback that releases a shared latch when work ends, and on failure first clears a shared flag
 * so the waiting thread can read the outcome.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class CountdownCallback extends Callback {

    final MetadataEvaluator eventProcessor;
    final CountDownLatch countdownLatch;
    final AtomicBoolean result;

    CountdownCallback(MetadataEvaluator eventProcessor, CountDownLatch countdownLatch, AtomicBoolean result) {
        this.eventProcessor = eventProcessor;
        this.countdownLatch = countdownLatch;
        this.result = result;
    }

    @Override
    public void onDone() {
        countdownLatch.countDown();
    }

    @Override
    public void onFailure() {
        // The flag is set before countDown so a thread woken by the latch sees false.
        result.set(false);
        countdownLatch.countDown();
    }
}
