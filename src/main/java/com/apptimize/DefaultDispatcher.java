/*
 * A ServiceBase that does nothing: it answers the current process id and state 0, owns no thread,
 * and ignores every bind, send, listener and lifecycle call.
 */
package com.apptimize;

/**
 * The manager's link before it is initialized: the process is alone, so nothing is sent anywhere.
 */
class DefaultDispatcher extends ServiceBase {
    final ApptimizeManager manager;

    DefaultDispatcher(ApptimizeManager manager) {
        this.manager = manager;
    }

    @Override
    int getPid() {
        // The pid of the process running this code, as android.os.Process reports it.
        return android.os.Process.myPid();
    }

    @Override
    void bind() {
    }

    @Override
    void sendEvent(String codeName, String eventName, long uid, Object[] args) {
    }

    @Override
    void sendFeedback(String codeName, String eventName, long uid, Object[] args) {
    }

    @Override
    void setListener(Subscriber listener) {
    }

    @Override
    void sendSync() {
    }

    @Override
    void sendStop() {
    }

    @Override
    void close() {
    }

    @Override
    int getState() {
        return 0;
    }

    @Override
    boolean ownsThread(long threadId) {
        // It starts no threads, so no thread id matches.
        return false;
    }

    @Override
    void onActionAdded() {
    }
}
