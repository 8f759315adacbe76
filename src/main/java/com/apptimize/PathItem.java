package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item a variant sets that changes views: its path entry.
 */
public class PathItem extends VariantItem {
    private final PathEntry entry;

    public PathItem(PathEntry entry) {
        this.entry = entry;
    }

    public PathEntry getEntry() {
        return entry;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return entry.toJson();
    }
}
