package com.apptimize;

class SessionEndEvent extends EventRecord<SessionEndEvent, SessionEndFactory> {
    String previousSessionId;

    SessionEndEvent() {
        super(RecordType.SESSION_END, null);
    }

    SessionEndEvent setPreviousSessionId(String previousSessionId) {
        this.previousSessionId = previousSessionId;
        return this;
    }

    @Override
    protected SessionEndEvent self() {
        return this;
    }

    @Override
    protected SessionEndFactory build() {
        return new SessionEndFactory(this);
    }
}
