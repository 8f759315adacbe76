package com.apptimize;

/**
 * What {@link EventCaptureFilter} asks of a targeted experiment: whether the experiments it hands out are enabled.
 */
interface UserFilter {
    boolean isEnabled();
}
