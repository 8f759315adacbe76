package com.apptimize;

/**
 * Fetches a URL for a {@link UrlFetchTask} and reports the result to its callback.
 */
interface FetchOwner {
    void fetch(String url, UrlCallback callback);
}
