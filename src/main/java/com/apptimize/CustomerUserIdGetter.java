/*
 * Returns the customer user id by running a CustomerUserIdLookup through ThreadRunner.runNow, then
 * reading the reference the lookup fills.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class CustomerUserIdGetter extends BaseValueFetcher<String> {
    @Override
    public String fetch() {
        final AtomicReference<String> output = new AtomicReference<>(null);
        ThreadRunner.runNow(new CustomerUserIdLookup(this, output));
        return output.get();
    }
}
