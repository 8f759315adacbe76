/*
 * Task that empties the URI store by calling clearAll when it runs.
 */
package com.apptimize;

class CacheFlushTask extends SdkTask {
    final UriStore outer;

    CacheFlushTask(UriStore outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.clearAll();
    }
}
