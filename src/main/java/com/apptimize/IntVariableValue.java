/*
 * Returns an int variable's value. An AtomicInteger seeded with the default is handed to an
 * IntValueTask run through ThreadRunner.runNow, which may overwrite it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntVariableValue extends ValueProvider<Integer> {

        final int defaultValue;
        final String varName;
        final ApptimizeOptions options;

        IntVariableValue(
                int defaultValue,
                String varName,
                ApptimizeOptions options
                ) {
            this.defaultValue = defaultValue;
            this.varName = varName;
            this.options = options;
        }

        @Override
        public Integer getValue() {
            // A primitive holder cannot be null, so the boxed result is never null and is the
            // default unless the task writes.
            final AtomicInteger result = new AtomicInteger(defaultValue);
            ThreadRunner.runNow(new IntValueTask(this, result));
            return result.get();
        }

}
