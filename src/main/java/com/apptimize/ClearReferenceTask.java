package com.apptimize;

class ClearReferenceTask extends SdkTask {
    ClearReferenceTask(ReferenceHolder holder) {
        outer = holder;
    }

    @Override
    public void run() {
        // lock the holder whose field is cleared
        synchronized(outer) {
            outer.reference = null;
        }
    }

    final ReferenceHolder outer;
}
