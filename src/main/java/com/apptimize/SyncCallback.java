package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

interface SyncCallback {
    void onStart();
    void onStop();
    void onResume();
    void onSessionResponse(EventRecord<?, ?> record, FlushType flushType);
    void onBatchResponse(List<JSONObject> input, HttpURLConnection con);
    void onFinish();
    boolean isActive();
    void onMessage(String type);
    void onExperimentsUpdated(Set<EventCategory> categories);
}
