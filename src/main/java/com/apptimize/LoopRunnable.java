package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Body of the runner's worker thread: registers the thread, releases the starter, then loops. */
class LoopRunnable implements Runnable {
    final ThreadRunner runner;
    final CountDownLatch latch;

    LoopRunnable(ThreadRunner runner, CountDownLatch latch) {
        this.runner = runner;
        this.latch = latch;
    }

    @Override
    public void run() {
        runner.currentId = Thread.currentThread().getId();
        runner.running = true;
        latch.countDown();
        runner.workerLoop();
    }
}
