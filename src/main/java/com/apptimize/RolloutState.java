package com.apptimize;

/**
 * The rollout state of this device (ClientState). The value is what the client state file holds and what is
 * reported; UNSET (-1) means no state is known, the others count up in declaration order. The fraction is the share
 * of devices that a state takes by the device UUID's bucket: none is given out by bucket here (as in SamplingLevel),
 * so a state comes from the server, the override or the file.
 */
enum RolloutState {
    UNSET(-1, 0.0),
    DEFAULT(0, 0.0),
    ENABLED(1, 0.0),
    EXCLUDED(2, 0.0),
    ACTIVE(3, 0.0),
    FORCED(4, 0.0),
    PENDING(5, 0.0),
    UPDATED(6, 0.0);

    private final int value;
    private final double fraction;

    RolloutState(int value, double fraction) {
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
