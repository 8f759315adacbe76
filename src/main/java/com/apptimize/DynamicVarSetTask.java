/*
 * Carries a dynamic variable and its new value; running it posts a DynamicVarApplyTask wrapping
 * this task through ThreadRunner.postAsync.
 */
package com.apptimize;

final class DynamicVarSetTask extends SdkTask {

    final ApptimizeVar dynVar;
    final Object value;

    DynamicVarSetTask(ApptimizeVar dynVar, Object value) {
        this.dynVar = dynVar;
        this.value = value;
    }

    @Override
    public void run() {
        ThreadRunner.postAsync(new DynamicVarApplyTask(this));
    }
}
