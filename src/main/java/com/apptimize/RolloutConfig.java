package com.apptimize;

/**
 * The rollout settings ClientState.initialize decides by (StateSampler reads the same two answers from an
 * Enableable).
 */
interface RolloutConfig {
    /** The rollout buckets are skipped: a cached state, else ENABLED when enabled, else the server's state. */
    boolean bypassesRollout();

    boolean isEnabled();
}
