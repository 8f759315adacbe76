/*
 * Keeps the BuilderState taken from the request builder when it is constructed.
 */
package com.apptimize;

public class BasicRequest {
    private final BuilderState builderState;

    BasicRequest(AbstractRequestBuilder<?> builder) {
        this.builderState = builder.builderState;
    }
}
