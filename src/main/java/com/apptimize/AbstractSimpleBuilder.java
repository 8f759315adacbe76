/*
 * Self-typed builder level adding nothing to CoreBuilder; T names the concrete builder.
 */
package com.apptimize;

public abstract class AbstractSimpleBuilder<T extends AbstractSimpleBuilder<T>> extends CoreBuilder<T> {
    protected AbstractSimpleBuilder(BuilderState builderState) {
        super(builderState);
    }
}
