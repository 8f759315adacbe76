package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JsonArrayParser
 *
 * Parses JSON array from JSON string.
 */

final class JsonArrayParser implements ValueParser<JSONArray>
{
    @Override
    public JSONArray parse(String jsonValue) throws JSONException
    {
        return new JSONArray(jsonValue);
    }
}
