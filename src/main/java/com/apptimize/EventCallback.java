package com.apptimize;

/**
 * The editor-link handler under the name {@link ActivityTracker} gives it.
 */
class EventCallback extends WysiwygHook {
    EventCallback(ViewTracker viewTracker, SyntheticAccessMarker marker) {
        super(viewTracker, marker);
    }
}
