package com.apptimize;

import org.json.JSONObject;

/**
 * Told what happens on the dashboard link.
 */
interface SessionListener {
    void onConnected();

    void onFailed();

    void onMessage(JSONObject data);
}
