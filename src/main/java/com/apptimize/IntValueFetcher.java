/*
 * Looks up an integer variable by name. fetch seeds an AtomicInteger with the default, lets an
 * IntValueTask run through ThreadRunner.runNow and update it, then returns the value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

class IntValueFetcher extends BaseValueFetcher<Integer>
{
    IntValueFetcher(int defaultValue, String varName, ApptimizeOptions options)
    {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;

    }

    @Override
    public Integer fetch() {

        final AtomicInteger valueAtomic = new AtomicInteger(defaultValue);

        ThreadRunner.runNow(new IntValueTask(this,valueAtomic));

        // The AtomicInteger can never be null, so the default is returned autoboxed when the task
        // sets nothing.
        return valueAtomic.get();
    }

    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;
}
