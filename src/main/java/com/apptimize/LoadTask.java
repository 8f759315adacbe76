package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

/**
 * Loads what one key (a URL built from the metadata's URL templates) stands for, a set of strings, through the
 * {@link ConfigManager}'s client; keeps it in the manager's {@code configs} and tells the listener.
 */
class LoadTask implements Runnable {
    final SyncResultHandler handler;
    final String key;
    final LoadListener listener;

    LoadTask(SyncResultHandler handler, String key, LoadListener listener) {
        this.handler = handler;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void run() {
        handler.owner.fetcher.fetchKeys(key, new ResponseCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> result, HttpURLConnection connection) {
                handler.owner.configs.put(key, result);
                listener.onLoaded(key);
            }

            @Override
            public void onNotModified() {
                listener.onLoaded(key);
            }

            @Override
            public void onFailure() {
                listener.onFailed(key);
            }

            @Override
            public void onSkipped() {
                listener.onFailed(key);
            }
        });
    }
}
