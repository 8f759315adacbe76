/*
 * Declares a single run callback with no arguments and no result.
 */
package com.apptimize;

public interface Task {
    void run();
}
