package com.apptimize;

/** Holds the worker that records its last lines and is closed on shutdown (see ShutdownRunnable). */
class ServiceController {
    static final String TAG = ServiceController.class.getSimpleName();

    ServiceWorker worker;
}
