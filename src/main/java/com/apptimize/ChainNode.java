package com.apptimize;

import java.util.List;

/**
 * One link of a chain of processors: the processor, and the links after it (null at the end).
 */
final class ChainNode<T> {
    private final T processor;
    private final ChainNode<T> next;

    ChainNode(T processor, ChainNode<T> next) {
        this.processor = processor;
        this.next = next;
    }

    T getProcessor() {
        return processor;
    }

    ChainNode<T> getNext() {
        return next;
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
