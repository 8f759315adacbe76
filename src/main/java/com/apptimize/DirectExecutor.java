package com.apptimize;

import java.util.concurrent.Executor;

/** The SDK context's executor for work whose result the caller reads right after: it runs each task on the calling thread. */
public class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
