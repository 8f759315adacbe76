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

import lombok.SneakyThrows;

/**
 * Compression, encryption and checksum helpers.
 */
public class CryptoUtils {
    private static final String tag = CryptoUtils.class.getSimpleName();

    // XOR key for the encoded string table below.
    private static final int[] STRING_KEY = {112, 92, 71, 101, 105};

    // Encoded string table, decoded once when the class loads.
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decodeString(encoded[i]);
        }
    }

    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_KEY[i % 5]);
        }
        return new String(chars).intern();
    }

    /**
     * Read all bytes from an input stream and close it.
     */
    @SneakyThrows
    public static byte[] readAllBytes(InputStream inputStream) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int length; (length = inputStream.read(buffer)) != -1; ) {
                result.write(buffer, 0, length);
            }
            inputStream.close();
            return result.toByteArray();
        } finally {
            inputStream.close();
            result.close();
        }
    }

    /**
     * Compress a string using GZIP
     *
     * @return gzip'ed bytes
     */
    @SneakyThrows
    public static byte[] gzipCompress(/*@NotNull*/String uncompressed) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] uncompressedBytes = uncompressed.getBytes(strings[13]);
        GZIPOutputStream gzipStream = new GZIPOutputStream(byteArrayOutputStream);
        try {
            gzipStream.write(uncompressedBytes);
        } finally {
            gzipStream.close();
            byteArrayOutputStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Decompress gzip bytes
     * @return decompressed String
     */
    public static String gzipDecompress(byte[] compressed) throws IOException {
        InputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(compressed));
        byte[] result = readAllBytes(gzipStream);
        return new String(result, strings[5]);
    }

    /**
     * Converts a byte array to a hex representation
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte signedByte : bytes) {
            stringBuilder.append(String.format(strings[12], signedByte));
        }
        return stringBuilder.toString();
    }

    // Encoded public key used by encryptWithPublicKey.
    public static final byte[] publicKey = new byte[]{};

    /**
     * Encrypt a string with the public key.
     *
     * @param key key to encrypt
     * @return encrypted and encoded key, or an empty string on failure
     */
    public static String encryptWithPublicKey(String key) {
        try {
            byte[] keyBytes = publicKey;
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(strings[0]);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance(strings[2]);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] cipherText = cipherInBlocks(key.getBytes(strings[3]), Cipher.ENCRYPT_MODE, cipher);
            return ByteEncoder.encode(cipherText);
        } catch (GeneralSecurityException e) {
            ApptimizeLog.logError(tag, strings[1], e);
        } catch (UnsupportedEncodingException e) {
            ApptimizeLog.logError(tag, strings[4], e);
        }
        return "";
    }

    /**
     * Encrypt a byte array. If the source length is longer than the allowed block size, it encrypts
     * the source array in smaller blocks the of allowed size.
     *
     * @param srcBytes the source byte array to be encrypted
     * @param opMode the encryption mode; Cipher.ENCRYPT_MODE to encrypt; Cipher.DECRYPT_MODE to decrypt
     * @param cipher an initialized instance of the Cipher class
     * @return the encrypted byte array
     */
    private static byte[] cipherInBlocks(byte[] srcBytes, int opMode, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        byte[] resultBytes = new byte[0];
        byte[] bufferBytes;
        int blockSize = (opMode == Cipher.ENCRYPT_MODE) ? 100 : 128;
        bufferBytes = new byte[blockSize];

        for (int i = 0; i < srcBytes.length; i++) {
            if (i > 0 && i % blockSize == 0) {
                resultBytes = concatBytes(resultBytes, cipher.doFinal(bufferBytes));
                if (i + blockSize > srcBytes.length) {
                    bufferBytes = new byte[srcBytes.length - i];
                } else {
                    bufferBytes = new byte[blockSize];
                }
            }
            bufferBytes[i % blockSize] = srcBytes[i];
        }
        resultBytes = concatBytes(resultBytes, cipher.doFinal(bufferBytes));
        return resultBytes;
    }

    // Concatenates two byte arrays.
    private static byte[] concatBytes(byte[] first, byte[] second) {
        byte[] copy = new byte[first.length + second.length];
        System.arraycopy(first, 0, copy, 0, first.length);
        System.arraycopy(second, 0, copy, first.length, second.length);
        return copy;
    }


    /**
     * Compute the group signature
     *
     * @return hex digest of the sorted inputs, each preceded by two zero bytes
     */
    public static String createGroupSignature(/*@Nullable*/List<String> clientSignature, /*@Nullable*/List<String> customerID, /*@Nullable*/List<String> appKey, /*@Nullable*/List<String> uniqueId) {
        try {
            SortedSet<String> sorted = new TreeSet<>();
            if (clientSignature != null) {
                sorted.addAll(clientSignature);
            }
            if (customerID != null) {
                sorted.addAll(customerID);
            }
            if (appKey != null) {
                sorted.addAll(appKey);
            }
            if (uniqueId != null) {
                sorted.addAll(uniqueId);
            }
            MessageDigest messageDigest = MessageDigest.getInstance(strings[10]);
            for (String value : sorted) {
                messageDigest.update((byte) 0);
                messageDigest.update((byte) 0);
                messageDigest.update(value.getBytes(strings[9]));
            }
            return toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            ApptimizeLog.logError(tag, strings[8], e);
        } catch (UnsupportedEncodingException e) {
            ApptimizeLog.logError(tag, strings[7], e);
        }
        return "";
    }

    /**
     * Converts whole-valued doubles and floats to longs, so that equal numbers produce the same
     * string form (e.g. 5.0 and 5) when computing checksums.
     */
    private static Object normalizeNumber(Object input) {
        Object normalizedInput = input;
        if (input instanceof Double) {
            double inputDouble = (Double) input;
            if (inputDouble == (long) inputDouble) {
                normalizedInput = (long) inputDouble;
            }
        }
        if (input instanceof Float) {
            float inputFloat = (Float) input;
            if (inputFloat == (long) inputFloat) {
                normalizedInput = (long) inputFloat;
            }
        }
        return normalizedInput;
    }


    /**
     * Compute the adler32 checksum of a given Object. There is no such method by default, so this
     * uses the string representation of the object as the integral part of the checksum.
     * Collections XOR the checksums of their items; java.util.Map is a special case that is
     * delegated to {@link #adler32OfMap(Map)}
     *
     * @return the adler32 checksum
     */
    public static long adler32Of(/*@Nullable*/Object input) {
        Adler32 adler = new Adler32();
        if (input instanceof Collection) {
            long sumOfSums = 0;
            for (Object item : (Collection<?>) input) {
                sumOfSums ^= adler32Of(item);
            }
            updateWithLong(adler, sumOfSums);
            return adler.getValue();
        }
        if (input instanceof Map) {
            updateWithLong(adler, adler32OfMap((Map<?, ?>) input));
            return adler.getValue();
        }
        if (input == null) {
            adler.update(strings[11].getBytes());
        } else {
            adler.update((normalizeNumber(input)).toString().getBytes());
        }
        return adler.getValue();
    }

    /**
     * Compute the adler32 of a Map. XORing the checksums of each key,value pair makes the result
     * independent of iteration order.
     * @return adler32 of the map
     */
    public static long adler32OfMap(Map<?, ?> inputMap) {
        long sum = 0;
        Adler32 adler = new Adler32();
        for (Map.Entry<?, ?> entry : inputMap.entrySet()) {
            updateWithLong(adler, adler32Of(entry.getKey()));
            updateWithLong(adler, adler32Of(entry.getValue()));
            sum ^= adler.getValue();
            adler.reset();
        }
        return sum;
    }

    /**
     * Update a checksum with a given long (8 bytes). Simple utility method
     */
    public static void updateWithLong(Checksum checksum, long value) {
        byte[] buffer = ByteBuffer.allocate(8).putLong(value).array();
        checksum.update(buffer, 0, buffer.length);
    }

    public static void checkSerializable(Object object) {
        if (Build.DEBUG) {
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(new ByteArrayOutputStream());
                objectOutputStream.writeObject(object);
            } catch (IOException e) {
                ApptimizeLog.logError(tag, strings[6], e);
            }
        }
    }
}
