package com.apptimize;

final class DynamicVarSetTask extends Task2 {

    final ApptimizeVar dynVar;
    final Object value;

    DynamicVarSetTask(ApptimizeVar var, Object d) {
        dynVar = var;
        value = d;
    }

    @Override
    public void run() {
        ThreadRunner.postAsync(new DynamicVarApplyTask(this));
    }
}
