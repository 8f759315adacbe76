/*
 * Checked exception that carries the ScreenshotManager it concerns.
 */
package com.apptimize;

class ScopeException extends Exception {
    final ScreenshotManager owner;
    ScopeException(ScreenshotManager owner) {
        this.owner = owner;
    }
}
