/*
 * Builder for ItemsRequest holding a list of ValueComparator items; setItems keeps the given list
 * reference and returns the concrete builder for chaining.
 */
package com.apptimize;

import java.util.List;

public abstract class ItemsBuilder<T extends ItemsBuilder<T>> extends BaseBuilder<T, ItemsRequest> {
    private List<ValueComparator> items;

    public ItemsBuilder(BuilderState builderState) {
        super(builderState);
    }

    public T setItems(List<ValueComparator> items) {
        this.items = items;
        return self();
    }

    @Override
    public ItemsRequest build() {
        return new ItemsRequest(this);
    }
}
