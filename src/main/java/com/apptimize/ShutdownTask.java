/*
 * Stops the stack sampler, then shuts down the session's store and event tracker and notifies its
 * manager, skipping each piece that is null, including a missing session.
 */
package com.apptimize;

final class ShutdownTask extends SdkTask {

    @Override
    public void run() {
        if (Apptimize.stackSampler != null) {
            Apptimize.stackSampler.stop();
        }
        if (Apptimize.session != null) {
            if (Apptimize.session.getStore() != null) {
                Apptimize.session.getStore().shutDown();
            }
            EventManager eventManager = Apptimize.session.getTracker();
            if (eventManager != null) {
                eventManager.shutdown();
            }
            ApptimizeManager manager = Apptimize.session.getManager();
            if (manager != null) {
                manager.onStop();
            }
        }
    }

}
