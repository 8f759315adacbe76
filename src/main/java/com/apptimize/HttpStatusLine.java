/*
 * Parses one HTTP status line into a three-digit status code and a reason phrase, and turns a
 * parsed line back into text. The static initializer fills the strings table once, when the class
 * loads. parse reads its accepted prefixes and error-message starts from that table, so every call
 * depends on that block having finished. Parsing picks the index where the code begins from
 * whichever prefix matches, checks the length, reads exactly three characters as the code, and
 * takes everything after the following space as the reason. Failures surface as ProtocolException,
 * rethrown unchecked through sneakyThrow.
 */
package com.apptimize;

import java.net.ProtocolException;

public final class HttpStatusLine {

    /**
     * Code as read by parse from three characters; the constructor itself does not check its
     * range.
     */
    public final int statusCode;
    /**
     * Text after the space that follows the code. parse yields an empty string rather than null
     * when the line ends right after the code.
     */
    public final String reasonPhrase;
    /**
     * Seven entries, indexed 0 to 6, used by parse as line prefixes and as the starts of exception
     * messages.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[7];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        // Each outer pass turns the current encoded text into one entry and stores it at slot,
        // then sets up the next slot and step. The pass that starts with step -1 fills slot 0, and
        // the pass with step 5 fills slot 6, the last one.
        int nextStep = -1;
        outer: while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    // Each entry into this loop XORs a single character with a key chosen by its
                    // position modulo 5, so position 7 uses the case 2 key. The loop then breaks
                    // out so that phase 1 can test whether the whole buffer is done.
                    while (pos < limit) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 40;
                                break;
                            case 1:
                                key = 18;
                                break;
                            case 2:
                                key = 35;
                                break;
                            case 3:
                                key = 19;
                                break;
                            default:
                                key = 53;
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
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    // Reached once every character has been processed. The step recorded at the
                    // start of this outer pass decides which slot receives the result.
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            nextStep = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            nextStep = 2;
                            continue outer;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            nextStep = 3;
                            continue outer;
                        case 3:
                            target[slot] = value;
                            target = decoded;
                            slot = 5;
                            encoded = "";
                            nextStep = 4;
                            continue outer;
                        case 4:
                            target[slot] = value;
                            target = decoded;
                            slot = 6;
                            encoded = "";
                            nextStep = 5;
                            continue outer;
                        case 5:
                            target[slot] = value;
                            // The field is assigned only here, after all seven slots hold values.
                            strings = decoded;
                            break outer;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            nextStep = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    public HttpStatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public static HttpStatusLine parse(String line) {
        try {
            boolean toggled = NamedResult.toggled;
            // A null line yields null instead of an exception, so callers must check the result.
            if(line == null) {
                return null;
            }

            int codeStart;
            prefix: {
                // Lines with this prefix must have a space at index 8, so the code starts at index
                // 9.
                if(line.startsWith(strings[6])) {
                    if(line.length() < 9 || line.charAt(8) != ' ') {
                        throw new ProtocolException(strings[0] + line);
                    }
                    codeStart = 9;
                    if(!toggled) {
                        break prefix;
                    }
                }

                // This second accepted prefix puts the code at index 4. A line that matches
                // neither prefix is rejected just below.
                if(line.startsWith(strings[2])) {
                    codeStart = 4;
                    if(!toggled) {
                        break prefix;
                    }
                }

                throw new ProtocolException(strings[3] + line);
            }

            // Needs room for the three code characters. For example, with codeStart 9 the line
            // must be at least 12 characters long.
            if(line.length() < codeStart + 3) {
                throw new ProtocolException(strings[5] + line);
            }

            int code;
            String reason;
            try {
                // If the three characters do not parse as an int, the catch turns the failure into
                // a ProtocolException that includes the whole line.
                code = Integer.parseInt(line.substring(codeStart, codeStart + 3));
                reason = "";
            } catch (NumberFormatException e) {
                throw new ProtocolException(strings[4] + line);
            }

            // A line exactly codeStart + 3 long keeps the empty reason. A longer line needs a
            // space right after the code, and the rest after that space, possibly empty, becomes
            // the reason.
            if(line.length() > codeStart + 3) {
                if(line.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException(strings[1] + line);
                }

                reason = line.substring(codeStart + 4);
            }

            return new HttpStatusLine(code, reason);
        } catch (Throwable thrown) {
            // ProtocolException is a checked exception, yet it leaves parse undeclared and keeps
            // its original type by going through this helper.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String toString() {
        // For code 404 with reason "Not Found" this yields "404 Not Found"; a null reason leaves
        // just "404".
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(this.statusCode);
            if(this.reasonPhrase != null) {
                builder.append(' ').append(this.reasonPhrase);
            }
        } catch (NumberFormatException e) {
            throw e;
        }
        return builder.toString();
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so this rethrows the original object whatever its type. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
