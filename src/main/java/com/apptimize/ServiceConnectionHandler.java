package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Keeps the client's Messenger to the bound service and registers the client once connected.
 */
class ServiceConnectionHandler implements ServiceConnection {
    final ServiceClient client;

    ServiceConnectionHandler(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.remote = new Messenger(service);
        client.register();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.onDisconnected();
        client.reset();
    }
}
