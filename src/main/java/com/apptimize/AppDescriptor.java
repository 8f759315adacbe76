package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app a ProjectConfig is meant for: ProjectConfig keeps only the entries whose appId is the running app's.
 */
class AppDescriptor {
    final String appId;

    private AppDescriptor(String appId) {
        this.appId = appId;
    }

    /** Reads the app's id. */
    static AppDescriptor fromJson(JSONObject json) throws JSONException {
        return new AppDescriptor(json.getString("appId"));
    }
}
