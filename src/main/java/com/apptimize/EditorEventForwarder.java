package com.apptimize;

import org.json.JSONObject;

/**
 * Receives the events of the path entries that match a tracked view (and the trigger events of their layout
 * items) and hands them to the live editor through the preview session.
 */
class EditorEventForwarder implements ActionDispatcher {
    final ViewTracker tracker;

    EditorEventForwarder(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void dispatch(Object event) {
        if (event instanceof JSONObject) {
            tracker.screenshotManager.sendResult((JSONObject) event);
        }
    }
}
