package com.apptimize;

class SetSessionTask extends SdkTask {
    final EventQueue queue;
    final String sessionId;

    SetSessionTask(EventQueue queue, String sessionId) {
        this.queue = queue;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        queue.updateSessionId(sessionId);
    }
}
