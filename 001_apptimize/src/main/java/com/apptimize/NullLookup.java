package com.apptimize;

public class NullLookup implements MatchContext {

    @Override
    public Object lookup(String key) {
        return null;
    }

}
