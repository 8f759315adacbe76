package com.apptimize;

public class ApptimizeOptions {

    private String deviceName;
    private Long updateMetaDataTimeout;
    private ServerRegion serverRegion = ServerRegion.DEFAULT;

    public String getDeviceName() {
        return deviceName;
    }

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    /** How long setup may wait for the first metadata, in ms (at most 5000). */
    public ApptimizeOptions setUpdateMetaDataTimeout(Long updateMetaDataTimeout) {
        this.updateMetaDataTimeout = updateMetaDataTimeout;
        return this;
    }

    public ServerRegion getServerRegion() {
        return serverRegion;
    }

    /** The region whose servers the metadata comes from. */
    public ApptimizeOptions setServerRegion(ServerRegion serverRegion) {
        this.serverRegion = serverRegion;
        return this;
    }

    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR;

        /** The level's name as remote log lines carry it. */
        String getTag() {
            return name();
        }
    }

    public enum ServerRegion {
        DEFAULT,
        EUCS
    }
}
