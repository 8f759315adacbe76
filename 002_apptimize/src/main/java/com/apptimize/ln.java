package com.apptimize;

import java.util.Map;

/** Forwards tracked events and participations to xz (the twin of EventManager's ForwardingListener). */
class ln implements TestEventListener {
    final xz owner;

    ln(xz owner, EmptyHolder marker) {
        this.owner = owner;
    }

    @Override
    public void onTestParticipated(long timeMillis) {
        owner.sendTimestamp(timeMillis);
    }

    @Override
    public void onEvent(String event, EventData category, Map<String, Object> parameters) {
        owner.sendEvent(event, category, parameters);
    }
}
