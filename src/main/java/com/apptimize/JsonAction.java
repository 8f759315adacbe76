package com.apptimize;

import org.json.JSONObject;

abstract class JsonAction {
    // Evaluates the action under the context.
    public abstract Object evaluate(EvalContext context);

    // Modifies jsonData object by applying changes specified by the action object.
    public abstract void apply(JSONObject jsonData);

    // Resets action state.
    public abstract void reset();

    // Returns false unless overridden.
    public boolean matches(EvalContext context) {
        return false;
    }
}
