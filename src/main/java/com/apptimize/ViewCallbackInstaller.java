package com.apptimize;

/**
 * Stand-in for the installer that hooks the framework's view and fragment callbacks through the native hook
 * engine. The engine is not part of this build (DeviceCompat reports it as not hookable), so this only keeps the
 * listener that the hooks would call.
 */
class ViewCallbackInstaller {
    private final ClassLoader classLoader;
    private volatile ViewListener callback;

    ViewCallbackInstaller(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    void setCallback(ViewListener callback) {
        this.callback = callback;
    }
}
