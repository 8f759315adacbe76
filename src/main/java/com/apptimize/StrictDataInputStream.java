/*
 * Extends DataInputStream with readExactly, which fills a new array of the requested length
 * through repeated reads. If the stream ends first, it throws IOException with a message built
 * from shortReadMessage, the bytes read and the length requested.
 */
package com.apptimize;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StrictDataInputStream extends DataInputStream {
    /**
     * Format string receiving the number of bytes read and the number requested.
     */
    private static final String shortReadMessage;

    public StrictDataInputStream(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * One read may return fewer bytes than asked, so reads repeat until length bytes are in place.
     * A -1 ends the loop, and the count check throws: for length 10 with 6 bytes left, the message
     * gets 6 and 10. Length 0 returns an empty array without reading.
     */
    public byte[] readExactly(int length) throws IOException {
        boolean z = StreamFlags.verbose;
        byte[] bytes = new byte[length];
        int total = 0;
        while (total < length) {
            int read = read(bytes, total, length - total);
            // With StreamFlags.verbose set, only one read is made and its result is added even
            // when it is -1.
            if (read != -1 || z) {
                total += read;
                if (z) {
                    break;
                }
            } else {
                break;
            }
        }
        if (total != length) {
            throw new IOException(String.format(shortReadMessage, Integer.valueOf(total), Integer.valueOf(length)));
        }
        return bytes;
    }

    static {
        // Computes shortReadMessage once, at class load.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int limit = length;
        char[] buffer = chars;
        int mode;
        if (length <= 1) {
            mode = 0;
        } else {
            mode = 1;
        }
        while (true) {
            if (mode == 0) {
                char[] work = buffer;
                int at = pos;
                while (pos < limit) {
                    char ch = work[at];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 108;
                            break;
                        case 1:
                            key = 82;
                            break;
                        case 2:
                            key = 98;
                            break;
                        case 3:
                            key = 97;
                            break;
                        default:
                            key = 38;
                            break;
                    }
                    work[at] = (char) (ch ^ key);
                    pos++;
                    if (limit != 0) {
                        break;
                    }
                    work = buffer;
                    at = limit;
                }
                mode = 1;
                continue;
            }
            if (limit <= pos) {
                String decoded = new String(buffer).intern();
                shortReadMessage = decoded;
                break;
            }
            mode = 0;
        }
    }
}
