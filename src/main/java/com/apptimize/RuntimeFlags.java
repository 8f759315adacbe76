package com.apptimize;

/**
 * Opaque flags read by callers' guards; they keep their default values.
 */
class RuntimeFlags {
    static boolean toggled;
    static boolean singlePass;
    static boolean flag;
}
