package com.apptimize;

final class CustomerUserIdTask extends Task2 {

    final String customerUserId;

    CustomerUserIdTask(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    @Override
    public void run() {
        ThreadRunner.postAsync(new CustomerUserIdApplyTask(this));
    }
}
