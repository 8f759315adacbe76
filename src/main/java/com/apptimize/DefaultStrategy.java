package com.apptimize;

/**
 * The lock used before the manager knows its process: a single process needs no lock.
 */
class DefaultStrategy extends ProcessLock {
    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }
}
