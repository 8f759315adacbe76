/*
 * Fetches event data as a map keyed by Long whose values map strings to objects. fetch runs an
 * EventDataTask through ThreadRunner.runNow with a holder that starts at null.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class EventDataFetcher extends BaseValueFetcher<Map<Long, Map<String, Object>>>
{
    EventDataFetcher(ApptimizeOptions options)
    {
        this.options = options;
    }

    @Override
    public Map<Long,Map<String, Object>> fetch() {

        final AtomicReference<Map<Long,Map<String, Object>>> valueAtomic = new AtomicReference<>(null);

        ThreadRunner.runNow(new EventDataTask(this,valueAtomic));

        // Null is returned unless the task stored a map before runNow returned.
        return valueAtomic.get();
    }

    final ApptimizeOptions options;
}
