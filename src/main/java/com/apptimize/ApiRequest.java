package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

/**
 * One HTTP request for {@link ApiClient}: where it goes, what it sends and how its answer is read.
 */
abstract class ApiRequest<T> {
    final ApiClient client;
    String url;
    String label;
    String etag;
    String body;
    String name;

    ApiRequest(ApiClient client, String body) {
        this.client = client;
        this.body = body;
    }

    abstract T parse(InputStream inputStream) throws IOException;
}
