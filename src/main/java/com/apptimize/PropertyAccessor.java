package com.apptimize;

import java.lang.reflect.Method;

/**
 * Reads and writes one property of views of class V, holding values of type T.
 */
public abstract class PropertyAccessor<T, V> {
    public abstract Class<V> getViewClass();

    // The setter that app code calls to change the property.
    public abstract Method getSetterMethod() throws NoSuchMethodException;

    public abstract T get(V view) throws ViewPropertyException;

    public abstract void set(V view, T value) throws ViewPropertyException;
}
