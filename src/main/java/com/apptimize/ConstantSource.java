/*
 * Reads one named user attribute from the evaluation context as a condition's value, and
 * serializes itself as that name under a fixed JSON key; clear has nothing to reset.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A Condition's value source: the user attribute of the given name.
class ConstantSource extends DataProperty {
    private static final String KEY = "";
    final String name;

    ConstantSource(String name) {
        super(null);
        this.name = name;
    }

    @Override
    public Object getValue(EvalContext context) {
        return context.getUserAttributes().get(name);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(KEY, name);
    }

    @Override
    public void clear() {
    }
}
