package com.apptimize;

class ConditionalPersistTask extends Task2 {
    ConditionalPersistTask(SdkContext env, PendingQueue persister) {
        this.env = env;
        this.persister = persister;
    }

    @Override
    public void run() {
        if(env.getSettings().isEnabled()) {
            persister.flush();
        }

    }

    final SdkContext env;
    final PendingQueue persister;
}
