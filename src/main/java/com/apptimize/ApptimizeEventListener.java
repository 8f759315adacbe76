package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface ApptimizeEventListener extends BatchCursor {
    void onExperimentsChanged(List<BaseConfig> confList);
    void onExperimentChanged(BaseConfig conf) throws JSONException;
    void onPropertyChanged(String property, String value);
    void onKeyRemoved(String property);
    void onEventsSent(List<JSONObject> events);
}
