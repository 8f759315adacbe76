package com.apptimize;

/**
 * Build-time switches of the library; they keep their defaults.
 */
class ServerConfig {
    static boolean debugEnabled;
    static int failureCountdown;
    static boolean useLegacyDirectory;
}
