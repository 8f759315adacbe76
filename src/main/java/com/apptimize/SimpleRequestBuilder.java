package com.apptimize;

public class SimpleRequestBuilder extends CoreBuilder<SimpleRequestBuilder> {
    /**
     * Create a instance with the given builder state.
     *
     * @param builderState
     */
    protected SimpleRequestBuilder(BuilderState builderState) {
        super(builderState);
    }

    @Override
    public SimpleRequestBuilder self() {
        return this;
    }
}
