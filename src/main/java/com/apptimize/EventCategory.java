package com.apptimize;

import java.util.Locale;

/** Category of a tracked event. */
enum EventCategory {
    CUSTOM,
    INTERNAL,
    SYSTEM,
    VIEW,
    ACTION,
    MAP_EVENT;

    /** The category as it is sent. */
    public String getKey() {
        return name().toLowerCase(Locale.US);
    }

    /** Prefix of the metric counted for an event of this category; the app's own events count under their name. */
    String getV3Prefix() {
        return this == CUSTOM ? "" : getKey() + ".";
    }
}
