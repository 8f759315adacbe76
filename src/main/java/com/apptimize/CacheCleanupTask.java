/*
 * Deletes cached files that no longer belong to any needed URI. Each needed URI is mapped to its
 * cache file name through the store, then every file in the store's cache directory whose name is
 * not in that set is removed. An empty set of needed URIs therefore clears the whole directory.
 * StrictMode allows disk writes on this thread for the deletion, and the old policy is restored
 * afterwards even if listing or deleting throws.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class CacheCleanupTask extends SdkTask {
    CacheCleanupTask(UriStore store, Set neededUris) {
        outer = store;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        int loopBreak = DebugFlags.loopBreak;
        Set keepNames = new HashSet();
        Iterator iterator = neededUris.iterator();

        while(iterator.hasNext()) {
            URI uri = (URI)iterator.next();
            keepNames.add(outer.fileNameFor(uri));
            // A non-zero DebugFlags.loopBreak stops each of the two loops after one item.
            if(loopBreak != 0) {
                break;
            }
        }

        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();

        try {
            File[] files = UriStore.cacheDir(outer.directory).listFiles();
            int length = files == null ? 0 : files.length; // no cache directory yet: nothing to delete
            int index = 0;

            while(index < length) {
                File file = files[index];
                // Delete cached files that no longer belong to a needed URI
                if(!keepNames.contains(file.getName())) {
                    file.delete();
                }

                ++index;
                if(loopBreak != 0) {
                    break;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

    }

    final Set neededUris;
    final UriStore outer;
}
