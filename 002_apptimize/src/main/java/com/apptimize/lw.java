package com.apptimize;

/** xz's name for the variable accessors (ApptimizeVars): e() the type, c() the default value. */
class lw {
    static String e(ApptimizeVar<?> variable) {
        return ApptimizeVars.getType(variable);
    }

    static <T> T c(ApptimizeVar<T> variable) {
        return ApptimizeVars.getDefaultValue(variable);
    }
}
