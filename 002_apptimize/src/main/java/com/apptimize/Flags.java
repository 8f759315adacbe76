package com.apptimize;

import android.content.res.Resources;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Switches of the view engine. An instance is the view engine's resource loader under the names
 * {@link ActivityTracker} uses.
 */
public class Flags extends ResourceLoader {
    static final String TAG = Flags.class.getSimpleName();

    Flags(Resources resources, ApiClient client, ActivityTaskRunner executor) {
        super(resources, client, executor);
    }

    void register(UriLoadListener listener) {
        registerListener(listener);
    }

    void resolve(List<PathEntry> entries, Task2 callback) {
        load(entries, callback);
    }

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
