package com.apptimize;

/**
 * The owner-view binder under the name {@link ActivityTracker} gives it.
 */
class ObserverCallback extends ViewTrackerBinder {
    ObserverCallback(ViewTracker outer, SyntheticAccessMarker marker) {
        super(outer, marker);
    }
}
