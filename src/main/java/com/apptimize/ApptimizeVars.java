/*
 * Static accessors that read an ApptimizeVar's default value, name, type and nested type;
 * getFullKey combines type, nested type and name through VariantItem.format.
 */
package com.apptimize;

public class ApptimizeVars
{
    public static <T> T getDefaultValue(ApptimizeVar<T> var) { return var.defaultValue; }
    public static String getName(ApptimizeVar<?> var) { return var.name; }
    public static String getType(ApptimizeVar<?> var) { return var.type; }
    public static String getNestedType(ApptimizeVar<?> var) { return var.nestedType; }
    public static String getFullKey(ApptimizeVar<?> var) {
        return VariantItem.format(var.type, var.nestedType, var.name);
    }
}
