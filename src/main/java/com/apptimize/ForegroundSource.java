package com.apptimize;

/**
 * Which lifecycle event a foreground tracker broadcast last.
 */
enum ForegroundSource {
    NONE,
    RESUMED,
    RESUMED_FROM_BACKGROUND,
    FOREGROUND
}
