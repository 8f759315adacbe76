/*
 * Keeps the state of the builder it is created from.
 */
package com.apptimize;

public class FilteredRequest {
    private final BuilderState builderState;

    FilteredRequest(FilteredBuilder<?> builder) {
        this.builderState = builder.builderState;
    }
}
