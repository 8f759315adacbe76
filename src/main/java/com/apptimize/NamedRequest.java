/*
 * Keeps the builder state of the NamedBuilder it was built from.
 */
package com.apptimize;

public class NamedRequest {
    private final BuilderState builderState;

    NamedRequest(NamedBuilder<?> builder) {
        this.builderState = builder.builderState;
    }
}
