package com.apptimize;

/**
 * The context a {@link MetadataEvaluator} last evaluated (or was handed from the server), and whether an override
 * (metadata pushed in place of the server's) holds it until the override ends.
 */
class EvaluatedContextHolder {
    private EvaluatedContext context;
    private boolean overridden;

    synchronized EvaluatedContext getContext() {
        return context;
    }

    synchronized void setContext(EvaluatedContext context) {
        setContext(context, false);
    }

    /** @param override whether the context is an override's, which then holds until {@link #setOverridden}(false) */
    synchronized void setContext(EvaluatedContext context, boolean override) {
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
