package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a bucket's hash: a fixed string ({@link StringValue}) or the user id ({@link ByteValue}).
 */
public abstract class Rule {
    static final String KEY_TYPE = "type";
    static final String KEY_VALUE = "value";
    static final String TYPE_STRING = "string";
    static final String TYPE_USER_ID = "userId";

    public static Rule fromJson(JSONObject json) throws JSONException {
        String type = json.getString(KEY_TYPE);
        if (TYPE_STRING.equals(type)) {
            return new StringValue(json.getString(KEY_VALUE));
        }
        if (TYPE_USER_ID.equals(type)) {
            return new ByteValue();
        }
        throw new JSONException("unknown rule type: " + type);
    }

    public abstract JSONObject toJson() throws JSONException;
}
