package com.apptimize;

/**
 * The library's own debug switch (not android.os.Build); off in a release build.
 */
class Build {
    static boolean DEBUG;
}
