/*
 * A variant value naming a method to run. toJson adds that name to the base class's JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A code-block test's variant: the name of the ApptimizeTest method to run. */
public class TestDefinition extends ExperimentValue implements DerivedVariantConfig {
    private final String methodName;

    TestDefinition(String name, String methodName, boolean usesDefaultValue, String type, Object value) {
        super(name, type, value, usesDefaultValue);
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // Added to the object from super.toJson, so the base fields come first and then the method
        // name under METHOD.
        json.put(METHOD, methodName);
        return json;
    }
}
