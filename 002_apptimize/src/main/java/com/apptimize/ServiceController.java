package com.apptimize;

/** Known only from ShutdownRunnable: holds the worker that records its last lines and is closed on shutdown. */
class ServiceController {
    static final String TAG = ServiceController.class.getSimpleName();

    ServiceWorker worker;
}
