package com.apptimize;

/**
 * Stand-in part of the native method-hook engine (see DeviceCompat): the memory offsets that its native init is
 * handed by NativeInitTask. Nothing computes them here, as the engine never loads.
 */
class UnsafeOffsets {
    final long artOffset;
    final long artCompilerOffset;
    final long crashReportOffset;
    final long fieldOffset;
    final long pointerOffset;

    UnsafeOffsets(long artOffset, long artCompilerOffset, long crashReportOffset, long fieldOffset,
                  long pointerOffset) {
        this.artOffset = artOffset;
        this.artCompilerOffset = artCompilerOffset;
        this.crashReportOffset = crashReportOffset;
        this.fieldOffset = fieldOffset;
        this.pointerOffset = pointerOffset;
    }
}
