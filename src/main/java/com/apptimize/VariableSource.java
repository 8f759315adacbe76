package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A Condition's value source: an attribute of any scope, by its qualified key.
class VariableSource extends DataProperty {
    private static final String KEY = "";
    final String key;

    VariableSource(String key) {
        super(null);
        this.key = key;
    }

    @Override
    public Object getValue(EvalContext context) {
        return context.getAllAttributes().get(key);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(KEY, key);
    }

    @Override
    public void clear() {
    }
}
