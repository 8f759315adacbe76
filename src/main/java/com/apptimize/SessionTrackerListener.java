package com.apptimize;

import org.json.JSONObject;

/**
 * Reads values stored in the older form, with unqualified keys, into the session tracker; the older
 * entry is removed at the next save.
 */
class SessionTrackerListener implements StoredVariable<JSONObject> {
    final SessionTracker tracker;

    SessionTrackerListener(SessionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public String getName() {
        return SessionTrackerListener.class.getSimpleName();
    }

    @Override
    public boolean isRemoved() {
        return true;
    }

    @Override
    public JSONObject getValue() {
        return null;
    }

    @Override
    public void setValue(JSONObject value) {
        if (value != null) {
            synchronized (tracker) {
                tracker.store = PropertyBag.fromJsonWithPrefix(value);
            }
        }
    }
}
