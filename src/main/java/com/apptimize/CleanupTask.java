package com.apptimize;

/** A cleanup callback kept by a {@link TrackerHost} until a {@link PendingCallbacksRunner} runs it. */
interface CleanupTask {
    void execute();
}
