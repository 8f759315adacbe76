package com.apptimize;

import java.util.List;

/** xz's name for the bounded buffer of queued messages (BoundedBuffer): a() adds, c() lists them. */
class a5<T> extends BoundedBuffer<T> {
    a5(int capacity) {
        super(capacity);
    }

    void a(T item) {
        add(item);
    }

    List<T> c() {
        return getAll();
    }
}
