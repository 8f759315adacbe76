package com.apptimize;

// Posted by CustomerUserIdTask: stores the customer user id and re-targets (ExperimentManager2.setUserId).
class CustomerUserIdApplyTask extends Task2 {
    final CustomerUserIdTask owner;

    CustomerUserIdApplyTask(CustomerUserIdTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ExperimentManager2 session = Apptimize.session;
        if (session == null) {
            return;
        }
        session.setUserId(owner.customerUserId);
    }
}
