package com.apptimize;

/**
 * The sampling level of this device. The value is what a stored level file holds; the fraction is the share of
 * devices that a level takes by the app key's bucket. No share is given out by bucket here: a level comes from the
 * stored file or from the rules in StateSampler.configure.
 */
enum SamplingLevel {
    UNKNOWN(-1, 0.0),
    DEFAULT(0, 0.0),
    FULL(1, 0.0),
    PARTIAL(2, 0.0),
    DISABLED(3, 0.0);

    private final int value;
    private final double fraction;

    SamplingLevel(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
