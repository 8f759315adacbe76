/*
 * Callbacks reporting when a variant is enrolled, or unenrolled with a reason.
 */
package com.apptimize;

public interface UnenrollmentListener {
    void onEnrolled(TestVariant experiment);

    void onUnenrolledWithReason(TestVariant experiment, Apptimize.UnenrollmentReason reason);
}
