package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dynamic variable that the app declared, as the dashboard is told of it: its key, type and default value.
 */
class VariableDescriptor extends JSONObject {
    VariableDescriptor(EventManager owner, ApptimizeVar<?> variable, String type, Object defaultValue) throws JSONException {
        put("name", ApptimizeVars.getFullKey(variable));
        put("type", type);
        put("defaultValue", defaultValue == null ? JSONObject.NULL : JSONObject.wrap(defaultValue));
    }
}
