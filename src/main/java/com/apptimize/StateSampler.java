/*
 * Chooses a sampling level for the SDK on each configure call and exposes it through static
 * getters. configure resets the level to DEFAULT and reads a stored level from a file through
 * loadStoredState. It then picks a level from the enabled and ready flags of the passed
 * Enableable, the stored level, and a bucket derived from the app key UUID. The result lives in
 * static state read by currentValue, isEnabledState and isDisabledState, which report the initial
 * UNKNOWN level until configure runs.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class StateSampler
{
    /**
     * Filled once by decode at class load; strings[1] and strings[0] name the stored-level file,
     * and the rest prefix log lines.
     */
    private final static String[] strings = new String[5];
    static
    {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
    }

    private static final String TAG = StateSampler.class.getSimpleName();

    /**
     * Stays UNKNOWN until configure runs, and is overwritten on every configure call.
     */
    private static SamplingLevel state = SamplingLevel.UNKNOWN;
    /**
     * UNKNOWN when the file is absent or unreadable, or when its token matches no level.
     */
    private static SamplingLevel storedState = SamplingLevel.UNKNOWN;

    public static void configure(Context context, String appKey, Enableable apptimize)
    {
        // When Apptimize.flowFlag is false, each branch below ends the decision; when it is true,
        // later branches overwrite state.
        boolean running = Apptimize.flowFlag;

        state = SamplingLevel.DEFAULT;
        // Must run before the branches below, because they and bucketMatches all read storedState.
        loadStoredState(context);
        UUID appKeyUuid;
        try
        {
            // A key that is not a UUID returns with DEFAULT and also skips the final log line.
            appKeyUuid = UUID.fromString(appKey);
        }
        catch (Exception e)
        {
            // Not a valid UUID; keep the default state
            return;
        }
        do
        {
            // When flowFlag is false, an enabled instance ends here: the stored level if one was
            // loaded, else FULL when ready, else DEFAULT.
            if (apptimize.isEnabled())
            {
                if (storedState != SamplingLevel.UNKNOWN)
                {
                    state = storedState;
                    if (!running)
                    {
                        break;
                    }
                }
                if (apptimize.isReady())
                {
                    state = SamplingLevel.FULL;
                    if (!running)
                    {
                        break;
                    }
                }
                state = SamplingLevel.DEFAULT;
                if (!running)
                {
                    break;
                }
            }
            if (apptimize.isReady())
            {
                // FULL needs the key's bucket under FULL's fraction (or FULL stored) and no stored
                // PARTIAL; any other ready case gets PARTIAL.
                if (bucketMatches(appKeyUuid, SamplingLevel.FULL)
                        && storedState != SamplingLevel.PARTIAL)
                {
                    state = SamplingLevel.FULL;
                }
                else
                {
                    state = SamplingLevel.PARTIAL;
                }
                if (!running)
                {
                    break;
                }
            }
            // Only when no level is stored can the bucket move an instance that is neither enabled
            // nor ready to DISABLED; otherwise it keeps DEFAULT.
            if (storedState == SamplingLevel.UNKNOWN
                    && bucketMatches(appKeyUuid, SamplingLevel.DISABLED))
            {
                state = SamplingLevel.DISABLED;
            }
            break;
        }
        while (true);
        ApptimizeLog.logInfo(TAG, strings[4] + state.getValue());
    }

    public static int currentValue()
    {
        return state.getValue();
    }

    public static boolean isEnabledState()
    {
        // Only FULL counts as enabled; PARTIAL and DEFAULT return false.
        if (state == SamplingLevel.FULL)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    public static boolean isDisabledState()
    {
        if (state == SamplingLevel.DISABLED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // A level applies if it was stored, or if the UUID's low 28 bits fall below its fraction
    private static boolean bucketMatches(UUID appKeyUuid, SamplingLevel levelToCheck)
    {
        // A stored level always matches itself, whatever the key hashes to.
        if (storedState == levelToCheck)
        {
            return true;
        }
        // Masking keeps 0 to 268435455, and dividing by that maximum maps position onto 0.0 to
        // 1.0. For low = 134217728, position is about 0.5, which passes a fraction of 0.6 but not
        // 0.25.
        final long low = appKeyUuid.getLeastSignificantBits() & 0x0FFFFFFFL;
        final double position = low / 2.68435455E08;
        return position < levelToCheck.getFraction();
    }

    private static void loadStoredState(Context context)
    {
        boolean running = Apptimize.flowFlag;
        // Resetting first means a missing or bad file leaves UNKNOWN, and levelValue starts at
        // UNKNOWN's value so the loop matches that level.
        storedState = SamplingLevel.UNKNOWN;
        long levelValue = storedState.getValue();

        // strings[1] is the parent directory and strings[0] the file name; a null result skips
        // both parsing and the log.
        final String storedLevelText =
                GeneralUtils.readFirstToken(new File(strings[1], strings[0]));
        if (storedLevelText != null)
        {
            try
            {
                // A non-numeric token is logged at debug level, and levelValue keeps UNKNOWN's
                // value.
                levelValue = Long.parseLong(storedLevelText);
            }
            catch (Exception e)
            {
                ApptimizeLog.logDebug(TAG, strings[3] + storedLevelText, e);
            }
        }
        SamplingLevel[] levels = SamplingLevel.values();
        // When flowFlag is false, the first level whose value equals levelValue is stored; when it
        // is true, only the first enum constant is examined.
        for (SamplingLevel level : levels)
        {
            if (level.getValue() == levelValue)
            {
                storedState = level;
                if (!running)
                {
                    break;
                }
            }
            if (running)
            {
                break;
            }
        }
        if (storedLevelText != null)
        {
            ApptimizeLog.logInfo(TAG, strings[2] + storedState.getValue());
        }
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded)
    {
        // Each character is XORed with the key for its position mod 5, so the output keeps the
        // input's length, and the result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
