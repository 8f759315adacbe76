package com.apptimize;

import org.json.JSONObject;

/**
 * Receives the live editor's messages that the channel ({@link xz#handleMessage}) routes by type;
 * the view tracker hands its own delegate to the channel (ViewTracker.getDelegate).
 */
public interface Delegate extends Listener {
    void a();

    void a(JSONObject message);

    void b(JSONObject message);

    void c(JSONObject message);

    void d(JSONObject message);

    void e(JSONObject message);

    void f(JSONObject message);

    // EventManager's names for the same messages.
    @Override
    default void onChanged() {
        a();
    }

    @Override
    default void onReset(JSONObject command) {
        a(command);
    }

    @Override
    default void onSettingsReset(JSONObject command) {
        d(command);
    }

    @Override
    default void onLevelChange(JSONObject command) {
        f(command);
    }

    @Override
    default void onClear(JSONObject command) {
        e(command);
    }

    @Override
    default void onReplace(JSONObject command) {
        c(command);
    }

    @Override
    default void onSelect(JSONObject command) {
        b(command);
    }
}
