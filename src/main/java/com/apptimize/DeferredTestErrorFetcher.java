/*
 * Yields a RuntimeException for a test by running a TestErrorTask through ThreadRunner.runNow,
 * which gets this fetcher's fields and a holder to fill.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DeferredTestErrorFetcher extends NamedResult<RuntimeException> {

    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    DeferredTestErrorFetcher(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException fetch() {
        // fetch returns null unless the task stores an exception.
        final AtomicReference<RuntimeException> result = new AtomicReference<>(null);
        ThreadRunner.runNow(new TestErrorTask(this, result));
        return result.get();
    }

}
