package com.apptimize;

/**
 * A process's link to the service's hub, through which replicated calls reach the app's other processes.
 */
abstract class ServiceBase {
    abstract int getPid();

    abstract void bind();

    abstract void sendEvent(String codeName, String eventName, long uid, Object[] args);

    abstract void sendFeedback(String codeName, String eventName, long uid, Object[] args);

    abstract void setListener(Subscriber listener);

    abstract void sendSync();

    abstract void sendStop();

    abstract void close();

    abstract int getState();

    abstract boolean ownsThread(long threadId);

    abstract void onActionAdded();
}
