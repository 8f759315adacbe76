package com.apptimize;

/** The worker of a ServiceController: records lines until it is closed. */
interface ServiceWorker {
    void record(String line);

    void close();
}
