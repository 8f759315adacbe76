/*
 * Drives the library through its public API once, in a fixed order, from onCreate, and keeps one
 * text line per call for a launcher to print. Logging is set to verbose and a monitor is attached
 * before setup. Setup then runs with an options object, followed by calls on tests, variables,
 * user data, tracking, forced variants and lifecycle, ending with reset, shutdown and disable.
 * Each call goes through record, which appends "call -> result" to results and to the Android log,
 * while the monitor fills monitored on its own. Both lists are plain fields handed out as they
 * are.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.ApptimizeVar;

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
        record("setLogLevel(VERBOSE)");

        // Attached before setup, so lines the library hands over during setup can also reach
        // monitored. Each line is stored as level, tag and message; the throwable is dropped.
        Apptimize.setLogMonitor(new Apptimize.LogMonitor() {
            @Override
            public void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable throwable) {
                monitored.add(level + " " + tag + " " + msg);
            }
        }, false);
        record("setLogMonitor(monitor, false)");

        // The options are built in full before setup, which receives them together with this
        // activity and APP_KEY.
        ApptimizeOptions options = new ApptimizeOptions()
                .setDeviceName("example-device")
                .setUpdateMetaDataTimeout(1500L)
                .setServerRegion(ApptimizeOptions.ServerRegion.DEFAULT);
        Apptimize.setup(this, APP_KEY, options);
        record("setup(activity, " + APP_KEY + ", options)");

        // The test body appends to this builder. Recording it right after runTest shows "baseline"
        // only if the baseline ran before runTest returned, and an empty result otherwise.
        final StringBuilder ran = new StringBuilder();
        Apptimize.runTest("example-test", new ApptimizeTest() {
            @Override
            public void baseline() {
                ran.append("baseline");
            }
        });
        record("runTest(example-test, test)", ran);
        record("getString(greeting, Hello)", Apptimize.getString("greeting", "Hello"));
        record("getInteger(count, 3)", Apptimize.getInteger("count", 3));
        record("getDouble(ratio, 0.5)", Apptimize.getDouble("ratio", 0.5));
        record("isFeatureFlagOn(new-checkout)", Apptimize.isFeatureFlagOn("new-checkout"));
        ApptimizeVar<String> title = ApptimizeVar.createString("title", "Welcome");
        record("ApptimizeVar.createString(title, Welcome).value()", title.value());
        record("getMetadataState()", Apptimize.getMetadataState());
        record("getInstantUpdateAndWinnerInfo()", Apptimize.getInstantUpdateAndWinnerInfo());
        // The map is fetched again here and walked by its values. An empty map records nothing
        // beyond the line above.
        for (com.apptimize.ApptimizeInstantUpdateOrWinnerInfo update : Apptimize.getInstantUpdateAndWinnerInfo().values()) {
            record("  instant update or winner " + update.getName(), "group " + update.getGroupKey() + ", variant "
                    + update.getVariantName() + " (" + update.getVariantId() + "), started " + update.getStartDate());
        }
        Apptimize.setUserAttribute("plan", "gold");
        record("setUserAttribute(plan, gold)");
        record("getUserAttributes()", Apptimize.getUserAttributes());
        Apptimize.setCustomerUserId("customer-42");
        record("setCustomerUserId(customer-42)");
        record("getCustomerUserId()", Apptimize.getCustomerUserId());
        record("getApptimizeAnonUserId()", Apptimize.getApptimizeAnonUserId());
        Apptimize.track("example-event");
        record("track(example-event)");
        Apptimize.track("example-purchase", 9.99);
        record("track(example-purchase, 9.99)");
        record("getTestInfo()", Apptimize.getTestInfo());
        record("getVariantDetails()", Apptimize.getVariantDetails());
        Apptimize.forceVariant(12345L);
        record("forceVariant(12345)");
        record("getTestInfo() with variant 12345 forced", Apptimize.getTestInfo());
        Apptimize.clearForcedVariant(12345L);
        record("clearForcedVariant(12345)");
        Apptimize.clearAllForcedVariants();
        record("clearAllForcedVariants()");
        // Forced values are set only after the mode is switched on. The records before and after
        // turning it off show what title.value() returns in each mode.
        Apptimize.setForcedVariableMode(true);
        Apptimize.forceVariableValue(title, "Forced title");
        record("forceVariableValue(title, Forced title) with the mode on: title.value()", title.value());
        Apptimize.setForcedVariableMode(false);
        record("setForcedVariableMode(false): title.value()", title.value());
        Apptimize.refresh();
        record("refresh()");
        Apptimize.trackVariant(1L);
        record("trackVariant(1)");
        // Set after runTest, so only test runs reported after this point reach the listener. Its
        // record lands in the same results list as the direct calls.
        Apptimize.setOnTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun) {
                record("onTestRun", testInfo.getTestName());
            }
        });
        record("setOnTestRunListener(listener)");
        // Reset, shutdown and disable come after every other call, so the earlier lines come from
        // a library that is set up.
        Apptimize.reset();
        record("reset()");
        Apptimize.shutdown();
        record("shutdown()");

        Apptimize.disable();
        record("disable()");
    }

    /**
     * Calls with no return value are recorded with the marker "(void)", e.g. "refresh() ->
     * (void)".
     */
    private void record(String call) {
        record(call, "(void)");
    }

    /**
     * Builds the line by string concatenation, so null prints as "null" and a map or list prints
     * by its toString. For example, getInteger(count, 3) gives "getInteger(count, 3) -> 3" when
     * the library returns 3. The line is kept in results and also logged at info level under TAG.
     */
    private void record(String call, Object returned) {
        String line = call + " -> " + returned;
        results.add(line);
        Log.i(TAG, line);
    }

    /**
     * Returns the live list, not a copy; ExampleLauncher reads it after the activity has been set
     * up.
     */
    public List<String> getResults() {
        return results;
    }

    public List<String> getMonitored() {
        return monitored;
    }
}
