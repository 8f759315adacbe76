package com.apptimize;

import org.json.JSONObject;

/** Stores a session tracker's values as JSON and reads them back. */
class SessionTrackerCallback implements StoredVariable<JSONObject> {
    final SessionTracker tracker;

    SessionTrackerCallback(SessionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public String getName() {
        return SessionTrackerCallback.class.getSimpleName();
    }

    @Override
    public boolean isRemoved() {
        return false;
    }

    @Override
    public JSONObject getValue() {
        return tracker.store.toJson();
    }

    @Override
    public void setValue(JSONObject value) {
        synchronized (tracker) {
            tracker.store = value == null ? new PropertyBag() : PropertyBag.fromJson(value);
        }
    }
}
