/*
 * Static helpers for reading streams to bytes, gzip compressing and decompressing strings, hex
 * output, block-wise public-key encryption, a digest over sorted names, and Adler-32 checksums of
 * nested collections and maps that ignore order. Algorithm names, charsets, format patterns and
 * log messages are read from the STRINGS table, so every method depends on its slot indices.
 * Checked failures in readAll and gzipCompress surface unchecked through sneakyThrow. The
 * encryption and hash helpers instead log the error and return an empty string.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class DataCodec {
    // XOR-encoded string constants, decoded once at class load
    private static final String[] STRINGS = decodeAll("", "", "", "", "", "", "", "", "", "", "", "", "", "");
    private static final String TAG = DataCodec.class.getSimpleName();
    public static final byte[] PUBLIC_KEY = new byte[]{};

    public static byte[] readAll(InputStream in) {
        try {
            // Copies in 4096-byte chunks until read returns -1; the stream is closed on both the
            // normal and the failing path.
            byte[] buffer = new byte[4096];
            int read;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
                return bytes.toByteArray();
            } finally {
                in.close();
                bytes.close();
            }
        } catch (Throwable t) {
            // Any failure is rethrown as its original type through sneakyThrow, so callers need no
            // throws clause yet still see checked I/O exceptions.
            throw sneakyThrow(t);
        }
    }

    public static byte[] gzipCompress(String string) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] jsonBytes = string.getBytes(STRINGS[1]);
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            try {
                out.write(jsonBytes);
            } finally {
                // Closing the gzip stream before toByteArray writes the remaining compressed data
                // and trailer; taking the bytes earlier would give an incomplete gzip stream.
                out.close();
                bytes.close();
            }
            return bytes.toByteArray();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String gzipDecompress(byte[] compressed) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
        byte[] bytes = readAll(in);
        return new String(bytes, STRINGS[13]);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(STRINGS[0], b));
        }
        return sb.toString();
    }


    public static String encryptWithPublicKey(final String data) {
        // Stays empty if key setup, encryption or charset lookup fails; the error is logged as
        // forced and no exception leaves the method.
        String result = "";
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(STRINGS[12]);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(PUBLIC_KEY));
            Cipher cipher = Cipher.getInstance(STRINGS[8]);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] encBytes = encryptInBlocks(data.getBytes(STRINGS[9]), Cipher.ENCRYPT_MODE, cipher);
            result = ByteEncoder.encode(encBytes);
        } catch (GeneralSecurityException e) {
            ApptimizeLog.logForcedError(TAG, STRINGS[10], e);
        } catch (UnsupportedEncodingException e) {
            ApptimizeLog.logForcedError(TAG, STRINGS[11], e);
        }
        return result;
    }

    private static byte[] encryptInBlocks(final byte[] input, int cipherMode, Cipher cipher)
            throws BadPaddingException, IllegalBlockSizeException {
        byte[] output = new byte[0];
        byte[] temp = new byte[0];
        // Encrypt mode cuts the input into 100-byte chunks and any other mode uses 128. For 250
        // bytes in encrypt mode, chunks are flushed at x = 100 and 200, the last array is sized
        // 250 - 200 = 50, and the doFinal after the loop handles those 50, giving three cipher
        // outputs joined in order.
        int blockSize = (cipherMode == Cipher.ENCRYPT_MODE) ? 100 : 128;
        int cutoff;
        byte[] data = new byte[blockSize];

        for (int x = 0; x < input.length; x++) {
            if ((x > 0) && ((x % blockSize) == 0)) {
                temp = cipher.doFinal(data);

                output = concatBytes(output, temp);

                cutoff = blockSize;
                if (((x + blockSize) > input.length)) {
                    cutoff = input.length - x;
                }
                data = new byte[cutoff];
            }

            // Each chunk array starts at a multiple of blockSize, so x % blockSize is the position
            // inside the current chunk.
            data[x % blockSize] = input[x];
        }

        temp = cipher.doFinal(data);
        output = concatBytes(output, temp);

        return output;
    }

    private static byte[] concatBytes(byte[] first, byte[] second) {
        byte[] combined = new byte[first.length + second.length];

        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);

        return combined;
    }

    public static String computeHash(List<String> environmentNames, List<String> featureFlagNames,
                                     List<String> experimentNames, List<String> localNames) {
        try {
            // The TreeSet sorts and drops duplicates, so the hash ignores list order, which list a
            // name came from, and repeats; null lists are skipped.
            SortedSet<String> names = new TreeSet<String>();
            if (environmentNames != null) {
                names.addAll(environmentNames);
            }
            if (featureFlagNames != null) {
                names.addAll(featureFlagNames);
            }
            if (experimentNames != null) {
                names.addAll(experimentNames);
            }
            if (localNames != null) {
                names.addAll(localNames);
            }

            MessageDigest md = MessageDigest.getInstance(STRINGS[3]);
            for (String name : names) {
                // Two zero bytes go before each name so that boundaries count: names ab, c feed 00
                // 00 a b 00 00 c while a, bc feed 00 00 a 00 00 b c.
                md.update((byte) 0);
                md.update((byte) 0);
                md.update(name.getBytes(STRINGS[4]));
            }

            byte[] bytes = md.digest();
            return toHex(bytes);

        } catch (NoSuchAlgorithmException e) {
            ApptimizeLog.logError(TAG, STRINGS[5], e);
        } catch (UnsupportedEncodingException e) {
            ApptimizeLog.logError(TAG, STRINGS[6], e);
        }
        // Reached only when the digest algorithm or charset is unavailable; the error is logged
        // and callers get an empty string.
        return "";
    }

    private static Object normalizeNumber(Object o) {
        if (o instanceof Double) {
            // if a double can be represented as a long without losing information,
            // represent it as a long
            double value = (Double) o;
            if (value == (long) value) {
                return (long) value;
            }
        }
        if (o instanceof Float) {
            float value = (Float) o;
            // Same rule for floats: 2.0f becomes 2L while 2.5f stays a Float.
            if (value == (long) value) {
                return (long) value;
            }
        }
        return o;
    }

    public static long checksum(Object o) {
        Adler32 checksum = new Adler32();
        // Collections XOR their items' checksums, so item order does not matter and two equal
        // items cancel each other; the XOR is then fed to Adler-32 as 8 bytes.
        if (o instanceof Collection) {
            long sum = 0;
            for (Object item : (Collection) o) {
                sum ^= checksum(item);
            }
            updateChecksum(checksum, sum);
            return checksum.getValue();
        } else if (o instanceof Map) {
            updateChecksum(checksum, mapChecksum((Map) o));
            return checksum.getValue();
        } else {
            if (o == null) {
                checksum.update(STRINGS[2].getBytes());
            } else {
                // Scalars hash their toString bytes in the platform default charset;
                // normalizeNumber makes Double 3.0 and Long 3 both hash the text 3.
                checksum.update(normalizeNumber(o).toString().getBytes());
            }
        }
        return checksum.getValue();
    }

    public static long mapChecksum(Map<?, ?> map) {
        long sum = 0;
        Adler32 checksum = new Adler32();
        for (Map.Entry entry : map.entrySet()) {
            // The key's checksum and then the value's go into Adler-32 state that is reset after
            // every entry, so each entry's value does not depend on entries before it.
            updateChecksum(checksum, checksum(entry.getKey()));
            updateChecksum(checksum, checksum(entry.getValue()));
            // Entries combine by XOR, so map iteration order does not matter, and an empty map
            // gives 0.
            sum ^= checksum.getValue();
            checksum.reset();
        }
        return sum;
    }

    public static void updateChecksum(Checksum checksum, long value) {
        byte[] bytes = ByteBuffer.allocate(8).putLong(value).array();
        checksum.update(bytes, 0, bytes.length);
    }

    public static void checkSerializable(Object o) {
        if (!Build.DEBUG) {
            return;
        }
        try {
            // Serializes into a throwaway buffer; a NotSerializableException is an IOException, so
            // it is logged rather than thrown.
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(o);
        } catch (IOException e) {
            ApptimizeLog.logError(TAG, STRINGS[7], e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked after erasure, so the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }

    private static String[] decodeAll(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                // Each char is XORed with one of five key values picked by its position modulo 5,
                // and the decoded string is interned.
                chars[index] ^= xorKey(index % 5);
            }
            decoded[i] = (new String(chars)).intern();
        }
        return decoded;
    }

    private static int xorKey(int index) {
        switch (index) {
            case 0:
                return 40;
            case 1:
                return 90;
            case 2:
                return 89;
            case 3:
                return 28;
            default:
                return 103;
        }
    }
}
