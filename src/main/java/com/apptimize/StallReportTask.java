package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Reports a stall that the watchdog saw, with its reason and the captured stacks, as an event of the SDK context. */
class StallReportTask extends SdkTask {
    private final PollingThread thread;
    private final String reason;
    private final String stack;

    StallReportTask(PollingThread thread, String reason, String stack) {
        this.thread = thread;
        this.reason = reason;
        this.stack = stack;
    }

    @Override
    public void run() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("reason", reason);
        properties.put("stack", stack);
        ThreadStackSampler.config.getStore().logEvent(EventType.REPORTING, properties);
    }
}
