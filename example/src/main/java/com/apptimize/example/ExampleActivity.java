package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

import java.util.ArrayList;
import java.util.List;

/** Sets the library up with its own app key and options, then makes each public call once and logs what it returned. */
public class ExampleActivity extends Activity {

    static final String TAG = "ExampleActivity";
    static final String APP_KEY = "ExampleAppKey-0001";

    /** One line for each call: its name and what it returned. */
    final List<String> results = new ArrayList<>();
    /** The log lines the library handed to the monitor. */
    final List<String> monitored = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Apptimize.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
        record("setLogLevel(VERBOSE)", null);

        Apptimize.setLogMonitor(new Apptimize.LogMonitor() {
            @Override
            public void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable throwable) {
                monitored.add(level + " " + tag + " " + msg);
            }
        }, false);
        record("setLogMonitor(monitor, false)", null);

        ApptimizeOptions options = new ApptimizeOptions()
                .setDeviceName("example-device")
                .setUpdateMetaDataTimeout(1500L);
        Apptimize.setup(this, APP_KEY, options);
        record("setup(activity, " + APP_KEY + ", options)", null);

        Apptimize.disable();
        record("disable()", null);
    }

    private void record(String call, Object returned) {
        String line = call + " -> " + (returned == null ? "(void)" : returned);
        results.add(line);
        Log.i(TAG, line);
    }

    public List<String> getResults() {
        return results;
    }

    public List<String> getMonitored() {
        return monitored;
    }
}
