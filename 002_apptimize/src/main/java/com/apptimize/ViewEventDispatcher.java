package com.apptimize;

/** A view-event dispatcher whose active state a timeout turns off (see SessionCallback). */
class ViewEventDispatcher {
    private boolean active;

    static void access$4000(ViewEventDispatcher dispatcher, boolean active) {
        dispatcher.active = active;
    }
}
