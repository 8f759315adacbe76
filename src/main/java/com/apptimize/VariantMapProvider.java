/*
 * Returns a map from long ids to string-keyed value maps. The map is filled by an EventDataTask
 * run via ThreadRunner.runNow, and the result is null unless that task stores one.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class VariantMapProvider extends ValueProvider<Map<Long, Map<String, Object>>> {

    final ApptimizeOptions options;

    VariantMapProvider(
            ApptimizeOptions options
    ) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> getValue() {
        final AtomicReference<Map<Long, Map<String, Object>>> result = new AtomicReference<>(null);
        ThreadRunner.runNow(new EventDataTask(this, result));
        return result.get();
    }

}
