package com.apptimize;

/**
 * The dispatcher of the matched items' events under the name {@link ActivityTracker} gives it.
 */
class TrackerCallbacks extends EditorEventForwarder {
    TrackerCallbacks(ViewTracker tracker) {
        super(tracker);
    }
}
