/*
 * Builds a table indexed by LogLevel ordinal that holds a small switch index for each level, from
 * 1 for VERBOSE up to 5 for ERROR. For example, logLevelIndex[DEBUG.ordinal()] is 2. Each
 * assignment sits in its own try block catching NoSuchFieldError, so a constant absent at run time
 * leaves its slot 0 and the others still fill.
 */
package com.apptimize;

/**
 * Maps LogLevel ordinals to switch indices.
 */
class LogLevelIndexMap {
    static final int[] logLevelIndex;

    static {
        // Sized by the enum's constant count, so every ordinal has a slot; any slot not set below
        // stays 0.
        logLevelIndex = new int[ApptimizeOptions.LogLevel.values().length];
        try {
            logLevelIndex[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            logLevelIndex[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            logLevelIndex[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            logLevelIndex[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            logLevelIndex[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        }
        catch (NoSuchFieldError ignored) {
        }
    }
}
