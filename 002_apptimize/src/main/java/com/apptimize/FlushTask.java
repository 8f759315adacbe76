package com.apptimize;

class FlushTask extends Task2 {
    FlushTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onDone();
    }

    final Callback callback;
}
