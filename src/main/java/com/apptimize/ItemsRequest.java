/*
 * Keeps the builder state of the ItemsBuilder it is made from.
 */
package com.apptimize;

public class ItemsRequest {
    private final BuilderState builderState;

    ItemsRequest(ItemsBuilder<?> builder) {
        this.builderState = builder.builderState;
    }
}
