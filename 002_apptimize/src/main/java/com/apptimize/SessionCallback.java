package com.apptimize;

class SessionCallback implements TimeoutCallback {
    final ViewEventDispatcher dispatcher;

    private SessionCallback(ViewEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onTimeout() {
        ViewEventDispatcher.access$4000(dispatcher, false);
    }

    SessionCallback(ViewEventDispatcher dispatcher, EmptyHolder marker) {
        this(dispatcher);
    }
}
