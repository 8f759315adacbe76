package com.apptimize;

/**
 * Receives the events of the view changes that match.
 */
public interface ActionDispatcher {
    void dispatch(Object event);
}
