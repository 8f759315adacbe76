package com.apptimize;

import java.util.Map;

/** The typed parameters a ParamsBuilder collected, by name. */
public class Params {
    private final Map<String, PropertyType<?>> params;

    Params(Map<String, PropertyType<?>> params) {
        this.params = params;
    }
}
