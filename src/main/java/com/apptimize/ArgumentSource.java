package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A Condition's value source: a system value from the context's attribute store.
// Its string values are versions, so the Condition compares them as versions.
class ArgumentSource extends DataProperty {
    private static final String KEY = "";
    final String keyPath;

    ArgumentSource(String keyPath) {
        super(null);
        this.keyPath = keyPath;
    }

    @Override
    public boolean matches(EvalContext context) {
        return true;
    }

    @Override
    public Object getValue(EvalContext context) {
        AttributeStore store = context.getSource();
        if (store == null || !store.hasKey(keyPath)) {
            return null;
        }
        return store.getValue(keyPath);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(KEY, keyPath);
    }

    @Override
    public void clear() {
    }
}
