/*
 * Puts the HttpURLConnection of a successful request into an AtomicReference the caller shares;
 * the other three outcomes leave the reference as it was.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the connection of a successful {@link ApiClient#fetchConnection} request.
 */
class ConnectionCallback implements ResponseCallback<String> {
    final ApiClient client;
    private final AtomicReference<HttpURLConnection> ref;

    ConnectionCallback(ApiClient client, AtomicReference<HttpURLConnection> ref) {
        this.client = client;
        this.ref = ref;
    }

    @Override
    public void onSuccess(String result, HttpURLConnection connection) {
        // Only the connection is kept; the result string is dropped.
        ref.set(connection);
    }

    @Override
    public void onNotModified() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onSkipped() {
    }
}
