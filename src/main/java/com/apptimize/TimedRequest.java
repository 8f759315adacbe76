/*
 * Keeps the builder-state object of the TimedBuilder it was built from.
 */
package com.apptimize;

public class TimedRequest {
    private final BuilderState builderState;

    TimedRequest(TimedBuilder<?> builder) {
        this.builderState = builder.builderState;
    }
}
