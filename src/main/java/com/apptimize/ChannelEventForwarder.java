package com.apptimize;

import java.util.Map;

/** Forwards tracked events and participations to the editor channel, as EventManager's ForwardingListener does. */
class ChannelEventForwarder implements TestEventListener {
    final EditorChannel owner;

    ChannelEventForwarder(EditorChannel owner, EmptyHolder marker) {
        this.owner = owner;
    }

    @Override
    public void onTestParticipated(long timeMillis) {
        owner.sendParticipation(timeMillis);
    }

    @Override
    public void onEvent(String event, EventCategory category, Map<String, Object> parameters) {
        owner.sendEvent(event, category, parameters);
    }
}
