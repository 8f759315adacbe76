/*
 * Yields a string by running a StringFetchTask through ThreadRunner.runNow with a holder it fills;
 * the result stays null unless the task sets it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DeferredStringFetcher extends NamedResult<String> {

    DeferredStringFetcher() {
    }

    @Override
    public String fetch() {
        final AtomicReference<String> result = new AtomicReference<>(null);
        ThreadRunner.runNow(new StringFetchTask(this, result));
        return result.get();
    }
}
