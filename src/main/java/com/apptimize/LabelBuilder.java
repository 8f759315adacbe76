package com.apptimize;

class LabelBuilder extends NamedBuilder<LabelBuilder> {

    /**
     * Create a instance with the given builder state.
     *
     * @param builderState
     */
    protected LabelBuilder(BuilderState builderState) {
        super(builderState);
    }

    @Override
    protected LabelBuilder self() {
        return this;
    }
}
