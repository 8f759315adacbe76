package com.apptimize;

public class ValueHolder {
    private Object value;

    private ValueHolder(Object obj) {
        this.value = obj;
    }

    public Object getValue() {
        return this.value;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        return (obj instanceof ValueHolder) && this.value.equals(((ValueHolder) obj).value);
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.value.hashCode();
    }

    ValueHolder(Object obj, SyntheticAccessMarker syntheticAccessMarker) {
        this(obj);
    }
}
