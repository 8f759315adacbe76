/*
 * Fetches test info keyed by string. fetch gives a TestInfoMapTask this fetcher and a
 * null-initialized holder, runs it through ThreadRunner.runNow and returns what it stored.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class TestInfoMapFetcher extends BaseValueFetcher<Map<String, ApptimizeTestInfo>>
{
    TestInfoMapFetcher(ApptimizeOptions options)
    {
        this.options = options;
    }

    @Override
    public Map<String,ApptimizeTestInfo> fetch() {

        final AtomicReference<Map<String,ApptimizeTestInfo>> valueAtomic = new AtomicReference<>(null);

        ThreadRunner.runNow(new TestInfoMapTask(this,valueAtomic));

        // Null is returned unless the task stored a map before runNow returned.
        return valueAtomic.get();
    }

    final ApptimizeOptions options;
}
