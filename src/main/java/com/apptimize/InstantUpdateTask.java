package com.apptimize;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for InstantUpdateFetcher: the instant updates and winners in use, by name (null before
// setup): each group of the metadata one of whose entries is among the values the user gets outside any enrollment.
class InstantUpdateTask extends SdkTask {
    private final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result;

    InstantUpdateTask(InstantUpdateFetcher owner, AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result) {
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.session == null) {
            return;
        }
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> infos = new HashMap<>();
        CachedState state = Apptimize.session.getStore().getExperimentState();
        ExperimentConfig config = state == null ? null : state.getConfigSource();
        if (config != null) {
            for (ExperimentGroup group : config.getGroups()) {
                if (!Collections.disjoint(group.getEntries(), state.getOverrides().values())) {
                    TestVariant variant = group.getVariant();
                    infos.put(variant.getTestName(), new ApptimizeInstantUpdateOrWinnerInfo(variant.getTestName(),
                            group.getKey(), variant.getTestId(), variant.getTestType(), variant.getVariantId(),
                            variant.getVariantName(), variant.getStartTime() == null ? null : new Date(variant.getStartTime()),
                            variant.getCycle()));
                }
            }
        }
        result.set(infos);
    }
}
