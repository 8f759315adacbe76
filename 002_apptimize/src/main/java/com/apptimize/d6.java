package com.apptimize;

/** xz's default link token (a hidden string, empty here). */
class d6 {
    static String a() {
        return "";
    }
}
