/*
 * Builder for CountedRequest holding a count; setCount returns the concrete builder for chaining,
 * and build passes the builder to the request.
 */
package com.apptimize;

public abstract class CountedBuilder<T extends CountedBuilder<T>> extends BaseBuilder<T, CountedRequest> {
    private int count;

    public CountedBuilder(BuilderState builderState) {
        super(builderState);
    }

    public T setCount(int count) {
        this.count = count;
        return self();
    }

    @Override
    public CountedRequest build() {
        return new CountedRequest(this);
    }
}
