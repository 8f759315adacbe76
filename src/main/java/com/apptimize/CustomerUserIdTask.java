/*
 * Carries a customer user id; running it posts a CustomerUserIdApplyTask wrapping this task
 * through ThreadRunner.postAsync instead of applying the id here.
 */
package com.apptimize;

final class CustomerUserIdTask extends SdkTask {

    final String customerUserId;

    CustomerUserIdTask(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    @Override
    public void run() {
        ThreadRunner.postAsync(new CustomerUserIdApplyTask(this));
    }
}
