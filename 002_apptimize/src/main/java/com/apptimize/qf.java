package com.apptimize;

/** Opaque counter that xz's constructor bumps when xz.controlFlag is set. */
class qf {
    static int a;
}
