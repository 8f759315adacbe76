package com.apptimize;

class RefreshTask2 extends Task2 {
    final ContextResolver resolver;

    RefreshTask2(ContextResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        resolver.refresh();
    }
}
