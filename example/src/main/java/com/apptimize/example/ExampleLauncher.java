package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import android.content.ComponentName;

import com.apptimize.ApptimizeService;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts ExampleActivity under Robolectric and prints what each public call returned. Asserts nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleLauncher {

    @Test
    public void run() {
        // Robolectric starts no process for the library's service: binding to it fails here and the library goes on
        // in this process alone
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), ApptimizeService.class));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        System.out.println("Example app: each public call and what it returned");
        for (String line : activity.getResults()) {
            System.out.println("  " + line);
        }
        System.out.println("Log lines handed to the log monitor: " + activity.getMonitored().size());
        for (String line : activity.getMonitored()) {
            System.out.println("  " + line);
        }
    }
}
