package com.apptimize;

class SimpleBuilder extends AbstractSimpleBuilder<SimpleBuilder> {
    /**
     * Create a instance with the given builder state.
     *
     * @param builderState
     */
    protected SimpleBuilder(BuilderState builderState) {
        super(builderState);
    }

    @Override
    protected SimpleBuilder self() {
        return this;
    }
}
