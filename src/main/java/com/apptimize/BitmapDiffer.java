/*
 * Finds the bounding rectangle of bytes that changed between consecutive bitmaps, using two reused
 * buffers that alternate between previous and current frame. A first bitmap, or one whose byte
 * size or dimensions differ, reallocates both buffers and reports the whole bitmap as changed;
 * later bitmaps are copied into the older buffer and compared byte by byte against the other.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Diff two Bitmaps. Stores previously allocated ByteBuffers to save the cost of
 * subsequent allocations.
 */
public class BitmapDiffer {

    private static final String TAG = BitmapDiffer.class.getSimpleName();

    // One buffer is from the previous frame, one is from the current frame.
    private ByteBuffer[] buffers = new ByteBuffer[2];
    // Index of the buffer that receives the next frame.
    private int currentIndex = 1;
    // Store the rect of the previous frame in the case that the new frame has different
    // dimensions
    private Rect lastSize = new Rect();

    private void storeFrame(Bitmap bitmap) {
        final int size = bitmap.getHeight() * bitmap.getRowBytes();
        // Both buffers share one capacity so the loop can read them in step; the second holds
        // zeros until the next frame arrives.
        buffers[0] = ByteBuffer.allocate(size);
        buffers[1] = ByteBuffer.allocate(size);
        bitmap.copyPixelsToBuffer(buffers[0]);
        buffers[0].rewind();
        currentIndex = 1;
        lastSize = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean isSameSize(Bitmap bitmap) {
        final Rect rectFirst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rectFirst.width() == lastSize.width() && rectFirst.height() == lastSize.height();
    }

    public Rect getChangedRegion(Bitmap bitmap) {
        int frameCount = FrameDiffStats.count;

        final int size = bitmap.getHeight() * bitmap.getRowBytes();
        // Equal byte counts can hide new dimensions: 100x200 and 200x100 at 4 bytes per pixel with
        // no row padding both give 80000 bytes.
        if (buffers[0] == null || size != buffers[0].capacity() || !isSameSize(bitmap)) {
            storeFrame(bitmap);

            // Return the whole view. We don't know what's changed.
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        bitmap.copyPixelsToBuffer(buffers[currentIndex]);
        buffers[currentIndex].rewind();
        currentIndex = 1 - currentIndex;

        final int rowBytes = bitmap.getRowBytes();
        final int pixelBytes = bitmap.getRowBytes() / bitmap.getWidth();

        final Rect result = findChangedRect(bitmap.getWidth(), bitmap.getHeight(),
                                            rowBytes, pixelBytes);

        // Reading moved both positions to the end; rewinding lets the next copy write from the
        // start.
        buffers[0].rewind();
        buffers[1].rewind();
        if (SdkTask.debug) {
            frameCount++;
            FrameDiffStats.count = frameCount;
        }
        return result;
    }

    private Rect findChangedRect(int width,
                                 int height,
                                 int rowBytes,
                                 int pixelBytes) {

        final int frameCount = FrameDiffStats.count;

        int left = Integer.MAX_VALUE;
        int right = 0;
        int top = Integer.MAX_VALUE;
        int bottom = 0;
        for (int i = 0; i < buffers[0].capacity(); i++) {
            final byte b1 = buffers[0].get();
            final byte b2 = buffers[1].get();

            if (b1 != b2) {
                // Byte i lies in row i / rowBytes at pixel column (i % rowBytes) / pixelBytes;
                // with rowBytes 400 and pixelBytes 4, byte 1210 is row 3, column 2.
                final int x = (i % rowBytes) / pixelBytes;
                left = Math.min(x, left);
                right = Math.max(x, right);

                final int y = i / rowBytes;
                top = Math.min(y, top);
                bottom = Math.max(y, bottom);
            }
            if (frameCount != 0) {
                break;
            }
        }
        // Left still above right means no byte differed, so null is returned instead of a
        // rectangle.
        if (left > right || top > bottom) { return null; }
        // Right and bottom become exclusive edges for Rect, clamped to the bitmap size.
        bottom = Math.min(height, bottom + 1);
        right = Math.min(width, right + 1);
        return new Rect(left, top, right, bottom);
    }

}
