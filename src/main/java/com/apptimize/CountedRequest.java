/*
 * Keeps the builder state of the CountedBuilder it is built from.
 */
package com.apptimize;

public class CountedRequest {
    private final BuilderState builderState;

    CountedRequest(CountedBuilder<?> builder) {
        this.builderState = builder.builderState;
    }
}
