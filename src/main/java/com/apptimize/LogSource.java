package com.apptimize;

/** The tag VariantTypeMap logs its errors under. */
final class LogSource {
    static final String TAG = LogSource.class.getSimpleName();
}
