package com.apptimize;

/**
 * The owner-view binder under the name {@link ActivityTracker} gives it.
 */
class ObserverCallback extends ForwardingListener2 {
    ObserverCallback(ViewTracker outer, SyntheticAccessMarker marker) {
        super(outer, marker);
    }
}
