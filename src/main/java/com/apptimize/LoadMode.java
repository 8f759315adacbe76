package com.apptimize;

/**
 * Which evaluation a {@link SyncResultHandler} loads keys for: the first one of new metadata ({@link #INITIAL}),
 * where a failure fails the evaluation, or a later one ({@link #FOLLOW_UP}), which goes on without the key.
 */
enum LoadMode {
    INITIAL,
    FOLLOW_UP
}
