package com.apptimize;

// Posted by DynamicVarSetTask: while the forced mode is on (ModeTask), keeps the value forced for the variable.
class DynamicVarApplyTask extends SdkTask {
    final DynamicVarSetTask owner;

    DynamicVarApplyTask(DynamicVarSetTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Apptimize.forcedVariableMode && Apptimize.overrideValues != null) {
            Apptimize.overrideValues.put(ApptimizeVars.getFullKey(owner.dynVar), owner.value);
        }
    }
}
