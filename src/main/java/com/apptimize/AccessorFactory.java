/*
 * Builds PropertyAccessor instances that reach a property through reflection on the view class.
 * The setter is "set" plus the property name, taking valueClass; the getter is "get" plus the
 * name, falling back to "is". Methods are looked up again on every get and set. Lookup and
 * invocation failures are rethrown as ViewPropertyException carrying the original exception's
 * text.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Accessors for properties that a view class exposes as a public getter and setter pair.
 */
final class AccessorFactory {
    private AccessorFactory() {
    }

    /**
     * For example, propertyName "Text" with valueClass CharSequence resolves setText(CharSequence)
     * and getText(). A primitive property needs the primitive class, such as int.class, because
     * getMethod matches parameter types exactly.
     */
    static <T, V> PropertyAccessor<T, V> create(final Class<V> viewClass, final Class<?> valueClass, final String propertyName) {
        return new PropertyAccessor<T, V>() {
            @Override
            public Class<V> getViewClass() {
                return viewClass;
            }

            @Override
            public Method getSetterMethod() throws NoSuchMethodException {
                return viewClass.getMethod("set" + propertyName, valueClass);
            }

            // For a name such as "Enabled", getEnabled is tried first, then isEnabled. If neither
            // exists, the second NoSuchMethodException propagates to the caller.
            private Method getGetterMethod() throws NoSuchMethodException {
                try {
                    return viewClass.getMethod("get" + propertyName);
                } catch (NoSuchMethodException e) {
                    return viewClass.getMethod("is" + propertyName);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get(V view) throws ViewPropertyException {
                try {
                    // The cast is unchecked: a getter whose result is not a T only fails later,
                    // with a ClassCastException where the caller uses the value.
                    return (T) getGetterMethod().invoke(view);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    throw new ViewPropertyException(e.toString());
                }
            }

            @Override
            public void set(V view, T value) throws ViewPropertyException {
                try {
                    getSetterMethod().invoke(view, value);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    throw new ViewPropertyException(e.toString());
                }
            }
        };
    }
}
