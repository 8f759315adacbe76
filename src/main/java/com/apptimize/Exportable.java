package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A metadata node that writes itself back to JSON.
 */
public interface Exportable {

    JSONObject toJson() throws JSONException;
}
