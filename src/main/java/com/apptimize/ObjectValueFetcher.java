/*
 * Looks up an object-valued variable. fetch seeds a holder with the given default, lets an
 * ObjectValueTask run through ThreadRunner.runNow and use the var and options, then returns the
 * holder, which is the default if the task sets nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ObjectValueFetcher extends BaseValueFetcher
{
    ObjectValueFetcher(Object def, ApptimizeVar var, ApptimizeOptions options)
    {
        this.defaultValue = def;
        this.apptimizeVar = var;
        this.options = options;
    }

    @Override
    public Object fetch() {

        final AtomicReference<Object> valueAtomic = new AtomicReference<>(defaultValue);

        ThreadRunner.runNow(new ObjectValueTask(this,valueAtomic));

        return valueAtomic.get();
    }

    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;
}
