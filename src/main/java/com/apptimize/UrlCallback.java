package com.apptimize;

/**
 * Receives what a {@link FetchOwner} fetched from a URL, or null when the fetch failed.
 */
interface UrlCallback {
    void onResult(String url, String content);
}
