package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * Exception whose message names a drawable.
 *
 * @see ViewPropertyException
 */
public class DrawableException extends ViewPropertyException
{
    private final static String messagePrefix;

    static
    {
        // Decodes the obfuscated message prefix.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            char key;
            switch(i % 5)
            {
                case 0:
                    key = '\u002d';
                    break;
                case 1:
                    key = '\u004f';
                    break;
                case 2:
                    key = '\"';
                    break;
                case 3:
                    key = '\u0030';
                    break;
                default:
                    key = '0';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messagePrefix = new String(
                chars
        ).intern();
    }

    /**
     * Construct an instance of DrawableException, with a drawable image (converted to a string).
     *
     * @param drawable A drawable resource.
     */
    public DrawableException(Drawable drawable)
    {
        super(messagePrefix + drawable);
    }
}
