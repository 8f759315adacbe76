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
}
