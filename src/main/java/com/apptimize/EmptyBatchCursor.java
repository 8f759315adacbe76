/*
 * A BatchCursor with no rows: count zero, an empty item list, null data and values, and commit
 * calls that do nothing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmptyBatchCursor implements BatchCursor {

    final EventDatabase database;

    public EmptyBatchCursor(EventDatabase database) {
        this.database = database;
    }

    @Override
    public JSONObject getData() {
        return null;
    }


    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public List<JSONObject> getItems() {
        // A new list on each call, so a caller may add to it freely.
        return new ArrayList<JSONObject>();
    }

    @Override
    public String getValue(String key) {
        return null;
    }

    @Override
    public void markSuccessful() {
    }

    @Override
    public void endTransaction() {
    }
}
