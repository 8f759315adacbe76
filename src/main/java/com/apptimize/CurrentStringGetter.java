package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class CurrentStringGetter extends BaseValueFetcher<String> {
    @Override
    public String fetch() {
        final AtomicReference<String> output = new AtomicReference<>(null);
        ThreadRunner.runNow(new CurrentStringLookup(this, output));
        return output.get();
    }
}
