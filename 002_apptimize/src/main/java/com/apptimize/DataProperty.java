package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class DataProperty {
    private DataProperty() {
    }

    public boolean matches(EvalContext httpResponse) {
        return false;
    }

    public abstract Object getValue(EvalContext httpResponse);

    public abstract void writeTo(JSONObject serializer) throws JSONException;

    public abstract void clear();

    DataProperty(EmptyHolder marker) {
        this();
    }
}
