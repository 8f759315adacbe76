package com.apptimize;

/**
 * A dynamic variable: its name, its type (and the type of its elements for collections)
 * and the value it reads back when no variant sets it.
 */
public class ApptimizeVar<T> {
    // the type names a variable's value is checked against
    static final String INT = "int";
    static final String DOUBLE = "double";
    static final String STRING = "string";

    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
    }

    /** Declares a dynamic string variable, which the dashboard then lists. */
    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return declare(new ApptimizeVar<String>(name, STRING, null, defaultValue));
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return declare(new ApptimizeVar<Integer>(name, INT, null, defaultValue));
    }

    public static ApptimizeVar<Double> createDouble(String name, Double defaultValue) {
        return declare(new ApptimizeVar<Double>(name, DOUBLE, null, defaultValue));
    }

    @SuppressWarnings("unchecked")
    private static <T> ApptimizeVar<T> declare(ApptimizeVar<T> variable) {
        return (ApptimizeVar<T>) new ApptimizeVarFetcher(variable).fetch();
    }

    /** The value for this user: the variant's, or the default. */
    public T value() {
        return Apptimize.getValue(this);
    }
}
