package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event posted when the matched view is shown or hidden, as its trigger names.
 */
public class LayoutItem extends Item {
    private final String trigger;

    public LayoutItem(JSONObject event, String trigger) {
        super(event);
        this.trigger = trigger;
    }

    public String getTrigger() {
        return trigger;
    }

    public JSONObject getTriggeredEvent() {
        return getEvent();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put(KEY_TRIGGER, trigger);
    }
}
