package com.apptimize;

class ExtraBuilder extends AbstractExtraBuilder<ExtraBuilder> {
    /**
     * Create a instance with the given builder state.
     *
     * @param builderState
     */
    protected ExtraBuilder(BuilderState builderState) {
        super(builderState);
    }

    @Override
    protected ExtraBuilder self() {
        return this;
    }
}
