/*
 * Turns one JSON metadata node into an ExperimentConfig (type 4) or a GroupNode (type 3) and
 * defines the accessors every node gives its callers. A static block first rebuilds the string
 * table that parse reads its JSON key and error message from. Any failure in parse leaves it
 * unchecked, so callers need not declare JSONException.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public abstract class MetadataRoot
{

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                // The key cycles with the character position modulo 5, so every fifth character
                // shares a key. Characters are XORed one at a time in place.
                switch (pos % 5) {
                    case 0:
                        key = 70;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 118;
                        break;
                    default:
                        key = 124;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            // Interning puts each rebuilt string in the JVM's shared string pool.
            strings[index] = new String(chars).intern();
        }
    }

    /**
     * @param json The actual variant.
     */
    public static MetadataRoot parse(final JSONObject json, TaskRunner context) {
        try {
            int type = json.getInt(strings[0]);
            if (type == 4) {
                return ExperimentConfig.fromJson(json, context);
            }
            if (type == 3) {
                return GroupNode.fromJson(json, context);
            }
            // Any type value other than 3 or 4 is rejected here rather than returning null.
            throw new ConfigException(strings[1]);
        } catch (Throwable thrown) {
            // Both the ConfigException and any JSONException from getInt leave through here
            // unchanged, without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    protected abstract JSONObject toJson();

    public abstract List<String> getTags();

    public abstract List<PathEntry> getActions();

    public abstract int getOrder();

    /** The addresses the events are uploaded to; a group carries none. */
    public List<String> getEndpoints() {
        // Subclasses that carry endpoints override this; callers must allow for null.
        return null;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased at runtime, so no ClassCastException occurs and
        // the original throwable propagates.
        throw (T) thrown;
    }
}
