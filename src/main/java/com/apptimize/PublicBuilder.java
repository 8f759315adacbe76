package com.apptimize;

public class PublicBuilder extends AbstractRequestBuilder<PublicBuilder> {
    /**
     * Create a instance with the given builder state.
     *
     * @param builderState
     */
    protected PublicBuilder(BuilderState builderState) {
        super(builderState);
    }

    @Override
    public PublicBuilder self() {
        return this;
    }
}
