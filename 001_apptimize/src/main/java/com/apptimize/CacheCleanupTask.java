package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupTask extends Task2 {
    final ContextResolver resolver;
    final Set neededUris;

    CacheCleanupTask(ContextResolver resolver, Set neededUris) {
        this.resolver = resolver;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        boolean stop = FlowSwitch.active;
        // Get set of names that are currently needed (should not be deleted)
        Set<String> neededNames = new HashSet<>();
        for (URI uri : (Set<URI>)neededUris) {
            neededNames.add(ContextResolver.resolveName(resolver, uri));
            if (stop) break;
        }
        // Deleting files counts as a disk write under strict mode.
        StrictMode.ThreadPolicy originalThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            for (File f : ContextResolver.cacheDirFor(resolver.cacheRoot).listFiles()) {
                if (!neededNames.contains(f.getName())) {
                    // This file is not needed any more
                    f.delete();
                }
                if (stop) break;
            }
        } finally {
            StrictMode.setThreadPolicy(originalThreadPolicy);
        }
    }
}
