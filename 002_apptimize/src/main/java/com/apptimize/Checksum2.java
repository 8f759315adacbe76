package com.apptimize;

/**
 * Supplies a value on demand, such as the checksum of a replicated object's state.
 */
public interface Checksum2<T> {
    T get();
}
