/*
 * Wraps each SdkTask in a SubmitTask bound to this submitter and hands it to the executor given at
 * construction.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

public class TaskSubmitter {
    final static String TAG = TaskSubmitter.class.getSimpleName();
    
    private final ExecutorService executor;

    public TaskSubmitter(ExecutorService executor) {
        this.executor = executor;
    }

    public void submit(final SdkTask task) {
        executor.submit(new SubmitTask(this, task));
    }
}
