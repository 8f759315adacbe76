/*
 * Yields a variable's string value by running a StringVariableLookup through ThreadRunner.runNow
 * with this fetcher and a holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DeferredVariableFetcher extends NamedResult<String> {

    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DeferredVariableFetcher(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String fetch() {
        // The holder starts at defaultValue, so that value comes back unless the lookup overwrites
        // it.
        final AtomicReference<String> result = new AtomicReference<>(defaultValue);
        ThreadRunner.runNow(new StringVariableLookup(this, result));
        return result.get();
    }
}
