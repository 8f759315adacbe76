/*
 * Handles any response by immediately calling the callback's onDone, ignoring source, value and
 * context.
 */
package com.apptimize;

public class DefaultHandler implements ResponseHandler {

    @Override
    public void onResponse(MetadataSource source, Value value, EvalContext context,
                           Callback callback) {
        callback.onDone();
    }
}
