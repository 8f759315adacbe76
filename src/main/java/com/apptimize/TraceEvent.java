/*
 * Kinds of event a TraceRecord can carry as its payload.
 */
package com.apptimize;

enum TraceEvent {
    CALL,
    FINISH,
    EXCEPTION,
    START,
    DELIVER
}
