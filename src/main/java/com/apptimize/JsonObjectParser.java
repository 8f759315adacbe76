package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON object from its stored string.
 */
final class JsonObjectParser implements ValueParser<JSONObject> {
    @Override
    public JSONObject parse(String data) throws JSONException {
        return new JSONObject(data);
    }
}
