package com.apptimize;

import org.json.JSONException;

/** Saves a settings cache when its scheduled save comes due. */
class ApplyCallback extends SdkTask {
    final AppSettingsCache cache;

    ApplyCallback(AppSettingsCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        try {
            cache.save();
        } catch (JSONException e) {
            ApptimizeLog.logError(AppSettingsCache.class.getSimpleName(), String.valueOf(e), e);
        }
    }
}
