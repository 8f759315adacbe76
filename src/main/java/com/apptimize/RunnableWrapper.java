package com.apptimize;

/** Holds the Runnable that a RunnableDelegate task runs. */
class RunnableWrapper {
    final Runnable runnable;

    RunnableWrapper(Runnable runnable) {
        this.runnable = runnable;
    }
}
