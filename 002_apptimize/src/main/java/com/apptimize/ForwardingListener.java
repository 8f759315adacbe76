package com.apptimize;

import java.util.Map;

class ForwardingListener implements EventReceiver {
    final Apptimize owner;

    private ForwardingListener(Apptimize owner) { this.owner = owner; }

    @Override
    public void onTick(long timeMillis) {
        owner.sendTimestamp(timeMillis);
    }

    @Override
    public void onEvent(String event, EventData category, Map<String, Object> parameters) {
        owner.sendEvent(event, category, parameters);
    }
}
