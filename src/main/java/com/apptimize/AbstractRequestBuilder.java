/*
 * Base for builders of BasicRequest; the self-referencing type parameter lets subclasses chain
 * calls, and build hands the builder itself to the request constructor.
 */
package com.apptimize;

public abstract class AbstractRequestBuilder<T extends AbstractRequestBuilder<T>> extends
                                                                                   BaseBuilder<T, BasicRequest> {
    /**
     * Create a builder with a state.
     *
     * @param builderState
     */
    public AbstractRequestBuilder(BuilderState builderState) {
        super(builderState);
    }

    @Override
    public BasicRequest build() {
        return new BasicRequest(this);
    }
}
