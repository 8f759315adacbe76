/*
 * Reports a URI to the screenshot manager as a JSON event. run builds an object with two entries,
 * one of them holding the URI's string form, and passes it to sendResult. The keys and the other
 * value come from a string table built once in the static initializer. A JSONException is logged
 * at debug level instead of being thrown.
 */
package com.apptimize;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

class UriEventTask extends SdkTask {
    final ScreenshotManager tracker;
    final URI uri;
    private static final String[] strings;

    // Decodes the obfuscated message strings.
    static {
        String[] encoded = { "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            // Each character is XORed with a mask chosen by its position modulo 5, so position 7
            // gives 7 % 5 = 2 and mask 10.
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    UriEventTask(ScreenshotManager tracker, URI uri) {
        this.tracker = tracker;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            JSONObject eventParams = new JSONObject();
            eventParams.put(strings[2], strings[0]);
            // The URI goes in as its toString form, because JSONObject stores plain strings.
            eventParams.put(strings[1], uri.toString());
            tracker.sendResult(eventParams);
        } catch (JSONException e) {
            ApptimizeLog.logDebug(ScreenshotManager.TAG, strings[3], e);
        }
    }
}
