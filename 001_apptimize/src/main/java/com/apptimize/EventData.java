package com.apptimize;

/** Category of a tracked event. */
enum EventData {
    CUSTOM,
    INTERNAL,
    SYSTEM,
    VIEW,
    ACTION,
    MAP_EVENT
}
