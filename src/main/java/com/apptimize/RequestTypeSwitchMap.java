/*
 * Maps each RequestType ordinal to a case number from 1 to 6, for example OVERRIDE to 2; a slot
 * never set stays 0.
 */
package com.apptimize;

class RequestTypeSwitchMap {
    static final int[] ordinalMap = new int[RequestType.values().length];

    static {
        // Each catch of NoSuchFieldError lets the table still load when that constant is missing
        // at run time, leaving its slot at 0.
        try {
            ordinalMap[RequestType.RECEIVED.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            ordinalMap[RequestType.OVERRIDE.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            ordinalMap[RequestType.END_OVERRIDE.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            ordinalMap[RequestType.UPDATE.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            ordinalMap[RequestType.REEVALUATE.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            ordinalMap[RequestType.NONE.ordinal()] = 6;
        } catch (java.lang.NoSuchFieldError ignored) { }
    }
}
