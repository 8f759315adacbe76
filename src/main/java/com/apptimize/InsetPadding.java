/*
 * Holds an optional padding rectangle read from an existing InsetDrawable or from JSON, and can
 * wrap a drawable with the same insets again. A null rectangle means no inset. In that case
 * applyInset returns the drawable unchanged and toJson writes nothing. Callers can pair
 * unwrapInset with fromDrawable to take out the inner drawable and its padding, then rebuild the
 * wrapping later with applyInset.
 */
package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models the inset padding left, top, right and bottom of a drawable.
 */
public class InsetPadding
{
    private static final String[] jsonKeys;
    /**
     * Builds the JSON key table at class load by XORing each character with a key picked by its
     * position modulo 5, then interning the result.
     */
    static
    {
        // Decodes the obfuscated string table.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
        jsonKeys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                char key;
                switch(i % 5)
                {
                    case 0:
                        key = '\u0061';
                        break;
                    case 1:
                        key = '\u003c';
                        break;
                    case 2:
                        key = '\u0078';
                        break;
                    case 3:
                        key = '\u007d';
                        break;
                    default:
                        key = '\005';
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            jsonKeys[n] = new String(
                    chars
            ).intern();
        }
    }

    /**
     * Null when there is no inset; set only by the private constructor, so callers go through the
     * factory methods.
     */
    private final Rect padding;

    private InsetPadding(Rect padding)
    {
        this.padding = padding;
    }

    private Drawable insetDrawable(Drawable drawable)
    {
        // Without padding no InsetDrawable is created, so the caller gets back the very same
        // drawable object.
        if (padding == null) {
            return drawable;
        }
        return new InsetDrawable(drawable, padding.left, padding.top, padding.right, padding.bottom);
    }

    private void writeRect(JSONObject json) throws JSONException
    {
        // Leaves the JSON untouched rather than writing an empty padding object.
        if (padding == null) {
            return;
        }

        // The four sides are written as ints inside a nested object, which is stored under its own
        // key.
        JSONObject paddingObj = new JSONObject();
        paddingObj.put(jsonKeys[0], padding.left);
        paddingObj.put(jsonKeys[3], padding.right);
        paddingObj.put(jsonKeys[4], padding.top);
        paddingObj.put(jsonKeys[2], padding.bottom);
        json.put(jsonKeys[1], paddingObj);
    }

    public void toJson(JSONObject json) throws JSONException
    {
        writeRect(json);
    }

    private static Rect readRect(JSONObject json) throws JSONException
    {
        // If the presence key is absent, null is returned, so fromJson yields an instance that
        // applies no inset.
        if (!json.has(jsonKeys[10])) {
            return null;
        }

        // getJSONObject and getInt throw JSONException if the nested object or a side is missing
        // or not an int.
        JSONObject paddingJson = json.getJSONObject(jsonKeys[6]);
        Rect padding = new Rect();
        padding.left = paddingJson.getInt(jsonKeys[8]);
        padding.right = paddingJson.getInt(jsonKeys[5]);
        padding.top = paddingJson.getInt(jsonKeys[9]);
        padding.bottom = paddingJson.getInt(jsonKeys[7]);
        return padding;
    }

    public static InsetPadding fromJson(JSONObject json) throws JSONException
    {
        return new InsetPadding(readRect(json));
    }

    public static InsetPadding fromDrawable(Drawable drawable)
    {
        if (drawable instanceof InsetDrawable)
        {
            InsetDrawable insetDrawable = (InsetDrawable)drawable;
            Rect padding = new Rect();
            // getPadding fills the rectangle with the inset drawable's padding, which includes its
            // insets.
            insetDrawable.getPadding(padding);
            return new InsetPadding(padding);
        }
        // Any other drawable, including null, gives an instance with no padding.
        return new InsetPadding(null);
    }

    /**
     * Returns the inner drawable of an InsetDrawable and any other drawable unchanged, so a plain
     * drawable passes through.
     */
    public static Drawable unwrapInset(Drawable drawable)
    {
        if (drawable instanceof InsetDrawable) {
            return ((InsetDrawable) drawable).getDrawable();
        }
        return drawable;
    }

    /**
     * Each call makes a new InsetDrawable around the argument when padding is set.
     */
    public Drawable applyInset(Drawable drawable)
    {
        return insetDrawable(drawable);
    }
}
