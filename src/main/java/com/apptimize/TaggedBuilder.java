package com.apptimize;

class TaggedBuilder extends FilteredBuilder<TaggedBuilder> {
    /**
     * Create a instance with the given builder state.
     *
     * @param builderState
     */
    protected TaggedBuilder(BuilderState builderState) {
        super(builderState);
    }

    @Override
    protected TaggedBuilder self() {
        return this;
    }
}
