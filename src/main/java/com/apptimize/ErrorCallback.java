package com.apptimize;

/** Logs, on the SDK thread, a value that a settings cache could not write out. */
class ErrorCallback extends SdkTask {
    final AppSettingsCache cache;
    final Object holder;
    final Exception cause;

    ErrorCallback(AppSettingsCache cache, Object holder, Exception cause) {
        this.cache = cache;
        this.holder = holder;
        this.cause = cause;
    }

    @Override
    public void run() {
        ApptimizeLog.logWarning(AppSettingsCache.class.getSimpleName(), String.valueOf(cause), cause);
    }
}
