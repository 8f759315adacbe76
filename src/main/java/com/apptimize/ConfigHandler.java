/*
 * Hands a JSON value stored under this listener's key to a StateManager. setValue rebuilds the
 * manager's state from that value through ResultsSnapshot.fromJson, and shouldRemove asks for the
 * stored entry to be dropped.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a state manager's state stored under its older key; the older entry is removed at the next save.
 */
class ConfigHandler implements SettingListener<JSONObject> {
    final StateManager manager;
    final TaskRunner taskRunner;

    ConfigHandler(StateManager manager, TaskRunner taskRunner) {
        this.manager = manager;
        this.taskRunner = taskRunner;
    }

    @Override
    public String getCacheKey() {
        // The key is the class's simple name, so renaming the class changes which stored entry is
        // read.
        return ConfigHandler.class.getSimpleName();
    }

    @Override
    public boolean shouldRemove() {
        return true;
    }

    @Override
    public JSONObject getValue() {
        return null;
    }

    @Override
    public void setValue(JSONObject value) {
        // A missing stored value leaves the manager's current state untouched.
        if (value == null) {
            return;
        }
        // Locks the manager itself, so the state swap does not interleave with other code that
        // synchronizes on the same manager.
        synchronized (manager) {
            try {
                manager.state = ResultsSnapshot.fromJson(value, taskRunner);
            } catch (JSONException e) {
                ApptimizeLog.logWarning(StateManager.TAG, String.valueOf(e), e);
                taskRunner.getStore().report(EventType.JSON_FAILURE, e);
            }
        }
    }
}
