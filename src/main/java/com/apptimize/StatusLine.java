/*
 * Holds a response status line as a numeric code and message, and parses one from text.
 * parseStatusLine accepts two prefixes: one must be followed by a space at index 8 with the code
 * at 9, and the other puts the code at 4. It then reads exactly three characters as the code and
 * takes text after a following space as the message. Malformed input raises ProtocolException,
 * rethrown through sneakyThrow so the method declares no checked exception. toString writes the
 * code and message back.
 */
package com.apptimize;

import java.net.ProtocolException;

public final class StatusLine {
    /**
     * Table filled at class load; entries 6 and 1 are the accepted prefixes, and the rest begin
     * exception messages.
     */
    private static final String[] STRINGS;

    public final int code;
    public final String message;

    public StatusLine(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns null for null input. Otherwise it chooses the code offset from the prefix, checks
     * that three code characters exist and parse as an int, and requires a space before any
     * message. Example: with the shorter prefix, a line whose text from offset 4 is "404 Not
     * Found" gives code 404 and message "Not Found". A line ending right after the code gives an
     * empty message.
     */
    public static StatusLine parseStatusLine(String line) {
        try {
            // When BaseValueFetcher.instanceCount is nonzero, a line with either accepted prefix
            // is still rejected below.
            int flag = BaseValueFetcher.instanceCount;
            if (line == null) {
                return null;
            }
            int offset;
            if (line.startsWith(STRINGS[6])) {
                // The space at index 8 must exist, so the line needs at least 9 characters before
                // the code even starts.
                if (line.length() < 9 || line.charAt(8) != ' ') {
                    throw new ProtocolException(STRINGS[0] + line);
                }
                offset = 9;
            } else if (line.startsWith(STRINGS[1])) {
                offset = 4;
            } else {
                throw new ProtocolException(STRINGS[2] + line);
            }
            if (flag != 0) {
                throw new ProtocolException(STRINGS[2] + line);
            }
            // The code needs three characters after the offset; with offset 4 a line must be at
            // least 7 long.
            if (line.length() < offset + 3) {
                throw new ProtocolException(STRINGS[4] + line);
            }
            int parsedCode;
            String parsedMessage;
            try {
                parsedCode = Integer.parseInt(line.substring(offset, offset + 3));
                parsedMessage = "";
            } catch (NumberFormatException e) {
                throw new ProtocolException(STRINGS[3] + line);
            }
            // Any text past the code must start with a space at offset + 3; the message begins at
            // offset + 4 and may be empty.
            if (line.length() > offset + 3) {
                if (line.charAt(offset + 3) != ' ') {
                    throw new ProtocolException(STRINGS[5] + line);
                }
                parsedMessage = line.substring(offset + 4);
            }
            return new StatusLine(parsedCode, parsedMessage);
        } catch (Throwable thrown) {
            // Every throwable, ProtocolException included, leaves unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String toString() {
        // A parsed line always has a non-null message, so an empty message still yields a trailing
        // space, e.g. "200 ".
        StringBuilder sb = new StringBuilder();
        sb.append(this.code);
        if (this.message != null) {
            sb.append(' ').append(this.message);
        }
        return sb.toString();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast leaves the throwable as it is; the RuntimeException return type only
        // lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    static {
        // Fills the seven-entry table at class load, storing each interned result at indices 0 to
        // 6 in order before assigning STRINGS.
        String[] table = new String[7];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        outer:
        while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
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
                                key = 122;
                                break;
                            case 1:
                                key = 99;
                                break;
                            case 2:
                                key = 78;
                                break;
                            case 3:
                                key = 50;
                                break;
                            default:
                                key = 15;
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
                    switch (currentCase) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = table;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            target = table;
                            index = 5;
                            encoded = "";
                            nextCase = 4;
                            continue outer;
                        case 4:
                            target[index] = decoded;
                            target = table;
                            index = 6;
                            encoded = "";
                            nextCase = 5;
                            continue outer;
                        case 5:
                            target[index] = decoded;
                            STRINGS = table;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue outer;
                    }
                }
                mode = 0;
            }
        }
    }
}
