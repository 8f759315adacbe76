package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

/**
 * The download of one resource that a view change names by URI (see {@link ResourceLoader}): the body as bytes.
 */
class ResourceRequest extends ApiRequest<byte[]> {
    ResourceRequest(ApiClient client, String url) {
        super(client, null);
        this.url = url;
        this.label = url;
    }

    @Override
    byte[] parse(InputStream inputStream) throws IOException {
        return CryptoUtils.readAllBytes(inputStream);
    }
}
