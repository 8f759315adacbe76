package com.apptimize;

class RefreshTask2 extends Task2 {
    final UriStore resolver;

    RefreshTask2(UriStore resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        resolver.clearAll();
    }
}
