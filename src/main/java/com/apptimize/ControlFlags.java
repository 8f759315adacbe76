package com.apptimize;

class ControlFlags {
    // Opaque flags read by the engine's loops and guards; they keep their default values.
    static int mode;
    static boolean shortCircuit;
}
