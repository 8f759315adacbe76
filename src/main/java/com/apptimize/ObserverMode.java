package com.apptimize;

/** Opaque flag read by ObserverHandler (0: tell every callback). */
class ObserverMode {
    static int value;
}
