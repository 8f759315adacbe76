package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * The events a view's matched changes post when it is shown or hidden, keyed by trigger.
 */
class ViewEventsJson extends org.json.JSONObject {
    final ViewReference node;
    final View view;

    ViewEventsJson(ViewReference node, View view) {
        this.node = node;
        this.view = view;
        for (LayoutItem item : node.getViewState().getLayoutItems()) {
            try {
                accumulate(item.getTrigger(), item.getTriggeredEvent());
            } catch (JSONException e) {
                ApptimizeLog.logDebug(ViewNode.TAG, e.toString());
            }
        }
    }
}
