package com.apptimize;

/**
 * TypeIdentity is a Converter that takes one type and converts to the same type
 * Used to unify all variable types
 *
 * @param <T> the converted type
 */
public class TypeIdentity<T> implements Converter<T, T> {

    private Class<T> type;
    public static int flag;

    private TypeIdentity(Class<T> type) {
        this.type = type;
    }

    public static <T> TypeIdentity<T> of(Class<T> clazz) {
        return new TypeIdentity<T>(clazz);
    }

    @Override
    public T toSource(T value) {
        return value;
    }

    @Override
    public T toTarget(T value) {
        return value;
    }

    @Override
    public Class<T> getSourceType() {
        return type;
    }

    @Override
    public Class<T> getTargetType() {
        return type;
    }
}
