package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The evaluation context as xz builds it (EvalContext), from the store's values without the attribute sets. */
class bh extends EvalContext {
    bh(AttributeStore source, Map<String, Object> variants, Map<String, Object> overrides, Map<String, Boolean> flags,
       List<Map<String, Object>> segments, UserContext user, int version) {
        super(source, variants, overrides, flags, segments, Collections.<String, java.util.Set<String>>emptyMap(), user, version);
    }
}
