package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores an experiment store's state as JSON and reads it back.
 */
class StateVariableHandler implements StoredVariable<JSONObject> {
    final ExperimentStore store;
    final TaskRunner settings;

    StateVariableHandler(ExperimentStore store, TaskRunner settings) {
        this.store = store;
        this.settings = settings;
    }

    @Override
    public String getName() {
        return StateVariableHandler.class.getSimpleName();
    }

    @Override
    public boolean isRemoved() {
        return false;
    }

    @Override
    public JSONObject getValue() throws JSONException {
        // not under the experiment store's lock (see VersionVariableHandler)
        return store.state.toJson();
    }

    @Override
    public void setValue(JSONObject value) {
        try {
            store.state = value == null ? new ResultsSnapshot() : ResultsSnapshot.fromJson(value, settings);
        } catch (JSONException e) {
            ApptimizeLog.logWarning(ExperimentStore.TAG, String.valueOf(e), e);
            settings.getStore().report(EventType.JSON_FAILURE, e);
        }
    }
}
