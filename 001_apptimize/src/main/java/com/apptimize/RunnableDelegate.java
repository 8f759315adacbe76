package com.apptimize;

class RunnableDelegate extends ConfigFlags {
    final RunnableWrapper wrapper;

    RunnableDelegate(RunnableWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.runnable.run();

    }

}
