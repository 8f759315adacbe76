package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sample taken at a time, with its value; subclasses add their own fields to its JSON form.
 */
public abstract class SampleRecord {
    final long time;
    final double value;

    protected SampleRecord(long time, double value) {
        this.time = time;
        this.value = value;
    }

    protected abstract void writeJson(JSONObject json) throws JSONException;

    protected abstract String getTypeName();
}
