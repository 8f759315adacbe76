package com.apptimize;

public abstract class CoreBuilder<T extends CoreBuilder<T>> extends BaseBuilder<T, CoreRequest> {

    /**
     * Create a new CoreBuilder with a given state.
     *
     * @param builderState
     */
    public CoreBuilder(BuilderState builderState) {
        super(builderState);
    }

    @Override
    public CoreRequest build() {
        return new CoreRequest(this);
    }
}
