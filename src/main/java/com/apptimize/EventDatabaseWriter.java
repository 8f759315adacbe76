package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventDatabaseWriter extends BatchCursor {
    void onExperimentsChanged(List<StoredEvent> confList);
    void onExperimentChanged(StoredEvent conf) throws JSONException;
    void onPropertyChanged(String property, String value);
    void onKeyRemoved(String property);
    void onEventsSent(List<JSONObject> events);
}
