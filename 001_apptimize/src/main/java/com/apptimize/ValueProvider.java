package com.apptimize;

// A value worked out when asked, under the getValue name; fetch() gives the same.
abstract class ValueProvider<E> extends NamedResult<E> {
    public abstract E getValue();

    @Override
    public E fetch() {
        return getValue();
    }
}
