/*
 * As a setting listener, it is never removed. getValue serializes the manager's current state, and
 * setValue replaces manager.state under the manager's lock, with an empty snapshot for null.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Stores a state manager's state as JSON and reads it back. */
class ValueHandler implements SettingListener<JSONObject> {
    final StateManager manager;
    final TaskRunner config;

    ValueHandler(StateManager manager, TaskRunner config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public String getCacheKey() {
        // The simple class name is the key, so every instance shares one cached entry.
        return ValueHandler.class.getSimpleName();
    }

    @Override
    public boolean shouldRemove() {
        return false;
    }

    @Override
    public JSONObject getValue() throws JSONException {
        return manager.getState().toJson();
    }

    @Override
    public void setValue(JSONObject value) {
        synchronized (manager) {
            // When parsing fails, the previous state stays in place, and the error is logged and
            // reported as JSON_FAILURE.
            try {
                manager.state = value == null ? new ResultsSnapshot() : ResultsSnapshot.fromJson(value, config);
            } catch (JSONException e) {
                ApptimizeLog.logWarning(StateManager.TAG, String.valueOf(e), e);
                config.getStore().report(EventType.JSON_FAILURE, e);
            }
        }
    }
}
