package com.apptimize;

/**
 * Whether the values of the node being walked are recorded (see {@link VariantRecorder}): tracking when all of its
 * conditions hold, preview when one of its activate conditions holds, paused while a condition can't be decided yet.
 */
interface RecordingSettings {
    boolean isTrackingEnabled();

    boolean isPreviewEnabled();

    boolean isPaused();
}
