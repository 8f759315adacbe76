/*
 * A ServiceMessenger whose sends, replays and checksum broadcasts do nothing, and which reports
 * owning every thread. Its only real behaviour is a Messenger built on the first getMessenger
 * call.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class NoOpServiceConnection extends ServiceMessenger{
    private Messenger messenger = null;

    @Override
    public boolean ownsThread(long id)
    {
        return true;
    }

    @Override
    public void broadcastChecksum(String name, ValueSupplier<Long> callback)
    {

    }

    @Override
    public void sendMessage(Message message)
    {

    }

    @Override
    public void sendMessageOptional(Message message, boolean requiresServiceRunning)
    {

    }

    @Override
    public void replayCall(String name, String method, Object... args)
    {

    }

    @Override
    public Messenger getMessenger()
    {
        if(messenger == null){
            // new Handler() binds to the calling thread's Looper and throws if that thread has
            // none, so the first getMessenger call must come from a looper thread.
            Handler handler = new Handler();
            messenger = new Messenger(handler);
        }

        return messenger;
    }

}
