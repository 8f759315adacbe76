package com.apptimize;

/** Which event database: the app's events ({@link #DEFAULT}) or the library's own. */
enum StorageEnvironment {
    DEFAULT,
    INTERNAL
}
