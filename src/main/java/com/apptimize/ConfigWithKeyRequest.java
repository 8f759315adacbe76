/*
 * Builds a request for one experiment key's metadata and reads the response body as JSON through
 * ApiClient.readJsonResponse.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Fetches the metadata of one experiment key of a project, as JSON.
 */
class ConfigWithKeyRequest extends ApiRequest<JSONObject> {

    ConfigWithKeyRequest(ApiClient client, String projectKey, String experimentKey) {
        super(client, null);
        // The project and experiment keys are appended to the base URL, separated by slashes,
        // exactly as given and without encoding.
        this.url = client.config.baseUrl + "/" + projectKey + "/" + experimentKey;
        this.label = experimentKey;
        this.name = projectKey;
    }

    @Override
    JSONObject parse(InputStream inputStream) throws IOException {
        return ApiClient.readJsonResponse(client, inputStream);
    }
}
