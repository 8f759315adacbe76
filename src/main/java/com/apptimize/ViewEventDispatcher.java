package com.apptimize;

/** A view-event dispatcher whose active state a timeout turns off (see SessionCallback). */
class ViewEventDispatcher {
    private boolean active;

    void setActive(boolean active) {
        this.active = active;
    }
}
