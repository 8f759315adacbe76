package com.apptimize;

import java.util.Map;

// Told by ExperimentEngine when a variant's value is used and when an event is tracked.
interface TestEventListener {
    void onTestParticipated(long variantId);

    void onEvent(String name, EventCategory type, Map<String, Object> parameters);
}
