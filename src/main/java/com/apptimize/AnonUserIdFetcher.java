/*
 * Reads the anonymous user id by running an AnonUserIdTask through ThreadRunner.runNow and
 * returning whatever the task stored, or null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class AnonUserIdFetcher extends BaseValueFetcher<String>
{
    @Override
    public String fetch() {

        final AtomicReference<String> valueAtomic = new AtomicReference<>(null);

        ThreadRunner.runNow(new AnonUserIdTask(this,valueAtomic));

        return valueAtomic.get();
    }
}
