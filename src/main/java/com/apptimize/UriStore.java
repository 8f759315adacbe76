package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * Disk cache of downloaded resource bodies: one file per URI in the cache folder under {@code directory}.
 * Files of URIs that are no longer needed are deleted in the background.
 */
class UriStore {
    static final String TAG = UriStore.class.getSimpleName();

    // hidden name of the cache folder, empty like the string tables beside it
    private static final String[] strings = { "" };

    final File directory;

    UriStore(File directory) {
        this.directory = directory;
    }

    static UriStore fromContext(Context context) {
        return new UriStore(context.getCacheDir());
    }

    static File cacheDir(File directory) {
        return new File(directory, strings[0]);
    }

    // The file name of a URI's body: the hex SHA-256 of the URI.
    String fileNameFor(URI uri) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(uri.toString().getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    File fileFor(URI uri) {
        return new File(cacheDir(directory), fileNameFor(uri));
    }

    boolean contains(URI uri) {
        return fileFor(uri).exists();
    }

    void put(URI uri, byte[] body) {
        File file = fileFor(uri);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        } catch (IOException e) {
            ApptimizeLog.logError(TAG, String.valueOf(uri), e);
            file.delete();
        }
    }

    // Keeps the bodies of these URIs; the others are deleted in the background.
    void persist(Set<URI> neededUris) {
        ExecutorHolder.singleThread.execute(new CacheCleanupTask(this, new HashSet<URI>(neededUris)));
    }

    void removeUri(URI uri) {
        fileFor(uri).delete();
    }

    void clearAll() {
        File[] files = cacheDir(directory).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
