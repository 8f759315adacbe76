package com.apptimize;

/**
 * A rollout state set on the device that wins over the client state file (ClientState.loadState); UNSET when none.
 */
class RolloutOverride {
    static RolloutState state = RolloutState.UNSET;
}
