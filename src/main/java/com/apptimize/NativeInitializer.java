package com.apptimize;

/**
 * Stand-in for the initializer of the native method-hook engine (a native library that is not part of this project;
 * see DeviceCompat, which never loads it). It holds the SDK context whose manager NativeInitTask reports a failed
 * native init to.
 */
class NativeInitializer {
    static final String TAG = NativeInitializer.class.getSimpleName();

    final TaskRunner environment;

    NativeInitializer(TaskRunner environment) {
        this.environment = environment;
    }
}
