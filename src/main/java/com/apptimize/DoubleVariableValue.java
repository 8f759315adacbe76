/*
 * Returns a double variable's value. A holder starts at the default, and a DoubleValueTask run
 * through ThreadRunner.runNow may overwrite it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableValue extends ValueProvider<Double> {


        final double defaultValue;
        final String varName;
        final ApptimizeOptions options;

        DoubleVariableValue(
                double defaultValue,
                String varName,
                ApptimizeOptions options
        ) {
            this.defaultValue = defaultValue;
            this.varName = varName;
            this.options = options;
        }

        @Override
        public Double getValue() {
            // The holder starts at defaultValue, so the default comes back whenever the task
            // stores nothing.
            final AtomicReference<Double> result = new AtomicReference<>(defaultValue);
            ThreadRunner.runNow(new DoubleValueTask(this, result));
            return result.get();
        }

}
