package com.apptimize;

/**
 * What an {@link EventProcessor} evaluates and hands its {@link ResponseHandler}s: metadata of some priority.
 * A {@link EvaluatedContext} holds one; metadata of a higher priority wins over the cached one.
 */
interface Value {
    int getPriority();
}
