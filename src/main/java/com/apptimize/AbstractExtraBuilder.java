/*
 * Self-typed builder level adding nothing to AbstractRequestBuilder; T names the concrete builder.
 */
package com.apptimize;

public abstract class AbstractExtraBuilder<T extends AbstractExtraBuilder<T>> extends AbstractRequestBuilder<T> {
    protected AbstractExtraBuilder(BuilderState builderState) {
        super(builderState);
    }
}
