package com.apptimize;

import java.util.List;

/**
 * One link of a chain of processors: the processor, and the links after it (null at the end).
 */
final class ChainNode<T> {
    private final T processor;
    private final ChainNode<T> filters;

    ChainNode(T processor, ChainNode<T> filters) {
        this.processor = processor;
        this.filters = filters;
    }

    T getProcessor() {
        return processor;
    }

    ChainNode<T> getFilters() {
        return filters;
    }

    /** The chain of the list's items in order; null for an empty list. */
    static <T> ChainNode<T> fromList(List<T> items) {
        ChainNode<T> node = null;
        for (int index = items.size() - 1; index >= 0; index--) {
            node = new ChainNode<>(items.get(index), node);
        }
        return node;
    }
}
