package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Posted by PendingUpdate once both the session's config and the server time are known: records the SDK's UPDATE
 * event with them, under the label of the SDK's run mode.
 */
class UpdateTask extends SdkTask {
    final PendingUpdate update;
    final String label;

    UpdateTask(PendingUpdate update, String label) {
        this.update = update;
        this.label = label;
    }

    @Override
    public void run() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("mode", label);
        properties.put("sessionStart", PendingUpdate.getSessionStart(update));
        properties.put("sessionId", PendingUpdate.getSessionId(update));
        properties.put("serverTime", PendingUpdate.getServerTime(update));
        properties.put("mainThread", PendingUpdate.isSampled(update));
        properties.put("flagFirst", PendingUpdate.getFlagFirst(update));
        properties.put("flagSecond", PendingUpdate.getFlagSecond(update));
        Apptimize.sdkContext.getStore().logEvent(EventType.UPDATE, properties);
    }
}
