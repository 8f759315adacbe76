/*
 * Loads a stored identifier from SharedPreferences into an AtomicReference that the creator
 * supplies. If nothing is stored, it generates a random UUID string, puts it in the reference and
 * adds it to the given editor. Nothing is persisted here; the caller must commit or apply the
 * editor afterwards.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

final class GuidPreferenceInitializer implements PreferenceModifier {
    /**
     * After modify returns, the creator of this object reads the identifier from this shared
     * reference.
     */
    final AtomicReference fakeGuid;
    private static final String[] strings;

    static {
        // Each entry is XOR-decoded with a five-value repeating key.
        String[] encoded = {"", ""};
        String[] decoded = new String[2];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 93;
                        break;
                    default:
                        key = 70;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    GuidPreferenceInitializer(AtomicReference fakeGuid) {
        this.fakeGuid = fakeGuid;
    }

    @Override
    public void modify(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        // The lookup uses key strings[1] with a null default, so a missing entry leaves null in
        // the reference.
        this.fakeGuid.set(sharedPreferences.getString(strings[1], null));
        if (this.fakeGuid.get() == null) {
            this.fakeGuid.set(UUID.randomUUID().toString());
            // The write uses key strings[0], and only when a new UUID was made.
            editor.putString(strings[0], (String) this.fakeGuid.get());
        }
    }
}
