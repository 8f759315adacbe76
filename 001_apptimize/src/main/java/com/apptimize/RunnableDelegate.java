package com.apptimize;

class RunnableDelegate extends Task2 {
    final RunnableWrapper wrapper;

    RunnableDelegate(RunnableWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.runnable.run();

    }

}
