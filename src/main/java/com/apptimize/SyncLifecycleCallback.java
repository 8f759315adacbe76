package com.apptimize;

/**
 * The lifecycle listener that {@link ActivityTracker} adds once the hooks are loaded, under its name there.
 */
class SyncLifecycleCallback extends LifecycleCallback {
    SyncLifecycleCallback(ViewTracker outer, SyntheticAccessMarker marker) {
        super(outer, marker);
    }
}
