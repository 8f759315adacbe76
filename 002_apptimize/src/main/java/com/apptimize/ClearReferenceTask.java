package com.apptimize;

class ClearReferenceTask extends Task2 {
    ClearReferenceTask(ReferenceHolder holder) {
        outer = holder;
    }

    @Override
    public void run() {
        synchronized(this) {
            outer.reference = null;
        }
    }

    final ReferenceHolder outer;
}
