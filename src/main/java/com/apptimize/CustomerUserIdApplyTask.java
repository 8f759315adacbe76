package com.apptimize;

// Posted by CustomerUserIdTask: stores the customer user id and re-targets (ApptimizeSession.setUserId).
class CustomerUserIdApplyTask extends SdkTask {
    final CustomerUserIdTask owner;

    CustomerUserIdApplyTask(CustomerUserIdTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        if (session == null) {
            return;
        }
        session.setUserId(owner.customerUserId);
    }
}
