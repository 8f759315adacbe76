package com.apptimize;

import android.util.Base64;

/**
 * Turns binary data (such as cipher text) into text that can be sent in a request.
 */
class ByteEncoder {
    static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
