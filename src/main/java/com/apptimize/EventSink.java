/*
 * Declares what an event pipeline accepts: stopping and resuming, enqueuing records with a flush
 * type, holding events, starting sessions, experiment updates, and the result of an upload.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

interface EventSink {
    void stop();
    void onStop();
    void onResume();
    void enqueue(EventRecord<?, ?> record, FlushType flushType);
    void onUploaded(List<JSONObject> input, HttpURLConnection con);
    void startHoldingEvents();
    boolean isStopped();
    void startSession(String type);
    void onExperimentsUpdated(Set<EventCategory> categories);
}
