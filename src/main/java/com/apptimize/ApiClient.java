/*
 * Runs HTTP requests for config, key sets, connections and raw resources: each public fetch method
 * wraps its arguments in a request object built around this client and passes it, with a
 * ResponseCallback, to performRequest. performRequest checks network availability, opens the
 * connection, sets headers, optionally writes a gzip-compressed body, and maps the status code or
 * a caught exception to a callback outcome. The fetch methods and performRequest are synchronized
 * on the client, so requests through one instance run one at a time. Request classes get this
 * client, can read its package-private fields, and reach the private JSON parser through
 * readJsonResponse.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends HTTP API requests and reports the outcome to a callback.
 */
public class ApiClient {

    public static boolean debugEnabled;
    // Opaque flags read by the request classes' guards.
    static boolean flowSwitch;
    static boolean singlePass;

    /**
     * Filled by the static block below, and each use site picks its string by fixed index. The
     * length must match the encoded array's 24 entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] STRINGS = new String[24];

    // Strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    static final String TAG = ApiClient.class.getSimpleName();

    final ApptimizeProfile config;
    final String basePath;
    final Random random;
    private final RequestDeviceInfo deviceInfo;
    /**
     * Sent as a request header on each request that gets past the network check.
     */
    final String clientIdentifier;
    private final TaskRunner taskRunner;
    private final NetworkMonitor network;

    public ApiClient(ApptimizeProfile config,
                     Random random,
                     RequestDeviceInfo deviceInfo,
                     String clientIdentifier,
                     TaskRunner taskRunner,
                     NetworkMonitor network
    ) {
        this.config = config;
        this.basePath = config.appName;
        this.random = random;
        this.deviceInfo = deviceInfo;
        this.clientIdentifier = clientIdentifier;
        this.taskRunner = taskRunner;
        this.network = network;
    }

    /**
     * XORs each character with a key that cycles with the index through keyAt, so output length
     * equals input length; for example, character 7 uses key 7 % 5 = 2, which is 23. The result is
     * interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
            index++;
        }
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 99;
            case 1:
                return 51;
            case 2:
                return 23;
            case 3:
                return 74;
            default:
                return 122;
        }
    }

    /**
     * Reads the whole stream into a String using the charset named by STRINGS[23]. Malformed JSON
     * is logged as a warning and yields null, while read errors propagate as IOException to
     * performRequest's catch.
     */
    private JSONObject parseJson(InputStream inputStream) throws IOException {
        try {
            String s = new String(CryptoUtils.readAllBytes(inputStream), STRINGS[23]);
            return new JSONObject(s);
        } catch (JSONException e) {
            ApptimizeLog.logWarning(TAG, STRINGS[22], e);
            return null;
        }
    }

    /**
     * Sets four fixed headers on every request; one of them combines the device identifier with
     * the label from GeneralUtils.
     */
    private void setRequestHeaders(HttpURLConnection connection, String etag) {
        String headerValue = STRINGS[15] + deviceInfo.identifier + STRINGS[19] + GeneralUtils.getLabel();
        connection.setRequestProperty(STRINGS[13], headerValue);
        connection.setRequestProperty(STRINGS[21], clientIdentifier);
        connection.setRequestProperty(STRINGS[18], STRINGS[14]);
        connection.setRequestProperty(STRINGS[17], STRINGS[16]);

        // The etag header is omitted when the request has none.
        if (etag != null) {
            connection.setRequestProperty(STRINGS[20], etag);
        }
    }

