package com.apptimize;

/**
 * Opaque flag read by callers' guards; it keeps its default value.
 */
class SdkFlags {
    static int flowSwitch;
}
