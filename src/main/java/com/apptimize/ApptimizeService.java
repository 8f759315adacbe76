package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The library's bound service: the app's processes bind to it and talk to the hub through its Messenger.
 */
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        Messenger messenger = new MessengerFetcher(this).fetch();
        return messenger == null ? null : messenger.getBinder();
    }
}
