package com.apptimize;

// Per-thread flag that starts out false on every thread.
class BooleanThreadLocal extends ThreadLocal<Boolean> {
    final TaskRunner owner;

    BooleanThreadLocal(TaskRunner owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean initialValue() {
        return Boolean.FALSE;
    }
}
