/*
 * Decides one process-wide rollout state for the client and answers queries about it. initialize
 * first records the server state. loadState then fills cachedState from RolloutOverride or from a
 * file read through DeviceInfo, and a priority chain picks the final state, sometimes by turning
 * the device UUID into a fraction through isInRollout. Everything is held in static fields, so the
 * query methods report UNSET until initialize has run, and updateState can later move some states
 * to UPDATED.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class ClientState {
    private static final String tag = ClientState.class.getSimpleName();

    /**
     * The decided state: set by initialize, changed by updateState, and read by every query
     * method.
     */
    private static RolloutState state = RolloutState.UNSET;

    /**
     * Reference rollout state taken from the rollout override or from the client state file.
     * It stays RolloutState.UNSET if neither provides a known value.
     */
    private static RolloutState cachedState = RolloutState.UNSET;

    // Strings are stored XOR-encoded and decoded at class load.
    private static final String[] strings;
    static {
        String[] encoded = {"", "", "", "", "", ""};
        strings = new String[encoded.length];
        // Each character is XORed with a key picked by its index modulo 5, so the key sequence
        // repeats every five characters.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 93;
                        break;
                    case 3:
                        key = 104;
                        break;
                    default:
                        key = 50;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }

    public static void initialize(
            Context context,
            RolloutState serverState,
            String deviceUuid,
            RolloutConfig config
    ) {
        // This is assigned before anything can fail, so an early return below still leaves state
        // equal to the server value, and that return also skips the UNSET-to-DEFAULT step at the
        // end.
        state = serverState;

        loadState(context);
        UUID uuid;
        try {
            // A null or malformed UUID string throws here, and the method returns without making
            // any rollout decision.
            uuid = UUID.fromString(deviceUuid);
        } catch (Exception e) {
            return;
        }

        // With bypass, a cached state wins, then the config's enabled flag, then the server state,
        // and the UUID is never bucketed.
        if (config.bypassesRollout()) {
            if (cachedState != RolloutState.UNSET) {
                state = cachedState;
            } else if (config.isEnabled()) {
                state = RolloutState.ENABLED;
            } else {
                state = serverState;
            }
        } else {
            // Without bypass, a cached state wins, then a known server state, then UUID bucketing.
            // An enabled config puts the device in ENABLED or EXCLUDED by the ENABLED fraction and
            // may then raise ENABLED to ACTIVE; otherwise FORCED is tried, then ACTIVE, and if
            // neither applies state stays UNSET.
            if (cachedState != RolloutState.UNSET) {
                state = cachedState;
            } else if (serverState != RolloutState.UNSET) {
                state = serverState;
            } else if (config.isEnabled()) {
                if (isInRollout(uuid, RolloutState.ENABLED)) {
                    state = RolloutState.ENABLED;
                } else {
                    state = RolloutState.EXCLUDED;
                }

                if (state == RolloutState.ENABLED) {
                    if (isInRollout(uuid, RolloutState.ACTIVE)) {
                        state = RolloutState.ACTIVE;
                    }
                }
            } else if (isInRollout(uuid, RolloutState.FORCED)) {
                state = RolloutState.FORCED;
            } else if (isInRollout(uuid, RolloutState.ACTIVE)) {
                state = RolloutState.ACTIVE;
            }
        }

        // Any path that ends with UNSET turns into DEFAULT here, for example a disabled config
        // with the device outside both the FORCED and ACTIVE fractions.
        if (state == RolloutState.UNSET) {
            state = RolloutState.DEFAULT;
        }
        ApptimizeLog.logLocalDebug(tag, strings[5] + state.getValue());
    }

    /**
     * Only DEFAULT, ENABLED and PENDING become UPDATED; every other state, ACTIVE and FORCED
     * included, is left unchanged, so calls after the first do nothing.
     */
    public static void updateState() {
        if (state == RolloutState.DEFAULT ||
            state == RolloutState.ENABLED ||
            state == RolloutState.PENDING) {
            state = RolloutState.UPDATED;
        }
    }

     public static int getStateValue() {
        return state.getValue();
    }

    /**
     * ACTIVE also counts as enabled, while isActiveState picks out ACTIVE alone.
     */
    public static boolean isEnabled() {
        return state == RolloutState.ENABLED || state == RolloutState.ACTIVE;
    }

    public static boolean isForced() {
        return state == RolloutState.FORCED;
    }

    public static boolean isActiveState() {
        return state == RolloutState.ACTIVE;
    }


    /**
     * A cachedState equal to the state being tested puts the device in that rollout whatever its
     * UUID.
     */
    private static boolean isInRollout(UUID uuid, RolloutState rollout) {
        if (cachedState == rollout) {
            return true;
        }
        // Get last 28 bits from uuid and scale them to a value between 0 and 1.
        double fraction = (double) (uuid.getLeastSignificantBits() & 0xFFFFFFFL) / (double) 0xFFFFFFF;
        // The masked value runs from 0 to 268435455, so fraction lies in [0, 1]. Low bits of
        // 0x8000000 give about 0.5000000019, which falls outside a 0.5 rollout. A rollout fraction
        // of 0 admits no device, and one of 1 admits every device except the one whose masked bits
        // are all ones.
        return fraction < rollout.getFraction();
    }

    private static void loadState(Context context) {
        // use the override if one is set, otherwise read the state from disk
        if (RolloutOverride.state != RolloutState.UNSET) {
            cachedState = RolloutOverride.state;
            ApptimizeLog.logLocalDebug(tag, strings[4] + cachedState.getValue());
            // Returning here skips the file read, so an override always takes precedence over the
            // stored value.
            return;
        }
        // Reset before reading, so that a value from an earlier initialize call doesn't survive a
        // missing or unreadable file.
        cachedState = RolloutState.UNSET;


        // The lookup falls back to UNSET's own value when the file is missing or its contents fail
        // to parse.
        long rollout = cachedState.getValue();
        // read existing cached rollout state
        String contents = DeviceInfo.readFile(new File(strings[1], strings[0]));
        if (contents != null) {
            try {
                // Long.parseLong does not trim its input, so a trailing newline or any whitespace
                // makes this parse fail, and the raw contents are logged with the error.
                rollout = Long.parseLong(contents);
            } catch (Exception e) {
                // contents was non-null, but not a valid long number
                ApptimizeLog.logError(tag, strings[3] + contents, e);
            }
        }

        // Linear search for the state whose value equals the number read. A number that no state
        // carries leaves cachedState UNSET, and if values repeat the first match in declaration
        // order wins.
        for (RolloutState candidate : RolloutState.values()) {
            if (candidate.getValue() == rollout) {
                cachedState = candidate;
                break;
            }
        }

        // Logs whenever a file body was read, even if parsing it failed.
        if (contents != null) {
            ApptimizeLog.logLocalDebug(tag, strings[2] + cachedState.getValue());
        }
    }
}
