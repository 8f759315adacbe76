package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of a config that the dashboard sent, as the dashboard is told of it: its id and its description.
 */
class VariantDescriptor extends JSONObject {
    VariantDescriptor(EventManager owner, Long id, TestVariant variant, EvalContext context) throws JSONException {
        put("id", id);
        put("variant", variant.toJson());
    }
}
