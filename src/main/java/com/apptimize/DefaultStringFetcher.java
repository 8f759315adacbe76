package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class DefaultStringFetcher extends BaseValueFetcher<String>
{
    @Override
    public String fetch() {

        final AtomicReference<String> valueAtomic = new AtomicReference<>(null);

        ThreadRunner.runNow(new DefaultStringTask(this,valueAtomic));

        return valueAtomic.get();
    }
}
