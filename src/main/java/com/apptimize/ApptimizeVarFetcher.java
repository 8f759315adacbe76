/*
 * Produces an ApptimizeVar by giving an ApptimizeVarTask this fetcher and an empty holder, running
 * it through ThreadRunner.runNow, then returning what the task stored, or null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ApptimizeVarFetcher extends BaseValueFetcher
{
    ApptimizeVarFetcher(ApptimizeVar var)
    {
        this.apptimizeVar = var;
    }

    @Override
    public ApptimizeVar fetch() {

        final AtomicReference<ApptimizeVar> valueAtomic = new AtomicReference<>();

        ThreadRunner.runNow(new ApptimizeVarTask(this,valueAtomic));

        // The holder is read as soon as runNow returns, so the task must have stored its result by
        // then.
        return valueAtomic.get();
    }

    final ApptimizeVar apptimizeVar;
}
