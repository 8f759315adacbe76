package com.apptimize;

/**
 * Runs the fetch of a {@link UrlFetchTask} on the background pool.
 */
class UrlFetcher implements Runnable {
    final UrlFetchTask task;

    UrlFetcher(UrlFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.fetch(task.url, task.callback);
    }
}
