package com.apptimize;

import org.json.JSONObject;

/**
 * The view tracker's delegate on the editor link: the editor's path entries are applied in the current activity
 * ({@link WysiwygCallback}), preview settings go to the preview session, and a metadata refresh rebuilds the
 * change set from the experiment store.
 */
class WysiwygHook implements Delegate {
    final ViewTracker viewTracker;

    private WysiwygHook(ViewTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    WysiwygHook(ViewTracker viewTracker, SyntheticAccessMarker marker) {
        this(viewTracker);
    }

    @Override
    public void onChanged() {
        viewTracker.requestRefresh(true);
    }

    @Override
    public void onReset(JSONObject message) {
        viewTracker.executor.dispatch(new WysiwygCallback(this, message));
    }

    @Override
    public void onSelect(JSONObject message) {
        viewTracker.applyPreviewSettings(message);
    }

    // The other messages of the link are not about views.
    @Override
    public void onReplace(JSONObject message) {
    }

    @Override
    public void onSettingsReset(JSONObject message) {
    }

    @Override
    public void onClear(JSONObject message) {
    }

    @Override
    public void onLevelChange(JSONObject message) {
    }

    @Override
    public void handleFailure() {
        viewTracker.applyPreviewSettings(null);
    }
}
