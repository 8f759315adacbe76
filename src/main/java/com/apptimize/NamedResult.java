/*
 * Base for the deferred fetchers; each instance stores, at construction, what
 * TraceLogger.callerLocation returns for it as its label.
 */
package com.apptimize;

public abstract class NamedResult<E> implements DeferredResult<E> {

    public static boolean toggled;

    private String label = TraceLogger.callerLocation(this);

    public String getLabel() {
        return label;
    }
}
