package com.apptimize;

/**
 * Whether the node being walked is on (see {@link GatedEventForwarder}).
 */
interface BooleanSource {
    boolean get();
}
