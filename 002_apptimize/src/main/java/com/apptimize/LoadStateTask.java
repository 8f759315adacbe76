package com.apptimize;

class LoadStateTask extends Task2 {
    final EventQueue queue;

    LoadStateTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.loadState();
    }
}
