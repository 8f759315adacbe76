package com.apptimize;

import android.app.Application;
import android.content.Context;

/**
 * The test app: the Robolectric application, except that it answers the library's system-service lookups. The
 * library names those services with hidden strings, which stay empty in this project, so a lookup by the empty
 * name gets the activity manager, the one service the library casts such lookups to.
 */
class DeviceApp extends Application {
    DeviceApp(Context base) {
        attachBaseContext(base);
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name.isEmpty() ? Context.ACTIVITY_SERVICE : name);
    }
}
