package com.apptimize;

/** xz's name for a value supplier such as a state checksum (Checksum2). */
interface x4<T> extends Checksum2<T> {
}
