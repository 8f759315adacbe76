package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Receives the outcome of an {@link ApiClient} request.
 */
interface ResponseCallback<T> {
    void onSuccess(T result, HttpURLConnection connection);

    void onNotModified();

    void onFailure();

    void onSkipped();
}
