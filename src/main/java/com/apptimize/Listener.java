package com.apptimize;

import org.json.JSONObject;

/**
 * Takes the dashboard's editor commands that EventManager routes by type, and the news that the link failed.
 * The view tracker's Delegate is one.
 */
public interface Listener {
    void onChanged();

    void onReset(JSONObject command);

    void onSettingsReset(JSONObject command);

    void onLevelChange(JSONObject command);

    void onClear(JSONObject command);

    void onReplace(JSONObject command);

    void onSelect(JSONObject command);

    void handleFailure();
}
