/*
 * Gets a RuntimeException tied to a test. fetch runs a TestErrorTask through ThreadRunner.runNow,
 * which can read the test, its name and the options from this fetcher, and returns the exception
 * the task stored, or null if it stored none.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class TestErrorFetcher extends BaseValueFetcher<RuntimeException>
{
    TestErrorFetcher(ApptimizeTest test, String testName, ApptimizeOptions options)
    {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException fetch() {

        final AtomicReference<RuntimeException> valueAtomic = new AtomicReference<>();

        ThreadRunner.runNow(new TestErrorTask(this,valueAtomic));

        return valueAtomic.get();
    }


    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;
}
