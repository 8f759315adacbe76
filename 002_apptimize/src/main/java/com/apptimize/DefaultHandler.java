package com.apptimize;

public class DefaultHandler implements ResponseHandler {

    @Override
    public void onResponse(HttpRequest request, Value value, HttpResponse response,
                           Callback callback) {
        callback.proceed();
    }
}
