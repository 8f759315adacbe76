/*
 * Builder for QueryRequest holding a set of ids and a list of FilterRule entries; setters keep the
 * given references and return the concrete builder, and build passes the builder to the request.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class QueryBuilder<T extends QueryBuilder<T>> extends BaseBuilder<T, QueryRequest> {
    private Set<Long> ids;
    private List<FilterRule> entries;

    public QueryBuilder(BuilderState builderState) {
        super(builderState);
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setEntries(List<FilterRule> entries) {
        this.entries = entries;
        return self();
    }

    public T withParams(Map<String, Object> params) {
        return self();
    }

    @Override
    public QueryRequest build() {
        return new QueryRequest(this);
    }
}
