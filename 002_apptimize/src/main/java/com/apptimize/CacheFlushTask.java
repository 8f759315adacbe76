package com.apptimize;

class CacheFlushTask extends Task2 {
    final UriStore outer;

    CacheFlushTask(UriStore outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.clearAll();
    }
}
