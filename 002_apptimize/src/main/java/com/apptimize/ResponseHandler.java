package com.apptimize;

public interface ResponseHandler {
    void onResponse(HttpRequest httpRequest, DataSource dataSource, HttpResponse httpResponse, Callback callback);
}
