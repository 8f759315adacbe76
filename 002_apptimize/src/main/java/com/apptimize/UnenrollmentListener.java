package com.apptimize;

public interface UnenrollmentListener {
    void onUnenrolled(Experiment experiment);

    void onUnenrolledWithReason(Experiment experiment, Apptimize.UnenrollmentReason reason);
}
