package com.apptimize;

/** The editor channel's default link token (a hidden string, empty here). */
class ChannelDefaults {
    static String linkToken() {
        return "";
    }
}
