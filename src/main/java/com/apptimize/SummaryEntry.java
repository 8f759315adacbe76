/*
 * Turns named counts into JSON for a summary.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One named count of a sample summary.
 */
public class SummaryEntry {
    final String name;
    final long count;

    public SummaryEntry(String name, long count) {
        this.name = name;
        this.count = count;
    }

    static JSONArray toJsonArray(List<SummaryEntry> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (SummaryEntry entry : entries) {
            // Each entry becomes a two-element array of name then count, so ("taps", 3) gives
            // ["taps",3].
            array.put(new JSONArray().put(entry.name).put(entry.count));
        }
        return array;
    }
}
