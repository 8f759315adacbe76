package com.apptimize;

/**
 * Passes the enrollment changes found between two config bundles on to the engine's listener notices.
 */
class EnrollmentChangeForwarder implements UnenrollmentListener {
    final ExperimentEngine owner;

    EnrollmentChangeForwarder(ExperimentEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onEnrolled(TestVariant experiment) {
        owner.notifyEnrolled(experiment);
    }

    @Override
    public void onUnenrolledWithReason(TestVariant experiment, Apptimize.UnenrollmentReason reason) {
        owner.notifyUnenrolled(experiment, reason);
    }
}
