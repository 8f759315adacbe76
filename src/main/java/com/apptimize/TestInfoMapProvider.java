package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoMapProvider extends ValueProvider<Map<String, ApptimizeTestInfo>> {

        final ApptimizeOptions options;

        TestInfoMapProvider(
                ApptimizeOptions options
        ) {
            this.options = options;
        }

        @Override
        public Map<String, ApptimizeTestInfo> getValue() {
            final AtomicReference<Map<String, ApptimizeTestInfo>> result = new AtomicReference<>(null);
            TestInfoMapTask command = new TestInfoMapTask(this, result);
            ThreadRunner.runNow(command);
            return result.get();
        }

}
