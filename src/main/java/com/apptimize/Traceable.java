package com.apptimize;

/**
 * An object that names itself in the trace file.
 */
public interface Traceable {
    String getTraceName();
}
