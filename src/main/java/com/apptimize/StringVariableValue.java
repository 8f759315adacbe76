package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableValue extends ValueProvider<String> {

        @Override
        public String getValue() {
            final AtomicReference<String> result = new AtomicReference<>(null);
            StringValueCommand command = new StringValueCommand(this, result);
            ThreadRunner.runNow(command);
            return result.get();
        }

}
