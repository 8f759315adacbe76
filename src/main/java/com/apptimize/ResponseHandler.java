package com.apptimize;

public interface ResponseHandler {
    void onResponse(HttpRequest httpRequest, Value dataSource, EvalContext httpResponse, Callback callback);
}
