/*
 * Posts stored events, metrics and attributes as one JSON body to the config's endpoints, on a
 * single background thread. scheduleUpload merges calls into one delayed run and requestUpload
 * queues one at once; both hand an UploadTask to the executor. runUpload calls the attached
 * engine's uploadPendingEvents, which gathers the data and calls upload, and it does nothing
 * before attach has been called.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the stored events with the metrics and attributes to the endpoints of the config, off the caller's
 * thread. An upload that fails returns no connection, so its events stay stored for the next one.
 */
class EventUploader {
    static final String TAG = EventUploader.class.getSimpleName();
    static final long UPLOAD_DELAY_MS = 10000;

    private final ApiClient client;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ExperimentEngine owner;
    private ScheduledFuture<?> pending;

    EventUploader(ApiClient client) {
        this.client = client;
    }

    void attach(ExperimentEngine owner) {
        this.owner = owner;
    }

    /** Uploads within {@link #UPLOAD_DELAY_MS}, once for all the calls made meanwhile. */
    synchronized void scheduleUpload() {
        // A new run is scheduled only when none is waiting or the last one has finished, so five
        // calls within ten seconds give one upload.
        if (pending == null || pending.isDone()) {
            pending = executor.schedule(new UploadTask(this), UPLOAD_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** Uploads now. */
    synchronized void requestUpload() {
        // Not merged with other calls: it queues behind any running task on the same thread and
        // leaves a pending delayed run in place.
        executor.execute(new UploadTask(this));
    }

    void runUpload() {
        if (owner != null) {
            owner.uploadPendingEvents();
        }
    }

    HttpURLConnection upload(List endpoints, ConfigTree tree, ResultsSnapshot metrics,
                             Map<String, Object> appAttributes, Map<String, Object> userAttributes,
                             long version, List events, CachedState state) {
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("events", new JSONArray(events));
            json.put("metrics", metrics == null ? JSONObject.NULL : metrics.toJson());
            json.put("appAttributes", appAttributes == null ? new JSONObject() : new JSONObject(appAttributes));
            json.put("userAttributes", userAttributes == null ? new JSONObject() : new JSONObject(userAttributes));
            json.put("version", version);
            body = json.toString();
        } catch (JSONException e) {
            ApptimizeLog.logError(TAG, String.valueOf(e), e);
            // Returning null here looks like a failed connection to the caller, which then keeps
            // its events and metrics for the next attempt.
            return null;
        }
        // Endpoints are tried in list order and the first non-null connection wins; an empty list
        // or all failures return null.
        for (Object endpoint : endpoints) {
            HttpURLConnection connection = client.fetchConnection(String.valueOf(endpoint), body);
            if (connection != null) {
                return connection;
            }
        }
        return null;
    }

    void shutDown() {
        executor.shutdown();
    }
}
