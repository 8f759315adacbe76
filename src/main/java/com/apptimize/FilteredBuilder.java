/*
 * Builder for FilteredRequest holding a priority and a FilterRule; each setter returns the
 * concrete builder for chaining, and build passes the builder itself to the request constructor.
 */
package com.apptimize;

public abstract class FilteredBuilder<T extends FilteredBuilder<T>> extends BaseBuilder<T, FilteredRequest> {
    private long priority;
    private FilterRule filter;

    public FilteredBuilder(BuilderState builderState) {
        super(builderState);
    }

    public T setPriority(long priority) {
        this.priority = priority;
        return self();
    }

    public T setFilter(FilterRule filter) {
        this.filter = filter;
        return self();
    }

    @Override
    public FilteredRequest build() {
        return new FilteredRequest(this);
    }
}
