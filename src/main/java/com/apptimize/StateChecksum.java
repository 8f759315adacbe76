package com.apptimize;

import org.json.JSONException;

/**
 * The Adler-32 checksum of an experiment store's state JSON, which processes compare to stay in step.
 */
class StateChecksum implements ValueSupplier<Long> {
    final ExperimentStore store;

    StateChecksum(ExperimentStore store) {
        this.store = store;
    }

    @Override
    public Long get() {
        try {
            return DataCodec.mapChecksum(JsonUtils.toMap(store.getState().toJson()));
        } catch (JSONException e) {
            ApptimizeLog.logWarning(ExperimentStore.TAG, String.valueOf(e), e);
            store.taskRunner.getStore().report(EventType.JSON_FAILURE, e);
            return 0L;
        }
    }
}
