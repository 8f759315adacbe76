package com.apptimize;

public interface ResponseHandler {
    void onResponse(HttpRequest httpRequest, Value value, EvalContext context, Callback callback);
}
