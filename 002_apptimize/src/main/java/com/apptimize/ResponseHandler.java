package com.apptimize;

public interface ResponseHandler {
    void onResponse(HttpRequest httpRequest, DataSource dataSource, EvalContext httpResponse, Callback callback);
}
