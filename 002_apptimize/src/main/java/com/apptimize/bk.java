package com.apptimize;

import org.json.JSONException;

/** One dynamic variable as xz sends it (VariableDescriptor). */
class bk extends VariableDescriptor {
    bk(xz owner, ApptimizeVar<?> variable, String type, Object defaultValue) throws JSONException {
        super(null, variable, type, defaultValue);
    }
}
