package com.apptimize;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device, as the dashboard link's hello message tells it.
 */
class DeviceInfo extends JSONObject {
    DeviceInfo(LinkSessionCallback owner) throws JSONException {
        put("manufacturer", Build.MANUFACTURER);
        put("model", Build.MODEL);
        put("osVersion", Build.VERSION.RELEASE);
        put("sdkInt", Build.VERSION.SDK_INT);
    }
}
