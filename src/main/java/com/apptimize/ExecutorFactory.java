/*
 * Supplies a thread pool of CPU count plus one threads (4 CPUs gives 5) whose unbounded queue
 * keeps it at that size, with idle threads exiting after 60 seconds.
 */
package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ExecutorFactory extends BaseValueFetcher<ThreadPoolExecutor> {
    @Override
    public ThreadPoolExecutor fetch() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cpuCount + 1, cpuCount + 1, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
