package com.apptimize;

public class DefaultHandler implements ResponseHandler {

    @Override
    public void onResponse(HttpRequest request, Value value, EvalContext response,
                           Callback callback) {
        callback.onDone();
    }
}
