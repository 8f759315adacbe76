package com.apptimize;

/** xz's name for an event category (EventData): its key as sent. */
interface ae {
    String getKey();
}
