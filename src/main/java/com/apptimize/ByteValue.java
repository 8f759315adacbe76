package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hash step that feeds the bytes of the user id.
 */
public class ByteValue extends Rule {

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_TYPE, TYPE_USER_ID);
        return json;
    }
}
