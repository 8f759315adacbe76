/*
 * Coordinates messaging between a service-side handler thread and client processes. A hosting hub
 * obtains a ServiceThread in its constructor; other hubs do so on the first getMessenger call.
 * Either way a HubMessageHandler runs on that thread's looper, wrapped in a Messenger. Clients
 * register with an id and a reply Messenger and get an acknowledgement, then any pendingUpdates
 * (primary client excepted) and the initialData bundles. One client at a time may hold the active
 * slot, close notifies every known client once, and outbound sends, replays and checksum
 * broadcasts are queued through the dispatcher's runWhenReady.
 */
package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class MessengerHub extends ServiceMessenger
{
    /**
     * Created in the constructor for a hosting hub, otherwise on the first getMessenger call.
     */
    private Messenger serviceMessenger = null;

    public MessengerHub(
            ApptimizeManager dispatcher, Context context, ContextState owner, int primaryClientId, boolean hostsService)
    {
        int flow = ApptimizeManager.depth;
        this.dispatcher = dispatcher;
        this.context = context;
        this.owner = owner;
        this.primaryClientId = primaryClientId;
        this.hostsService = hostsService;

        // Only a hosting hub publishes its messenger through the static sharedMessenger, so
        // getSharedMessenger can reach it without a hub instance.
        if(this.hostsService){
            this.serviceInstance = ServiceThread.obtain();
            // localId records the service thread's id for ownsThread.
            this.localId = this.serviceInstance.getId();
            this.serviceMessenger = new Messenger(new HubMessageHandler(this, this.serviceInstance.getServiceLooper()));
            sharedMessenger = serviceMessenger;
        }

        if(FlowControl.state != 0)
        {
            flow++;
            ApptimizeManager.depth = flow;
        }
    }

    /**
     * Static, so it holds the messenger of the most recently constructed hosting hub, or null if
     * none has been built.
     */
    private static Messenger sharedMessenger = null;

    public static Messenger getSharedMessenger(){
        return sharedMessenger;
    }

    @Override
    public Messenger getMessenger(){
        // Builds the thread and handler on first use; unlike the constructor path, this path does
        // not set sharedMessenger.
        if(this.serviceMessenger == null) {
            this.serviceInstance = ServiceThread.obtain();
            this.localId = this.serviceInstance.getId();
            this.serviceMessenger = new Messenger(new HubMessageHandler(this, this.serviceInstance.getServiceLooper()));
        }

        return this.serviceMessenger;
    }

    /**
     * Reply Messenger per registered client id; filled by handleRegister, read by close and
     * trimmed by pruneClients.
     */
    Map<Integer, Messenger> clientMessengers = new ConcurrentHashMap<>();
    private Set<Integer> connectedClients =
            Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    /**
     * Bundles keyed by name and sent to each client on registration; initialData goes to all
     * clients, pendingUpdates only to non-primary ones.
     */
    Map<String, Bundle> initialData = new ConcurrentHashMap<>();
    Map<String, Bundle> pendingUpdates = new ConcurrentHashMap<>();
    private boolean closed = false;
    private Map<String, Set<Integer>> subscriptions =
            new ConcurrentHashMap<>();
    /**
     * Client id holding the active slot, with 0 meaning free, so a client id of 0 cannot be told
     * apart from an empty slot.
     */
    private int activeClient = 0;
    Set<Integer> getSubscribers(String variableName)
    {
        // Adds an empty concurrent set on first lookup, so callers always get a non-null set and
        // the name stays in the map afterwards.
        if(!subscriptions.containsKey(variableName))
        {
            subscriptions.put(variableName,
                    Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>()));
        }

        return subscriptions.get(variableName);
    }

    /**
     * Sends each bundle as its own what=3 message to one client; the order follows
     * ConcurrentHashMap iteration, not insertion.
     */
    private void sendEntries(Messenger target, Map<String, Bundle> bundleMap, int clientId)
    {
        int flow = ApptimizeManager.depth;
        for(Map.Entry<String, Bundle> update : bundleMap.entrySet())
        {
            Message message = Message.obtain();
            message.what = 3;
            message.setData(update.getValue());
            sendWithRetry(target, message, clientId);
            if(flow != 0)
            {
                break;
            }
        }
    }

    /**
     * Makes at most three send attempts. Only a TransactionTooLargeException leads to a retry,
     * after a 30 ms sleep. Any other RemoteException is logged, frees the active slot if this
     * client held it, and ends the loop. Example: two oversize failures and then a success use
     * three tries; three oversize failures end the loop with nothing logged.
     */
    void sendWithRetry(Messenger client, Message message, int clientId)
    {
        int flow = ApptimizeManager.depth;
        boolean retry = true;
        int tries = 0;
        while(retry && tries < 3)
        {
            retry = false;
            try
            {
                client.send(message);
            }
            catch(RemoteException e)
            {
                // isAssignableFrom also matches subclasses of TransactionTooLargeException.
                if(TransactionTooLargeException.class.isAssignableFrom(e.getClass()))
                {
                    retry = true;
                    try
                    {
                        Thread.sleep(30);
                    }
                    catch(InterruptedException ignore)
                    {
                        if(flow != 0)
                        {
                            ApptimizeLog.logForcedError(TAG, strings[1], e);
                            if(activeClient == clientId)
                            {
                                activeClient = 0;
                            }
                        }
                    }
                }
                else
                {
                    ApptimizeLog.logForcedError(TAG, strings[1], e);
                    // Release the active slot held by the failed client
                    if(activeClient == clientId)
                    {
                        activeClient = 0;
                    }
                }
            }
            ++tries;
            if(flow != 0)
            {
                break;
            }
        }
    }

    /**
     * Registers the client id, read from the message data under strings[0], together with its
     * reply Messenger, and acknowledges with what=1. On a closed hub it also sends what=6, and
     * returns there without sending bundles when ApptimizeManager.depth is 0.
     */
    public void handleRegister(Message message)
    {
        int clientId = message.getData().getInt(strings[0]);
        // Registering the same id again replaces its Messenger; the set still holds the id once.
        connectedClients.add(clientId);
        clientMessengers.put(clientId, message.replyTo);

        Message reply = Message.obtain();
        reply.what = 1;
        sendWithRetry(message.replyTo, reply, clientId);

        if(closed)
        {
            Message replyClosed = Message.obtain();
            replyClosed.what = 6;
            sendWithRetry(message.replyTo, replyClosed, clientId);
            if(ApptimizeManager.depth == 0)
            {
                return;
            }
        }

        // The primary client gets only initialData, never pendingUpdates.
        if(clientId != primaryClientId)
        {
            sendEntries(message.replyTo, pendingUpdates, clientId);
        }

        sendEntries(message.replyTo, initialData, clientId);
    }

    @Override
    public void sendMessage(Message message)
    {
        // Queued on the dispatcher rather than sent at once; SendMessageTask does the sending when
        // the dispatcher is ready.
        dispatcher.runWhenReady(new SendMessageTask(this, message));
    }

    @Override
    public void sendMessageOptional(Message message, boolean requiresServiceRunning)
    {
        dispatcher.runWhenReady(new MessengerBroadcastTask(this, requiresServiceRunning, message));
    }

    @Override
    public void replayCall(final String name, final String method, final Object... args)
    {
        dispatcher.runWhenReady(new ReplayCallTask(this, args, name, method));
    }

    /**
     * Grants the slot with reply what=4 when it is free or already held by the asking client,
     * otherwise replies what=5. Example: with client 7 active, a request from 7 gets 4 and one
     * from 9 gets 5.
     */
    final void handleSetActive(Message message)
    {
        Message reply = Message.obtain();
        int clientId = message.arg1;
        reply.what = 5;
        if(activeClient == clientId || activeClient == 0)
        {
            activeClient = clientId;
            reply.what = 4;
        }
        sendWithRetry(message.replyTo, reply, clientId);
    }

    final void handleClearActive(Message message)
    {
        // Only the current holder releases the slot; a clear from any other id is ignored.
        if(activeClient == message.arg1)
        {
            activeClient = 0;
        }
    }

    /**
     * The closed flag makes this run once: later calls send nothing, and clients that register
     * afterwards get the what=6 notice from handleRegister instead.
     */
    final void close()
    {
        int flow = ApptimizeManager.depth;
        if(!closed)
        {
            closed = true;
            Message message = Message.obtain();
            message.what = 6;
            for(Map.Entry<Integer, Messenger> client : clientMessengers.entrySet())
            {
                // Each client gets its own copy of the template message via
                // Message.obtain(message).
                sendWithRetry(client.getValue(), Message.obtain(message), client.getKey());
                if(flow != 0)
                {
                    break;
                }
            }
        }
    }

    /**
     * Drops ids that are not among AppUtils.getRunningPids, so client ids are taken to be process
     * ids. Entries are removed through the iterator, which a ConcurrentHashMap-backed set allows
     * during iteration.
     */
    final void pruneClients()
    {
        int flow = ApptimizeManager.depth;
        Set<Integer> running = AppUtils.getRunningPids(context);

        for(Iterator<Integer> clientIterator = connectedClients.iterator();
                clientIterator.hasNext();)
        {
            Integer client = clientIterator.next();
            if(!running.contains(client))
            {
                clientIterator.remove();
                // Keeps clientMessengers in step with connectedClients so close does not message a
                // dead process.
                clientMessengers.remove(client);
            }
            if(flow != 0)
            {
                break;
            }
        }
    }

    /**
     * True only when this client is the sole subscriber; with subscribers {3, 5}, client 3 gets
     * false. Looking up an unknown name also adds an empty set for it.
     */
    boolean isSubscribed(int clientId, String variableName)
    {
        return getSubscribers(variableName).size() == 1
                && getSubscribers(variableName).contains(clientId);
    }

    @Override
    public void broadcastChecksum(final String name, final ValueSupplier<Long> callback) {

        this.dispatcher.runWhenReady(new DispatchNameMessageTask(this,name,callback));

    }

    @Override
    boolean ownsThread(long id)
    {
        // localId stays 0 until a ServiceThread has been obtained.
        return id == localId;
    }

    private long localId = 0;

    final int primaryClientId;
    final boolean hostsService;
    final ContextState owner;
    private final Context context;
    final ApptimizeManager dispatcher;
    private ServiceThread serviceInstance;

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for(int index = 0; index < chars.length; index++)
        {
            int mask;
            switch(index % 5)
            {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 125;
                    break;
                default:
                    mask = 15;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private static final String[] strings;

    /**
     * Decoded once at class load: strings[0] is the data key for the client id and strings[1] the
     * log message for failed sends.
     */
    static
    {
        String[] strs = { decode(""), decode("") };
        strings = strs;
    }

    static final String TAG = MessengerHub.class.getSimpleName();
}
