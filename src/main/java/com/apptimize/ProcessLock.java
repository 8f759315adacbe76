package com.apptimize;

import java.io.IOException;

/**
 * A lock held across the app's processes while a replicated change is applied.
 */
public abstract class ProcessLock {
    static final String LOG_TAG = ProcessLock.class.getSimpleName();

    public abstract void lock() throws IOException;

    public abstract void unlock() throws IOException;
}
