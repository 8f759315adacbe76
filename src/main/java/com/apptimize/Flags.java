package com.apptimize;

import android.content.res.Resources;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Switches of the view engine. An instance is the view engine's resource loader under the names
 * {@link ActivityTracker} uses.
 */
public class Flags extends ResourceLoader {
    static final String TAG = Flags.class.getSimpleName();

    // What the loader's UriLoadTracker reads: its settings (loading and caching on, as this loader works),
    // its logs, the disk cache, the app's foreground session (if handed one) and the loader's start time.
    final AtomicReference<LoaderSettings> settings = new AtomicReference<LoaderSettings>(new LoaderSettings(true, true));
    final LoadLog eventLog = new LoadLog(TAG);
    final LoadLog timingLog = new LoadLog(TAG);
    final UriStore cache;
    AppStateTracker session;
    private final long startTime = System.currentTimeMillis();

    Flags(Resources resources, ApiClient client, ActivityTaskRunner executor) {
        super(resources, client, executor);
        this.cache = ResourceCacheHolder.store;
    }

    long startTime() {
        return startTime;
    }

    void register(UriLoadListener listener) {
        registerListener(listener);
    }

    void resolve(List<PathEntry> entries, SdkTask callback) {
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
