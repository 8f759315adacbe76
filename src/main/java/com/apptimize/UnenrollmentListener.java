package com.apptimize;

public interface UnenrollmentListener {
    void onUnenrolled(TestVariant experiment);

    void onUnenrolledWithReason(TestVariant experiment, Apptimize.UnenrollmentReason reason);
}
