package com.apptimize;

import org.json.JSONObject;

/** xz's dashboard link: the SettingsManager under xz's short names. */
class wj extends SettingsManager {
    wj(String serverUri, q2 settingsSource, lq listener, ni config) {
        super(serverUri, settingsSource, listener, config);
    }

    void a(JSONObject message) {
        send(message);
    }

    String c() {
        return getToken();
    }

    void d() {
        stop();
    }

    void f() {
        retryLater();
    }

    void g() {
        start();
    }

    boolean j() {
        return isConnected();
    }
}
