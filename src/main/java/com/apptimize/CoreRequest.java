/*
 * Keeps the builder state of the CoreBuilder it is built from.
 */
package com.apptimize;

public class CoreRequest {
    private final BuilderState builderState;

    CoreRequest(CoreBuilder<?> builder) {
        this.builderState = builder.builderState;
    }
}
