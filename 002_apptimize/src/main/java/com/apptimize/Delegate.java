package com.apptimize;

import org.json.JSONObject;

/**
 * Receives the live editor's messages that the channel ({@link xz#handleMessage}) routes by type;
 * the view tracker hands its own delegate to the channel (ViewTracker.getDelegate).
 */
public interface Delegate {
    void a();

    void a(JSONObject message);

    void b(JSONObject message);

    void c(JSONObject message);

    void d(JSONObject message);

    void e(JSONObject message);

    void f(JSONObject message);

    /** The link to the editor failed. */
    void handleFailure();
}
