package com.apptimize;

/** How {@link ThreadRunner#dispatch} runs a task: on the caller under the runner's lock (ON, DEBUG) or on the main thread (OFF). */
enum Mode {
    ON,
    DEBUG,
    OFF
}
