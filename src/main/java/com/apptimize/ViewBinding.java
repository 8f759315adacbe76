/*
 * A ViewNode whose attribute map pairs the view's class and a fixed key with an Integer value that
 * can be replaced later. Each change of the value reruns updateState.
 */
package com.apptimize;

import android.view.View;

public class ViewBinding extends ViewNode {

    /**
     * Decoded once at class load and shared by every instance.
     */
    private static final String viewKey = decode("");

    private Integer value;

    public ViewBinding(View view, ViewReference ref, Integer value, ViewTrackerRegistry registry) {
        super(view, ref, null, registry);
        // The value is assigned only after super() returns, so any call to createViewPath made
        // from the ViewNode constructor sees null.
        this.value = value;
        updateState();
    }

    public void setValue(Integer value) {
        this.value = value;
        updateState();
    }

    @Override
    protected AttributeMap createViewPath(View view) {
        // value may be null here, since neither the constructor nor setValue checks it.
        return AttributeMaps.create(view.getClass(), viewKey, value);
    }

    // Strings are stored XOR-encoded and decoded once when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * The key cycles by index modulo 5; for example, index 6 uses 6 % 5 = 1, which gives 29.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 3;
            case 1:
                return 29;
            case 2:
                return 66;
            case 3:
                return 49;
            default:
                return 120;
        }
    }

}
