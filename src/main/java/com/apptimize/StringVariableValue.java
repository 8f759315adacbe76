/*
 * Returns whatever string a StringValueCommand, run via ThreadRunner.runNow, stores in a holder,
 * or null if it stores none.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableValue extends ValueProvider<String> {

        @Override
        public String getValue() {
            final AtomicReference<String> result = new AtomicReference<>(null);
            ThreadRunner.runNow(new StringValueCommand(this, result));
            return result.get();
        }

}
