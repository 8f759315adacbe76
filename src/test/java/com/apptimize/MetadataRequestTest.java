/*
 * Tests how ApiClient reports the outcome of config requests, using a callback that records which
 * of its four outcomes was called and in what order. The client points at port 9 on the loopback
 * address, where no server is expected to answer, so requests end in the failure path. A second
 * test removes the active network through Robolectric's connectivity shadow and expects the
 * request to be skipped instead.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetadataRequestTest {

    /**
     * Holds one entry per callback call, in call order, so a test can check both which outcome was
     * reported and how many times.
     */
    static class RecordingCallback implements ResponseCallback<JSONObject> {
        final List<String> outcomes = new ArrayList<>();

        @Override
        public void onSuccess(JSONObject result, HttpURLConnection connection) {
            outcomes.add("success");
        }

        @Override
        public void onNotModified() {
            outcomes.add("notModified");
        }

        @Override
        public void onFailure() {
            outcomes.add("failure");
        }

        @Override
        public void onSkipped() {
            outcomes.add("skipped");
        }
    }

    private static ApiClient newClient(Context context) {
        return new ApiClient(new ApptimizeProfile("http://127.0.0.1:9", "app", null), new SecureRandom(),
                new RequestDeviceInfo("device", "15"), "key", null, new NetworkMonitor(context));
    }

    @Test
    public void requestToLocalAddressEndsInFailurePath() {
        ApiClient client = newClient(RuntimeEnvironment.getApplication());
        RecordingCallback callback = new RecordingCallback();

        client.fetchConfig("http://127.0.0.1:9/", null, callback);
        client.fetchConfigWithKey("project", "experiment", callback);

        // Both calls must already have reported failure when they return, since the outcomes are
        // checked at once without any waiting.
        List<String> expected = new ArrayList<>();
        expected.add("failure");
        expected.add("failure");
        assertEquals(expected, callback.outcomes);
        // fetchConnection is expected to return null for the unreachable host rather than throw.
        assertNull(client.fetchConnection("http://localhost:9/", "key"));
    }

    @Test
    public void requestWithoutNetworkIsSkipped() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null makes the device look offline to NetworkMonitor. The
        // client is expected to report skipped once, without trying the request.
        shadowOf(manager).setActiveNetworkInfo(null);
        RecordingCallback callback = new RecordingCallback();

        newClient(context).fetchConfig("http://127.0.0.1:9/", null, callback);

        assertEquals(1, callback.outcomes.size());
        assertEquals("skipped", callback.outcomes.get(0));
    }
}
