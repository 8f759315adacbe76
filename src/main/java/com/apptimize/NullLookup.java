/*
 * A MatchContext that answers a lookup of any key with null.
 */
package com.apptimize;

public class NullLookup implements MatchContext {

    @Override
    public Object getValue(String key) {
        return null;
    }

}
