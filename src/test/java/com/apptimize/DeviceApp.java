package com.apptimize;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * The test app: the Robolectric application, except that it answers the library's system-service lookups. The
 * library names those services with hidden strings, which stay empty in this project, so a lookup by the empty
 * name gets the activity manager, the one service the library casts such lookups to. It binds the library's service
 * for its client as Android does (Robolectric itself hands no binder).
 */
public class DeviceApp extends Application {
    /** As Robolectric makes it, when a test runs with this as its application. */
    public DeviceApp() {
    }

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

    @Override
    public boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName name = intent.getComponent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(name, Robolectric.setupService(ApptimizeService.class).onBind(intent));
            }
        });
        return true;
    }
}
