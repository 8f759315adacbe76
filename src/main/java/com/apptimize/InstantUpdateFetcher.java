/*
 * Fetches instant-update or winner info keyed by string. fetch gives an InstantUpdateTask this
 * fetcher, with its options, and a null-initialized holder, then runs the task through
 * ThreadRunner.runNow.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class InstantUpdateFetcher extends BaseValueFetcher<Map<String, ApptimizeInstantUpdateOrWinnerInfo>>
{
    InstantUpdateFetcher(ApptimizeOptions options)
    {
        this.options = options;
    }

    @Override
    public Map<String,ApptimizeInstantUpdateOrWinnerInfo> fetch() {

        final AtomicReference<Map<String,ApptimizeInstantUpdateOrWinnerInfo>> valueAtomic = new AtomicReference<>(null);

        ThreadRunner.runNow(new InstantUpdateTask(this,valueAtomic));

        // The result is whatever the task stored, or null if it stored nothing.
        return valueAtomic.get();

    }

    final ApptimizeOptions options;
}
