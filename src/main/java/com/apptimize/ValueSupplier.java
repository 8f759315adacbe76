package com.apptimize;

/**
 * Supplies a value on demand, such as the checksum of a replicated object's state.
 */
public interface ValueSupplier<T> {
    T get();
}
