package com.apptimize;

final class DynamicVarSetTask extends AppTask {

    final ApptimizeVar dynVar;
    final Object value;

    DynamicVarSetTask(ApptimizeVar var, Object d) {
        dynVar = var;
        value = d;
    }

    @Override
    public void run() {
        ThreadRunner.post(new DynamicVarApplyTask(this));
    }
}
