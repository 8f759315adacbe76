/*
 * Produces a map of ApptimizeTestInfo keyed by string by running a TestInfoMapTask through
 * ThreadRunner.runNow over a result holder.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoMapProvider extends ValueProvider<Map<String, ApptimizeTestInfo>> {

        final ApptimizeOptions options;

        TestInfoMapProvider(
                ApptimizeOptions options
        ) {
            this.options = options;
        }

        @Override
        public Map<String, ApptimizeTestInfo> getValue() {
            // The holder starts as null, so callers get null rather than an empty map when the
            // task stores nothing.
            final AtomicReference<Map<String, ApptimizeTestInfo>> result = new AtomicReference<>(null);
            ThreadRunner.runNow(new TestInfoMapTask(this, result));
            return result.get();
        }

}
