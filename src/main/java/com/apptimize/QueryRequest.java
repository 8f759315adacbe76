/*
 * Keeps the builder state of the QueryBuilder it is made from.
 */
package com.apptimize;

public class QueryRequest {
    private final BuilderState builderState;

    QueryRequest(QueryBuilder<?> builder) {
        this.builderState = builder.builderState;
    }
}
