/*
 * Builds a JSON object whose constructor puts five values under keys from the class's string
 * table: Integer.MAX_VALUE, and the ordinals of TextUtils.TruncateAt START, MIDDLE, END and
 * MARQUEE. The table is filled once in the static initializer, before any constructor can read it.
 * A JSONException from put is logged, not thrown, so the object keeps whatever values were put
 * before the failure.
 */
package com.apptimize;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class EllipsizeConfig
    extends JSONObject
{
    private static final String[] STRINGS;

    // Decodes the string table when the class is loaded.
    static
    {
        // Six slots. Slot 0 is filled first, and the last slot to be filled publishes the array to
        // STRINGS.
        String[] decoded = new String[6];
        int index = 0;
        String source = "";
        int next = -1;
        outer:
        while (true)
        {
            // step names the slot this pass fills. It starts at -1, whose default branch writes
            // slot 0; each case k then writes slot k+1 and sets the step for the next pass.
            int step = next;
            char[] chars = source.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // Inputs of zero or one character start in the transform state. Longer inputs start in
            // the end check, which hands over to the transform on the next turn, so every input
            // gets the same per-character pass.
            if (length <= 1)
            {
                state = 0;
            }
            else
            {
                state = 1;
            }
            while (true)
            {
                if (state == 0)
                {
                    char[] current = buffer;
                    int offset = position;
                    while (position < limit)
                    {
                        char ch = current[offset];
                        int key;
                        // The key repeats every five positions. For example, position 7 gives 7 %
                        // 5 = 2, so that character is XORed with 43.
                        switch (position % 5)
                        {
                            case 0:
                                key = 78;
                                break;
                            case 1:
                                key = 121;
                                break;
                            case 2:
                                key = 43;
                                break;
                            case 3:
                                key = 124;
                                break;
                            default:
                                key = 120;
                                break;
                        }
                        current[offset] = (char) (ch ^ key);
                        position++;
                        // With a nonzero limit the loop handles one character, then returns to the
                        // end check, which sends it back here until position reaches limit.
                        if (limit != 0)
                        {
                            break;
                        }
                        current = buffer;
                        offset = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= position)
                {
                    // intern makes equal decoded strings share one instance.
                    String text = new String(buffer).intern();
                    switch (step)
                    {
                        case 0:
                            decoded[index] = text;
                            index = 2;
                            source = "";
                            next = 1;
                            continue outer;
                        case 1:
                            decoded[index] = text;
                            index = 3;
                            source = "";
                            next = 2;
                            continue outer;
                        case 2:
                            decoded[index] = text;
                            index = 4;
                            source = "";
                            next = 3;
                            continue outer;
                        case 3:
                            decoded[index] = text;
                            index = 5;
                            source = "";
                            next = 4;
                            continue outer;
                        case 4:
                            decoded[index] = text;
                            // STRINGS is assigned only after all six slots are set, so readers
                            // never see a partly filled table.
                            STRINGS = decoded;
                            break outer;
                        default:
                            decoded[index] = text;
                            index = 1;
                            source = "";
                            next = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    EllipsizeConfig()
    {
        try
        {
            // Ordinals follow the declaration order of TextUtils.TruncateAt, so these values track
            // that enum rather than fixed numbers.
            this.put(STRINGS[0], Integer.MAX_VALUE);
            this.put(STRINGS[4], TextUtils.TruncateAt.START.ordinal());
            this.put(STRINGS[3], TextUtils.TruncateAt.MIDDLE.ordinal());
            this.put(STRINGS[5], TextUtils.TruncateAt.END.ordinal());
            this.put(STRINGS[1], TextUtils.TruncateAt.MARQUEE.ordinal());
        }
        catch(JSONException e)
        {
            // Slot 2 serves only as this log message; slots 0, 1, 3, 4 and 5 are the keys.
            ApptimizeLog.logForcedError(DisplayModule.TAG, STRINGS[2], e);
        }

    }
}
