package com.apptimize;

/**
 * The context an {@link EventProcessor} last evaluated (or was handed from the server), and whether an override
 * (metadata pushed in place of the server's) holds it until the override ends.
 */
class ResultCache2 {
    private Context2 context;
    private boolean overridden;

    synchronized Context2 getContext() {
        return context;
    }

    synchronized void setContext(Context2 context) {
        setContext(context, false);
    }

    /** @param override whether the context is an override's, which then holds until {@link #setOverridden}(false) */
    synchronized void setContext(Context2 context, boolean override) {
        this.context = context;
        if (override) {
            overridden = true;
        }
    }

    synchronized boolean isOverridden() {
        return overridden;
    }

    synchronized void setOverridden(boolean overridden) {
        this.overridden = overridden;
    }
}
