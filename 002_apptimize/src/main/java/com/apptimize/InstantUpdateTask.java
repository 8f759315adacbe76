package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for InstantUpdateFetcher: the instant updates and winners in use, by name (null before
// setup). The metadata model marks none, so the map is empty once a session runs.
class InstantUpdateTask extends Task2 {
    private final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result;

    InstantUpdateTask(InstantUpdateFetcher owner, AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result) {
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.session != null) {
            result.set(new HashMap<String, ApptimizeInstantUpdateOrWinnerInfo>());
        }
    }
}
