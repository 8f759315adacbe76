/*
 * Checks that StrictDataInputStream.readExactly collects the whole requested length even when the
 * underlying stream returns one byte per read. It also checks that readExactly throws IOException
 * when the stream ends first.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrictDataInputStreamTest {

    // Hands out at most one byte per read, as a slow socket would.
    private static InputStream trickle(byte[] data) {
        // Only the array read is capped at one byte; the single-byte read is inherited unchanged.
        return new ByteArrayInputStream(data) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
    }

    @Test
    public void readsExactlyTheLengthAcrossShortReads() throws Exception {
        StrictDataInputStream in = new StrictDataInputStream(trickle(new byte[]{1, 2, 3, 4, 5}));

        // Three bytes arrive over three short reads. The next read returns 4, so nothing beyond
        // the length was used up.
        assertArrayEquals(new byte[]{1, 2, 3}, in.readExactly(3));
        assertEquals(4, in.read());
    }

    @Test
    public void endOfStreamBeforeTheLengthIsAnError() throws Exception {
        StrictDataInputStream in = new StrictDataInputStream(trickle(new byte[]{1, 2}));
        try {
            // Only two bytes exist and three are asked for, so the end of the stream comes before
            // the length is reached.
            in.readExactly(3);
            fail("a short stream must not pass");
        } catch (IOException expected) {
            // the message format is a hidden string
        }
    }
}
