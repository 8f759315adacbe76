package com.apptimize;

import java.util.Map;

/**
 * Passes each test event it receives straight to the owning EventManager. Participation times go
 * to sendParticipation, and named events with their category and parameters go to sendCustomEvent.
 */
class ForwardingListener implements TestEventListener {
    final EventManager owner;

    ForwardingListener(EventManager owner) { this.owner = owner; }

    @Override
    public void onTestParticipated(long timeMillis) {
        owner.sendParticipation(timeMillis);
    }

    @Override
    public void onEvent(String event, EventCategory category, Map<String, Object> parameters) {
        owner.sendCustomEvent(event, category, parameters);
    }
}
