/*
 * Common base for deferred-result fetchers; each gets a name from TraceLogger.callerLocation when
 * it is constructed.
 */
package com.apptimize;

public abstract class BaseValueFetcher<E> implements DeferredResult<E>
{
    public String getName()
    {
        return this.name;
    }

    private String name = TraceLogger.callerLocation(this);
    public static int instanceCount = 0;
}
