package com.apptimize;

/** Known only from RunnableDelegate: holds the Runnable that the delegate task runs. */
class RunnableWrapper {
    final Runnable runnable;

    RunnableWrapper(Runnable runnable) {
        this.runnable = runnable;
    }
}
