/*
 * Reads a string variable: fetch seeds an AtomicReference with defaultValue, runs a
 * StringVariableLookup on it through ThreadRunner.runNow, and returns the reference's contents
 * afterwards, which stay defaultValue unless the lookup replaced them.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVariableGetter extends BaseValueFetcher<String> {
    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    StringVariableGetter(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String fetch() {
        AtomicReference<String> output = new AtomicReference<>(defaultValue);
        ThreadRunner.runNow(new StringVariableLookup(this, output));
        return output.get();
    }
}
