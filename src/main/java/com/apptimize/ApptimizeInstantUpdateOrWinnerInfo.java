/*
 * Holds one immutable record of an instant update or winner: its name, group key, test and variant
 * identifiers, start date and cycle. The fields are set once through the constructor and read back
 * through plain getters.
 */
package com.apptimize;

import java.util.Date;

/**
 * An instant update or a winner whose values reach the user: what the metadata holds for its group. Handed to the app
 * by InstantUpdateFetcher.
 */
public class ApptimizeInstantUpdateOrWinnerInfo {
    private final String name;
    private final String groupKey;
    private final Long testId;
    private final String testType;
    private final Long variantId;
    private final String variantName;
    private final Date startDate;
    private final int cycle;

    /**
     * Package-private, so only code in com.apptimize builds these. The boxed Long fields may be
     * null, since any value is accepted. The Date is kept as the reference passed in, and
     * getStartDate returns that same object.
     */
    ApptimizeInstantUpdateOrWinnerInfo(String name, String groupKey, Long testId, String testType, Long variantId,
                                       String variantName, Date startDate, int cycle) {
        this.name = name;
        this.groupKey = groupKey;
        this.testId = testId;
        this.testType = testType;
        this.variantId = variantId;
        this.variantName = variantName;
        this.startDate = startDate;
        this.cycle = cycle;
    }

    public String getName() { return name; }
    public String getGroupKey() { return groupKey; }
    public Long getTestId() { return testId; }
    public String getTestType() { return testType; }
    public Long getVariantId() { return variantId; }
    public String getVariantName() { return variantName; }
    public Date getStartDate() { return startDate; }
    public int getCycle() { return cycle; }
}
