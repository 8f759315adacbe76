package com.apptimize;

/**
 * Opaque counter that BitmapDiffer reads and, under a debug flag, writes back; it stays 0.
 */
class FrameDiffStats {
    static int count;
}
