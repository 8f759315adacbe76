package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Switches of the view engine.
 */
public class Flags {
    static final String TAG = Flags.class.getSimpleName();

    // Checks that tree tasks run on the thread that runs them.
    public static boolean enabled = false;

    // Adds each view's toString() to its description.
    public static boolean describeViews = false;

    // Logs setter calls on tracked properties that re-enter from a bound setter.
    public static boolean guardReentry = false;

    public static boolean alternateFlow = false;

    // Names of the drawable properties that are supported.
    static final Set<String> allowedProperties = new HashSet<String>();

    public static boolean isAllowed(String propertyName) {
        return allowedProperties.contains(propertyName);
    }
}
