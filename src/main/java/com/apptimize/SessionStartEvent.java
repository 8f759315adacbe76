package com.apptimize;

class SessionStartEvent extends EventRecord<SessionStartEvent, SessionStartFactory> {
    String newSessionId;

    SessionStartEvent() {
        super(RecordType.SESSION_START, null);
    }

    SessionStartEvent setNewSessionId(String newSessionId) {
        this.newSessionId = newSessionId;
        return this;
    }

    @Override
    protected SessionStartEvent self() {
        return this;
    }

    @Override
    protected SessionStartFactory build() {
        return new SessionStartFactory(this);
    }
}
