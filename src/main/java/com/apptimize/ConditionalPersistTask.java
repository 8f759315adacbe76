package com.apptimize;

class ConditionalPersistTask extends SdkTask {
    ConditionalPersistTask(TaskRunner env, PendingQueue persister) {
        this.env = env;
        this.persister = persister;
    }

    @Override
    public void run() {
        if(env.getManager().isEnabled()) {
            persister.flush();
        }

    }

    final TaskRunner env;
    final PendingQueue persister;
}
