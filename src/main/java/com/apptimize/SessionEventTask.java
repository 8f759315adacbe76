package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Posted by SessionState once both the session's config and the server time are known: records the SDK's UPDATE
 * event with them, under the label of the SDK's run mode.
 */
class SessionEventTask extends SdkTask {
    final SessionState state;
    final String label;

    SessionEventTask(SessionState state, String label) {
        this.state = state;
        this.label = label;
    }

    @Override
    public void run() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("mode", label);
        properties.put("sessionId", SessionState.getSessionId(state));
        properties.put("sessionTime", SessionState.getSessionTime(state));
        properties.put("serverTime", SessionState.getServerTime(state));
        properties.put("mainThread", SessionState.isInitTime(state));
        properties.put("enabled", SessionState.isEnabled(state));
        properties.put("tracked", SessionState.isTracked(state));
        Apptimize.sdkContext.getStore().logEvent(EventType.UPDATE, properties);
    }
}
