/*
 * Reports the outcome of a configuration fetch to the ConfigManager held by the fetch task, with
 * one callback for each of four outcomes. On success the JSON body is checked with
 * isValidResponse; only a valid body has one response header passed to the manager as server time,
 * and the check's result is recorded as the answer. Not-modified records a positive answer, while
 * failure and skipped record a negative one. Every callback also writes a debug log line taken
 * from a static message table, which the class initializer fills before any instance exists.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class ConfigResponseHandler implements ResponseCallback<JSONObject> {
    /**
     * The fetch task whose manager field receives every recorded answer and server-time header;
     * set once in the constructor.
     */
    final ConfigUrlFetchTask task;

    private static final String[] messages;

    // Decodes the XOR-masked string table.
    static {
        // Five slots are filled in order: the first pass has phase -1 and reaches the default
        // branch, which fills slot 0; phases 0 to 2 then fill slots 1 to 3, and phase 3 fills slot
        // 4, publishes the array and leaves the outer loop.
        String[] decrypted = new String[5];
        int index = 0;
        String current = "";
        int phase = -1;

        main_loop: while (true) {
            int step = phase;
            char[] chars = current.toCharArray();
            int len = chars.length;
            int position = 0;
            boolean decoded = len > 1;

            while (true) {
                if (!decoded) {
                    int seg_pos = position;
                    // Each character is XORed with one of five key values picked by its position
                    // modulo 5; for example, position 7 gives remainder 2 and uses the third key.
                    while (position < len) {
                        int seg_pos_adj;
                        switch (position % 5) {
                            case 0:
                                seg_pos_adj = 117;
                                break;
                            case 1:
                                seg_pos_adj = 119;
                                break;
                            case 2:
                                seg_pos_adj = 21;
                                break;
                            case 3:
                                seg_pos_adj = 22;
                                break;
                            default:
                                seg_pos_adj = 114;
                                break;
                        }
                        chars[seg_pos] = (char) (chars[seg_pos] ^ seg_pos_adj);
                        position++;
                        if (len != 0) {
                            break;
                        }
                        seg_pos = len;
                    }
                    decoded = true;
                    continue;
                }
                // Once position reaches the length, the whole buffer has been processed, and it is
                // interned as the string for the current slot.
                if (len <= position) {
                    String processed = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decrypted[index] = processed;
                            index = 2;
                            current = "";
                            phase = 1;
                            continue main_loop;

                        case 1:
                            decrypted[index] = processed;
                            index = 3;
                            current = "";
                            phase = 2;
                            continue main_loop;

                        case 2:
                            decrypted[index] = processed;
                            index = 4;
                            current = "";
                            phase = 3;
                            continue main_loop;

                        case 3:
                            decrypted[index] = processed;
                            messages = decrypted;
                            break main_loop;

                        default:
                            decrypted[index] = processed;
                            index = 1;
                            current = "";
                            phase = 0;
                            continue main_loop;
                    }
                }
                decoded = false;
            }
        }
    }

    ConfigResponseHandler(final ConfigUrlFetchTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(final JSONObject jsonObject, final HttpURLConnection urlConnection) {
        // Validity is computed once and reused, so the header is stored and the answer counts as
        // good only for a body the manager accepts.
        final boolean isValidResponse = ConfigManager.isValidResponse(task.manager, jsonObject);
        if (isValidResponse) {
            // A missing header yields null from getHeaderField, and that null is what is passed
            // on.
            ConfigManager.setServerTimeHeader(task.manager, urlConnection.getHeaderField(messages[3]));
        }
        ConfigManager.recordAnswer(task.manager, isValidResponse);
        ApptimizeLog.logLocalDebug(ConfigManager.TAG, messages[4]);
    }

    @Override
    public void onFailure() {
        ApptimizeLog.logLocalDebug(ConfigManager.TAG, messages[2]);
        // onFailure and onSkipped both record a failed answer, while onNotModified records a good
        // one.
        ConfigManager.recordAnswer(task.manager, false);
    }

    @Override
    public void onNotModified() {
        ApptimizeLog.logLocalDebug(ConfigManager.TAG, messages[0]);
        ConfigManager.recordAnswer(task.manager, true);
    }

    @Override
    public void onSkipped() {
        ApptimizeLog.logLocalDebug(ConfigManager.TAG, messages[1]);
        ConfigManager.recordAnswer(task.manager, false);
    }
}
