package com.apptimize;

import java.util.Collections;
import java.util.Map;

/**
 * Where a config that is evaluated comes from; a config that the dashboard sent has no URL templates of its own.
 */
enum EvalSource implements UserContext {
    SERVER;

    @Override
    public Map<String, Object> getUrlTemplates() {
        return Collections.emptyMap();
    }
}
