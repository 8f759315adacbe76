/*
 * Yields a boolean by running a FeatureEnabledLookup through ThreadRunner.runNow, giving it this
 * fetcher and a holder to write the answer into.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class DeferredBooleanFetcher extends NamedResult<Boolean> {

    final String name;
    final ApptimizeOptions options;

    DeferredBooleanFetcher(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean fetch() {
        // fetch returns false unless the lookup sets the holder.
        final AtomicBoolean result = new AtomicBoolean(false);
        ThreadRunner.runNow(new FeatureEnabledLookup(this, result));
        return result.get();
    }

}
