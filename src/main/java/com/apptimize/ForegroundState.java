/*
 * Four states, declared in this order, which their ordinal() values follow.
 */
package com.apptimize;

enum ForegroundState {
    INITIAL,
    RESUMED,
    BACKGROUND,
    FOREGROUND
}
