/*
 * Builder for NamedRequest holding one name; setName returns the concrete builder, and build
 * passes the builder to the request constructor.
 */
package com.apptimize;

public abstract class NamedBuilder<T extends NamedBuilder<T>> extends BaseBuilder<T, NamedRequest> {
    private String name;

    public NamedBuilder(BuilderState builderState) {
        super(builderState);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    @Override
    public NamedRequest build() {
        return new NamedRequest(this);
    }
}
