package com.apptimize;

/**
 * What {@link EventCaptureFilter} asks of the rules of the node being walked: whether all of its conditions hold
 * (allowed), and whether one of its activate conditions holds (forced on).
 */
interface ConditionVerdict {
    boolean isAllowed();

    boolean isForced();
}
