package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads the experiment metadata from the metadata URLs: asks each URL in turn (with the ETag of the stored
 * metadata when it was fetched from the same URLs) until one answers, lets the kill switch read the response,
 * parses it and hands it to the engine with the URLs' hash and the new ETag ({@link ResponseParseTask}).
 */
class ConfigSyncManager implements FeatureSource {
    static final String TAG = ConfigSyncManager.class.getSimpleName();

    final TaskRunner taskRunner;
    final ApiClient fetcher;
    final List<String> urls;
    /** Reads the kill-switch lists of each response; a response it rejects is not applied. */
    final StateCache responseFilter;
    /** The engine that keeps the metadata it was given, with the URLs' hash and the ETag. */
    final ExperimentEngine engine;

    private boolean fetching;
    private boolean ignoreEtag;
    private Boolean lastResult;

    ConfigSyncManager(TaskRunner environment, ApiClient fetcher, List<String> urls,
                      StateCache responseFilter, ExperimentEngine configStore) {
        this.taskRunner = environment;
        this.fetcher = fetcher;
        this.urls = new ArrayList<>(urls);
        this.responseFilter = responseFilter;
        this.engine = configStore;
    }

    /**
     * Fetches the metadata on the calling thread (the HTTP client is synchronous). Returns false when a sync is
     * already under way.
     */
    boolean sync() {
        final String urlsHash = Long.toString(DataCodec.checksum(urls));
        String etag;
        synchronized (this) {
            if (fetching) {
                return false;
            }
            fetching = true;
            etag = ignoreEtag ? null : storedEtag(urlsHash);
        }
        for (String url : urls) {
            SyncCallback callback = new SyncCallback(urlsHash);
            fetcher.fetchConfig(url, etag, callback);
            if (callback.answered) {
                return true;
            }
        }
        onSyncDone(false);
        return true;
    }

    /** The ETag of the stored metadata, when it came from the same URLs (the tree keeps hash and ETag). */
    private String storedEtag(String urlsHash) {
        ConfigTree current = engine.getCurrentState();
        if (current == null || !urlsHash.equals(current.getUrlsHash())) {
            return null;
        }
        return current.getEtag();
    }

    synchronized boolean isFetching() {
        return fetching;
    }

    /** Whether the last sync brought metadata in (or found it unchanged); null before the first one ends. */
    synchronized Boolean getLastResult() {
        return lastResult;
    }

    /** The dashboard's reload command: fetches the full metadata again. */
    @Override
    public void reload() {
        reset();
        sync();
    }

    /** Forgets the last outcome; the next sync asks for the full metadata, without an ETag. */
    synchronized void reset() {
        lastResult = null;
        ignoreEtag = true;
    }

    void onSyncDone(boolean ok) {
        synchronized (this) {
            fetching = false;
            lastResult = ok;
            if (ok) {
                ignoreEtag = false;
            }
        }
        // the first load is over: fresh metadata, or the stored one, is what the SDK runs on
        Apptimize.initLatch.countDown();
    }

    /** The outcome of one metadata URL: a response is parsed at once, while its connection's headers are at hand. */
    private class SyncCallback implements ResponseCallback<JSONObject> {
        final String urlsHash;
        boolean answered;

        SyncCallback(String urlsHash) {
            this.urlsHash = urlsHash;
        }

        @Override
        public void onSuccess(JSONObject result, HttpURLConnection connection) {
            answered = true;
            if (result == null) {
                onSyncDone(false);
                return;
            }
            new ResponseParseTask(ConfigSyncManager.this, result, connection, urlsHash).run();
        }

        @Override
        public void onNotModified() {
            answered = true;
            onSyncDone(true);
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onSkipped() {
        }
    }
}
