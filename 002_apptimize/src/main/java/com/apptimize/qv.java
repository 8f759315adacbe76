package com.apptimize;

import java.util.List;
import java.util.Map;

/** xz's name for the variable registry (VariableRegistry): a() is every declared variable by name. */
class qv {
    static Map<String, List<ApptimizeVar<?>>> a() {
        return VariableRegistry.getRegistry();
    }
}
