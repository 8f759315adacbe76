/*
 * Process-wide executors created once at class load: a single-thread scheduler for delayed work, a
 * single-thread executor that runs tasks in order, and a pool built by TaskExecutor.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorHolder {
    public static final String TAG = ExecutorHolder.class.getSimpleName();
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static final ExecutorService singleThread = Executors.newSingleThreadExecutor();
    public static final ThreadPoolExecutor pool = TaskExecutor.newThreadPool(TAG, null, new ExecutorFactory());
    
}
