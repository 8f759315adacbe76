package com.apptimize;

/**
 * What {@link EventCaptureFilter} asks of a targeted experiment: whether it passes the forced variants (see
 * {@link ExperimentIdFilter}).
 */
interface UserFilter {
    boolean isEnabled();
}
