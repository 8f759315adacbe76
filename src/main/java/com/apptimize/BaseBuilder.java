package com.apptimize;

public abstract class BaseBuilder<T extends BaseBuilder<T, R>, R> {
    protected final BuilderState builderState;

    /**
     * Create a builder with a state.
     *
     * @param builderState
     */
    protected BaseBuilder(BuilderState builderState) {
        this.builderState = builderState;
    }

    public abstract R build();

    protected abstract T self();
}
