package com.apptimize;

import java.util.Date;

/** A marker file read by {@link FileFlagReader}: when it was last written and the first token it holds. */
public class FlagFileInfo {
    private final Date timestamp;
    private final String portalState;

    public FlagFileInfo(Date timestamp, String portalState, Object unused) {
        this.timestamp = timestamp;
        this.portalState = portalState;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getPortalState() {
        return portalState;
    }
}
