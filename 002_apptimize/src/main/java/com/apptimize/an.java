package com.apptimize;

/** xz's replicated-object side: three hooks it leaves empty and the checksum of its state (e()). */
interface an {
    void b();

    void c();

    void d();

    x4<Long> e();
}
