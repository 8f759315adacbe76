package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's setup, as the dashboard link's hello message tells it.
 */
class ConfigInfo extends JSONObject {
    ConfigInfo(LinkSessionCallback owner) throws JSONException {
        put("installId", owner.eventManager.installId);
    }
}
