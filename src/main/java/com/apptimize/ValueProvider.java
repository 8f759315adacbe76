package com.apptimize;

// A value worked out when asked, under the getValue name; fetch() gives the same.
abstract class ValueProvider<E> extends NamedResult<E> {
    // Opaque flag read by JsonMapper's loop guards; it keeps its default value.
    static boolean singlePass;

    public abstract E getValue();

    @Override
    public E fetch() {
        return getValue();
    }
}
