/*
 * Fetches a string by running a StringValueTask through ThreadRunner.runNow with a
 * null-initialized holder, and returns what the task stored, or null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringValueFetcher extends BaseValueFetcher<String>
{
    @Override
    public String fetch() {

        final AtomicReference<String> valueAtomic = new AtomicReference<>(null);

        ThreadRunner.runNow(new StringValueTask(this, valueAtomic));

        return valueAtomic.get();
    }
}
