package com.apptimize;

/**
 * The fragment callback that {@link ActivityTracker} registers with its {@link ChildFilter}, under its name there.
 */
class LoaderCallback extends TrackerCallback {
    LoaderCallback(ViewTracker outer, SyntheticAccessMarker marker) {
        super(outer, marker);
    }
}
