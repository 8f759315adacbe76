/*
 * Holds an optional set of four edge insets for a Drawable and moves them between an
 * InsetDrawable, a JSON object and a Rect. fromDrawable captures them from an existing
 * InsetDrawable, and fromJson reads them from a nested JSON object. getInsetDrawable wraps a new
 * inner drawable with them, and toJson writes them into a target object. A null Rect means no
 * insets: wrapping returns the inner drawable unchanged and toJson adds nothing.
 */
package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawableInsets {
    /**
     * Key names for the JSON readers and writers; decode unmasks each entry when the class is
     * initialized.
     */
    private static final String[] keys = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private final Rect insets;

    private DrawableInsets(Rect insets) {
        this.insets = insets;
    }

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private Drawable applyInsets(Drawable inner) {
        // A null Rect comes from fromDrawable on a plain drawable or from fromJson when the key is
        // absent.
        if (this.insets == null) {
            return inner;
        } else {
            return new InsetDrawable(inner, insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    private void writeInsetsJson(JSONObject target) throws JSONException {
        if (insets == null) {
            return;
        }
        JSONObject insetsJson = new JSONObject();
        insetsJson.put(keys[10], this.insets.left);
        insetsJson.put(keys[8], this.insets.right);
        insetsJson.put(keys[9], this.insets.top);
        insetsJson.put(keys[6], this.insets.bottom);

        target.put(keys[7], insetsJson);
    }

    public void toJson(JSONObject target) throws JSONException {
        writeInsetsJson(target);
    }

    private static Rect readInsetsJson(JSONObject object) throws JSONException {
        // A missing key yields null insets rather than an exception. Once that key is present, the
        // nested object and all four ints are required, and getJSONObject or getInt throw
        // JSONException otherwise.
        if (!object.has(keys[4])) {
            return null;
        }

        JSONObject insetsJson = object.getJSONObject(keys[2]);
        Rect rect = new Rect();
        rect.left = insetsJson.getInt(keys[5]);
        rect.right = insetsJson.getInt(keys[1]);
        rect.top = insetsJson.getInt(keys[3]);
        rect.bottom = insetsJson.getInt(keys[0]);

        return rect;
    }

    public static DrawableInsets fromJson(JSONObject from) throws JSONException {
        return new DrawableInsets(readInsetsJson(from));
    }

    public static DrawableInsets fromDrawable(Drawable drawable) {
        if (drawable instanceof InsetDrawable) {
            InsetDrawable inset = (InsetDrawable) drawable;

            Rect rect = new Rect();
            // getPadding fills rect with the padding the InsetDrawable reports, and that padding
            // is kept as the insets.
            inset.getPadding(rect);

            return new DrawableInsets(rect);
        } else {
            return new DrawableInsets(null);
        }
    }

    public static Drawable unwrapInset(Drawable drawable) {
        if (drawable instanceof InsetDrawable) {
            // Non-inset drawables pass through unchanged; only InsetDrawable instances go to
            // DrawableUtil.unwrap.
            return DrawableUtil.unwrap((InsetDrawable) drawable);
        } else {
            return drawable;
        }
    }

    public Drawable getInsetDrawable(Drawable inner) {
        return applyInsets(inner);
    }

    @Override
    public boolean equals(Object other) {
        // Two instances without insets are equal; otherwise Rect equality compares all four edges,
        // matching hashCode.
        return other instanceof DrawableInsets && java.util.Objects.equals(insets, ((DrawableInsets) other).insets);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(insets);
    }
}
