/*
 * Immutable record of one test the user is enrolled in, as the library reports it: the test's and
 * the variant's identifiers, its type and phase, when it started and when the user was enrolled,
 * whether the user took part, and the customer user id and API key. The package-private
 * constructor means only code in com.apptimize builds it, and every getter returns the stored
 * field as it is.
 */
package com.apptimize;

import java.util.Date;

/** What the library knows of a test the user is enrolled in. */
public class ApptimizeTestInfo {
    private final String testName;
    private final Long testId;
    private final String testType;
    private final String enrolledVariantName;
    private final Long experimentId;
    /**
     * The two Date fields are stored and returned without copying, so a caller that mutates a
     * returned Date changes what later calls on this object return.
     */
    private final Date testStartedDate;
    private final Date testEnrolledDate;
    private final boolean userHasParticipated;
    /**
     * The identifiers are boxed Long and take null from the constructor, while cycle and
     * currentPhase are primitive ints and always hold a number.
     */
    private final Long enrolledVariantId;
    private final int cycle;
    private final int currentPhase;
    private final String customerUserId;
    private final String apiKey;

    ApptimizeTestInfo(String testName, Long testId, String testType, String enrolledVariantName,
                      Long experimentId, Date testStartedDate, Date testEnrolledDate,
                      boolean userHasParticipated, Long enrolledVariantId, int cycle, int currentPhase,
                      String customerUserId, String apiKey) {
        this.testName = testName;
        this.testId = testId;
        this.testType = testType;
        this.enrolledVariantName = enrolledVariantName;
        this.experimentId = experimentId;
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.userHasParticipated = userHasParticipated;
        this.enrolledVariantId = enrolledVariantId;
        this.cycle = cycle;
        this.currentPhase = currentPhase;
        this.customerUserId = customerUserId;
        this.apiKey = apiKey;
    }

    public String getTestName() { return testName; }
    public Long getTestId() { return testId; }
    public String getTestType() { return testType; }
    public String getEnrolledVariantName() { return enrolledVariantName; }
    public Long getExperimentId() { return experimentId; }
    public Date getTestStartedDate() { return testStartedDate; }
    public Date getTestEnrolledDate() { return testEnrolledDate; }
    /**
     * Named as a predicate, not a get accessor, because the field is a boolean.
     */
    public boolean userHasParticipated() { return userHasParticipated; }
    public Long getEnrolledVariantId() { return enrolledVariantId; }
    public int getCycle() { return cycle; }
    public int getCurrentPhase() { return currentPhase; }
    public String getCustomerUserId() { return customerUserId; }
    public String getApiKey() { return apiKey; }
}
