/*
 * Looks up a double variable by name. fetch seeds a holder with the default, lets a
 * DoubleValueTask run through ThreadRunner.runNow and use varName and options to overwrite it,
 * then returns the holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class DoubleValueFetcher extends BaseValueFetcher<Double>
{
    DoubleValueFetcher(double defaultValue, String varName, ApptimizeOptions options)
    {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;

    }

    @Override
    public Double fetch() {

        final AtomicReference<Double> valueAtomic = new AtomicReference<>(Double.valueOf(defaultValue));

        ThreadRunner.runNow(new DoubleValueTask(this,valueAtomic));

        // If the task leaves the holder untouched, the default comes back boxed.
        return valueAtomic.get();
    }

    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;
}
