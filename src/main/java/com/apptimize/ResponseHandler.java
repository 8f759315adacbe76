/*
 * Callback contract receiving a metadata source, value, evaluation context and callback.
 */
package com.apptimize;

public interface ResponseHandler {
    void onResponse(MetadataSource request, Value value, EvalContext context, Callback callback);
}
