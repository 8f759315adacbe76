/*
 * Returns an object variable's value, identified by an ApptimizeVar rather than a name. The holder
 * starts at defaultValue, and an ObjectValueTask run via ThreadRunner.runNow may overwrite it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Extends the raw ValueProvider, so getValue yields a plain Object that callers must cast.
 */
final class ObjectVariableValue extends ValueProvider {

        final Object defaultValue;
        final ApptimizeVar apptimizeVar;
        final ApptimizeOptions options;

        ObjectVariableValue(
                Object defaultValue,
                ApptimizeVar apptimizeVar,
                ApptimizeOptions options
        ) {
            this.defaultValue = defaultValue;
            this.apptimizeVar = apptimizeVar;
            this.options = options;
        }

        @Override
        public Object getValue() {
            final AtomicReference<Object> result = new AtomicReference<>(defaultValue);
            ThreadRunner.runNow(new ObjectValueTask(this, result));
            return result.get();
        }

}
