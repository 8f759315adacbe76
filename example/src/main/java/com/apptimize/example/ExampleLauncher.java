package com.apptimize.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts ExampleActivity under Robolectric and prints what each public call returned. Asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() {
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
