package com.apptimize;

import java.util.Map;

/** Forwards tracked events to another analytics library found at run time. */
public interface EventTracker {
    boolean isAvailable();

    String getProviderName();

    void trackEvent(String name, Map<String, String> parameters);

    void trackEventWithArray(String name, String[] values);
}
