package com.apptimize;

/** Known only from SessionCallback: a view-event dispatcher whose active state a timeout turns off. */
class ViewEventDispatcher {
    private boolean active;

    static void access$4000(ViewEventDispatcher dispatcher, boolean active) {
        dispatcher.active = active;
    }
}
