package com.apptimize.example;

import android.app.Application;

/**
 * The example's application. The library names the system services it looks up with hidden strings, which stay
 * empty in this project; this app answers the empty name with the activity manager, the service those lookups are
 * cast to, so that the library's session can start.
 */
public class ExampleApp extends Application {
    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name.isEmpty() ? ACTIVITY_SERVICE : name);
    }
}
