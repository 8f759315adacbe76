package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last items added, up to its capacity; the oldest item goes first.
 */
class BoundedBuffer<T> {
    private final int capacity;
    private final LinkedList<T> items = new LinkedList<T>();

    BoundedBuffer(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        items.addLast(item);
        while (items.size() > capacity) {
            items.removeFirst();
        }
    }

    synchronized List<T> getAll() {
        return new ArrayList<T>(items);
    }
}
