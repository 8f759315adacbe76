package com.apptimize;

/**
 * What {@link EventCaptureFilter} asks before the rules: whether something else decided about the node being walked
 * (set, and with which value), or turns it on whatever its rules say (force enabled).
 */
interface BucketDecision {
    boolean isSet();

    boolean getValue();

    boolean isForceEnabled();
}
