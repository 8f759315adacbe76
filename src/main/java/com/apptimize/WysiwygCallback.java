/*
 * Activity event that carries JSON data and, when run, passes the activity and that data to the
 * hook's view tracker config-update handler.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygCallback extends PendingEvent {
    final WysiwygHook hook;
    final JSONObject wysiwygData;

    WysiwygCallback(WysiwygHook hook, JSONObject wysiwygData) {
        this.hook = hook;
        this.wysiwygData = wysiwygData;
    }

    @Override
    public void onActivity(Activity activity) {
        hook.viewTracker.handleConfigUpdate(activity, wysiwygData);
    }
}
