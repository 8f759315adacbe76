package com.apptimize;

/**
 * The change-set rebuild under the name {@link ActivityTracker} gives it.
 */
class ListenerHub extends ApplyViewsTask {
    ListenerHub(ViewTracker outer, boolean applyImmediately) {
        super(outer, applyImmediately);
    }
}
