/*
 * Fills a table, once at class load, that maps each ApptimizeOptions.LogLevel ordinal to a case
 * number from 1 to 5; slots for levels not listed stay 0. Each level is set in its own try block,
 * so a constant missing at run time (NoSuchFieldError) leaves only its own slot at 0.
 */
package com.apptimize;

// Maps LogLevel ordinals to switch case indices.
class LogLevelSwitchMap {
    static final int[] ordinalMap = new int[ApptimizeOptions.LogLevel.values().length];
    static {
        try {
            ordinalMap[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError e) {}
        try {
            ordinalMap[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError e) {}
        try {
            ordinalMap[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError e) {}
        try {
            ordinalMap[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError e) {}
        try {
            ordinalMap[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError e) {}
    }
}
