package com.apptimize;

/**
 * Where the engine registers for changes of the pending count (see {@link ExperimentEngine#registerCallback}).
 */
interface CallbackRegistry {
    void register(PendingCountCallback callback);
}
