/*
 * When its timeout fires, marks the view event dispatcher inactive; the marker constructor
 * delegates to the private one.
 */
package com.apptimize;

class SessionCallback implements TimeoutCallback {
    final ViewEventDispatcher dispatcher;

    private SessionCallback(ViewEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onTimeout() {
        dispatcher.setActive(false);
    }

    SessionCallback(ViewEventDispatcher dispatcher, EmptyHolder marker) {
        this(dispatcher);
    }
}
