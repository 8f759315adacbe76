package com.apptimize;

/** Known only as the tag VariantTypeMap logs its errors under. */
final class LogSource {
    static final String TAG = LogSource.class.getSimpleName();
}
