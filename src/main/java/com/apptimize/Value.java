package com.apptimize;

/**
 * What a {@link MetadataEvaluator} evaluates and hands its {@link ResponseHandler}s: metadata of some priority.
 * An {@link EvaluatedContext} holds one; metadata of a higher priority wins over the cached one.
 */
interface Value {
    int getPriority();
}
