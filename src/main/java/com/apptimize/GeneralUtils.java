/*
 * Static helpers for an Android app: the current time in seconds, counting non-null arguments,
 * filtering a map by key class, formatting an exception with its stack trace, deleting a file
 * tree, equality checks that tolerate null and compare numbers by value, and reading the first
 * token of a file. The strings table is decoded once at class load, and several methods take their
 * message text and scanner settings from it. The methods share no mutable state.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class GeneralUtils {

    private static final String tag = GeneralUtils.class.getSimpleName();

    // XOR key for the encoded string table below.
    private static final int[] STRING_KEY = {43, 13, 63, 59, 127};

    // Encoded string table, decoded once when the class loads.
    private static final String[] strings;

    static {
        // The table length sets the size of strings, so every index used below must stay under
        // nine.
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decodeString(encoded[i]);
        }
    }

    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with the key entry at position i mod 5, so the five-entry key
            // repeats along the string.
            chars[i] = (char) (chars[i] ^ STRING_KEY[i % 5]);
        }
        return new String(chars).intern();
    }

    public static double nowSeconds() {
        // Dividing integer milliseconds by a double literal keeps the fraction, so 1500 ms gives
        // 1.5 rather than 1.
        return System.currentTimeMillis() / 1000.;
    }

    public static String getLabel() { return strings[7]; }

    public static int countNonNull(Object... items) {
        int count = 0;
        // For example, countNonNull(a, null, b) returns 2.
        for (Object item : items) {
            if (item != null) {
                count++;
            }
        }
        return count;
    }

    public static <T, U extends T, V> Map<U, V> filterByKeyType(Map<T, V> map, Class<U> filterClass) {
        Map<U, V> result = new HashMap<>();
        for (Map.Entry<T, V> entry : map.entrySet()) {
            // Keys of subclasses of filterClass match too, null keys never match because
            // isInstance(null) is false, and the source map is left unchanged.
            if (filterClass.isInstance(entry.getKey())) {
                result.put(filterClass.cast(entry.getKey()), entry.getValue());
            }
        }
        return result;
    }

    public static String stackTraceToString(Exception exception) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        String message = exception.getClass().getName() +
                strings[8] + exception.getMessage();
        printWriter.println(message);
        // The header line goes first, so the output starts with the class name and message,
        // followed by the trace lines.
        exception.printStackTrace(printWriter);
        return writer.toString();
    }

    public static void deleteRecursively(File toDelete) {
        if (toDelete.isDirectory()) {
            // Children are deleted first because File.delete fails on a non-empty directory.
            for (File file : toDelete.listFiles()) {
                if (file != null) {
                    deleteRecursively(file);
                }
            }
        }
        toDelete.delete();
    }

    /**
     * equals or not, handles nulls
     */
    public static boolean nullSafeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Compares two numbers by value, and anything else with {@link #nullSafeEquals(Object, Object)}.
     */
    public static boolean numericAwareEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ValueComparator.numbersEqual((Number) a, (Number) b);
        }
        return nullSafeEquals(a, b);
    }

    /**
     * Read the first (trimmed) token of the given file, if it exists
     */
    public static String readFirstToken(File fileInstance) {
        String line = null;
        // Disk reads are allowed only for this call; the outer finally restores the caller's
        // policy even if scanning or logging throws.
        final StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            if (fileInstance.exists()) {
                ApptimizeLog.logInfo(tag, strings[3] + fileInstance.getAbsolutePath());
                Scanner scanner = null;
                try {
                    scanner = new Scanner(fileInstance, strings[5]).useDelimiter(strings[6]);
                    // An empty file yields an empty string, while a missing file or a read error
                    // leaves line null, so callers can tell these cases apart.
                    line = scanner.hasNext() ? scanner.next().trim() : "";
                } catch (Exception exception) {
                    ApptimizeLog.logWarning(tag, strings[2] + fileInstance.getAbsolutePath(), exception);
                } finally {
                    if (scanner != null) {
                        scanner.close();
                    }
                }
            } else {
                ApptimizeLog.logInfo(tag, strings[4] + fileInstance.getAbsolutePath());
            }
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
        ApptimizeLog.logInfo(tag, strings[0] + fileInstance.getAbsolutePath() + strings[1] + line + "");
        return line;
    }
}
