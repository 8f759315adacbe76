package com.apptimize;

/**
 * The channel that a Transport writes to, as Transport.getChannel names it; no transport of this library has one.
 */
public interface TransportChannel {
}
