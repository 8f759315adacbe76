/*
 * Wraps one object so that equals and hashCode follow the wrapped value.
 */
package com.apptimize;

public class ValueHolder {
    private Object value;

    private ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        // A null value makes equals and hashCode throw NullPointerException.
        return (obj instanceof ValueHolder) && this.value.equals(((ValueHolder) obj).value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    /**
     * The marker is ignored; this constructor only opens the private one.
     */
    ValueHolder(Object value, SyntheticAccessMarker syntheticAccessMarker) {
        this(value);
    }
}
