package com.apptimize;

public class ApptimizeOptions {

    private String deviceName;
    private Long updateMetaDataTimeout;

    public String getDeviceName() {
        return deviceName;
    }

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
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
