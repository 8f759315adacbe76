/*
 * Produces a new VariantTypeMap, typed as a JSONObject, on each call.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonFactory {

    public static JSONObject createEmptyJson() {
        return new VariantTypeMap();
    }
}
