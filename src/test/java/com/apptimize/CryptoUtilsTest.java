/*
 * Checks that CryptoUtils and DataCodec agree. The Adler-32 checksum of a map does not depend on
 * key order, list element order or 5.0 against 5L, but a changed value alters it. readAllBytes
 * reads a 10000-byte stream and closes it. The encryption, signature and gzip helpers take their
 * failure paths, returning an empty string or throwing UnsupportedEncodingException.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void checksumIgnoresOrderAndWholeNumberForm() {
        Map<String, Object> first = new LinkedHashMap<>();
        first.put("a", 5.0);
        first.put("b", Arrays.asList(1L, 2L));
        Map<String, Object> second = new LinkedHashMap<>();
        second.put("b", Arrays.asList(2L, 1L));
        second.put("a", 5L);
        // changed differs from second only in "a", which goes from 5 to 6.
        Map<String, Object> changed = new HashMap<>(second);
        changed.put("a", 6L);

        long sum = CryptoUtils.adler32Of(first);
        assertEquals(sum, CryptoUtils.adler32Of(second));
        assertNotEquals(sum, CryptoUtils.adler32Of(changed));
        // A fractional number is not treated like a whole one, so 5.0 and 5.5 give different sums.
        assertNotEquals(CryptoUtils.adler32Of(5.0), CryptoUtils.adler32Of(5.5));
        // The two codecs compute the same checksum for the same state.
        assertEquals(sum, DataCodec.checksum(first));
        assertEquals(CryptoUtils.adler32OfMap(changed), DataCodec.mapChecksum(changed));
    }

    @Test
    public void readAllBytesReadsPastOneBufferAndCloses() throws Exception {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 values, so the data repeats the same 256-byte pattern.
            data[i] = (byte) i;
        }
        // A one-element array lets the anonymous subclass set the flag.
        final boolean[] closed = {false};
        ByteArrayInputStream in = new ByteArrayInputStream(data) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };

        assertTrue(Arrays.equals(data, CryptoUtils.readAllBytes(in)));
        assertTrue(closed[0]);
        // Closing is checked only for CryptoUtils; DataCodec.readAll is checked for content alone.
        assertTrue(Arrays.equals(data, DataCodec.readAll(new ByteArrayInputStream(data))));
    }

    // The charset, cipher and digest names are hidden strings (empty), so each call takes its failure path.
    @Test
    public void hiddenAlgorithmNamesLeadToTheFailurePaths() throws Exception {
        // Each of these four calls is expected to return an empty string rather than throw.
        assertEquals("", CryptoUtils.encryptWithPublicKey("key"));
        assertEquals("", DataCodec.encryptWithPublicKey("key"));
        assertEquals("", CryptoUtils.createGroupSignature(Collections.singletonList("a"), null, null, null));
        assertEquals("", DataCodec.computeHash(Collections.singletonList("a"), null, null, null));
        try {
            CryptoUtils.gzipCompress("body");
            fail("an unnamed charset must not encode");
        } catch (Exception e) {
            // The catch takes any Exception and then asserts its type, so a different exception
            // fails this assertion.
            assertTrue(e instanceof UnsupportedEncodingException);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream, which writes its trailer, before the bytes
        // are taken.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(new byte[]{'h', 'i'});
        }
        try {
            DataCodec.gzipDecompress(bytes.toByteArray());
            fail("an unnamed charset must not decode");
        } catch (UnsupportedEncodingException expected) {
            // decompressed, then refused by the charset
        }
    }
}