    /**
     * Private, so it is called only from the fetch methods of this class. Being synchronized
     * itself, it holds the same lock they already hold.
     */
    private synchronized <T> void performRequest(ApiRequest<T> request, ResponseCallback<T> callback) {
        // With no connectivity the callback gets onSkipped, and no connection is opened.
        if (network.isUnavailable()) {
            callback.onSkipped();
            return;
        }

        ApptimizeLog.logInfo(TAG, STRINGS[5] + request.label + STRINGS[2] + request.url);

        HttpURLConnection connection = null;

        try {
            URL url = new URL(request.url);
            connection = openConnection(url);

            setRequestHeaders(connection, request.etag);

            // The method is first set to STRINGS[3] and is replaced by STRINGS[8] only when there
            // is a body, so requests without a body keep the first method.
            connection.setRequestMethod(STRINGS[3]);

            if (request.body != null) {
                // setDoOutput must come before getOutputStream, which HttpURLConnection refuses
                // otherwise.
                connection.setDoOutput(true);
                connection.setRequestMethod(STRINGS[8]);
                connection.setRequestProperty(STRINGS[9], STRINGS[1]);

                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                byte[] eventBytes = CryptoUtils.gzipCompress(request.body);
                // An empty compressed body is recorded as an EMPTY_REQUEST_BODY event but is still
                // written.
                if (eventBytes.length == 0) {
                    taskRunner.getStore().record(EventType.EMPTY_REQUEST_BODY);
                }
                out.write(eventBytes);

                out.flush();
                out.close();
            }

            // getResponseCode sends the request if it has not been sent yet, and blocks until the
            // status line arrives.
            int resp = connection.getResponseCode();

            // A 304 calls onNotModified without reading a body; a 200 parses through the request's
            // own parser; any other code, such as 500, is logged with the code and calls
            // onFailure.
            if (resp == HttpURLConnection.HTTP_NOT_MODIFIED) {
                ApptimizeLog.logDebug(TAG, STRINGS[6] + request.label);
                callback.onNotModified();
            }

            else if (resp == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                // A parse IOException skips onSuccess and lands in the IOException catch as
                // onFailure. The connection given to the callback is disconnected in finally after
                // onSuccess returns.
                callback.onSuccess(request.parse(inputStream), connection);
            }

            else {
                ApptimizeLog.logInfo(TAG, STRINGS[12] + request.label + STRINGS[0] + resp);
                callback.onFailure();
            }

        } catch(MalformedURLException mue) {
            ApptimizeLog.logError(TAG, STRINGS[10] + request.label + STRINGS[11], mue);
            callback.onFailure();
        } catch(IOException ioe) {
            ApptimizeLog.logError(TAG, STRINGS[4] + request.label + STRINGS[7], ioe);
            callback.onFailure();
        } finally {
            // connection stays null if new URL or openConnection throws, so the disconnect is
            // guarded.
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Public and non-final, so a subclass can change how connections are opened.
     */
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    public synchronized HttpURLConnection fetchConnection(String endpoint, String projectKey) {
        // The callback runs synchronously inside performRequest, so get returns whatever
        // ConnectionCallback stored by then, or null if it stored nothing.
        final AtomicReference<HttpURLConnection> ref = new AtomicReference<>();
        performRequest(new StringResponseReader(this, endpoint, projectKey),
                new ConnectionCallback(this, ref));
        return ref.get();
    }

    public synchronized void fetchKeys(String projectKey, ResponseCallback<Set<String>> callback) {
        performRequest(new StringSetParser(this, projectKey), callback);
    }

    public synchronized void fetchConfigWithKey(String projectKey, String experimentKey,
                                       ResponseCallback<JSONObject> callback) {
        performRequest(new ConfigWithKeyRequest(this, projectKey, experimentKey), callback);
    }

    public synchronized void fetchConfig(String endpoint, String projectKey,
                                       ResponseCallback<JSONObject> callback) {
        performRequest(new JsonResponseReader(this, endpoint, projectKey), callback);
    }

    public synchronized void fetchResource(String url, ResponseCallback<byte[]> callback) {
        performRequest(new ResourceRequest(this, url), callback);
    }

    // Lets the request classes parse a JSON response body.
    static JSONObject readJsonResponse(ApiClient client, InputStream stream) throws IOException {
        return client.parseJson(stream);
    }
}
