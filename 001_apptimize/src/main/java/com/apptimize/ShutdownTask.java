package com.apptimize;

final class ShutdownTask extends Task2 {

    @Override
    public void run() {
        if (Apptimize.service != null) {
            Apptimize.service.stop();
        }
        if (Apptimize.session != null) {
            if (Apptimize.session.getStore() != null) {
                Apptimize.session.getStore().close();
            }
            EventManager em = Apptimize.session.getTracker();
            if (em != null) {
                em.shutdown();
            }
            ApptimizeManager experimentSettings = Apptimize.session.getSettings();
            if (experimentSettings != null) {
                experimentSettings.stop();
            }
        }
    }

}
