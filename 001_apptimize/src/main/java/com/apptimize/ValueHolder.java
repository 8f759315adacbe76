package com.apptimize;

public class ValueHolder {
    private Object value;

    private ValueHolder(Object value){
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ValueHolder){
            return value.equals(((ValueHolder) o).value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
