package com.apptimize;

/**
 * The dispatcher of the matched items' events under the name {@link ActivityTracker} gives it.
 */
class TrackerCallbacks extends ObserverManager {
    TrackerCallbacks(ViewTracker tracker) {
        super(tracker);
    }
}
