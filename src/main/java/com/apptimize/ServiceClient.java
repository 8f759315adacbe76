/*
 * Sends Messages from this process to ApptimizeService over a bound Messenger and handles Messages
 * coming back. The public send methods fill a Bundle or the arg fields and queue a task on a
 * one-thread executor. In the service process, events and feedback are also dispatched directly.
 * Sending waits on connectedLatch: bind starts the connection, register sends this process's pid
 * and opens the latch, and reset clears remote and arms a fresh latch after the service dies.
 * onEventComputed and scheduleUpdate take incoming Messages, compare uids with the local trackers,
 * and report or schedule checks on mismatch.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Manages communication with ApptimizeService.
 */
class ServiceClient extends ServiceBase {
    /**
     * Strings built once at class load; each is used only by its index, as a Bundle key or log
     * text, so reordering entries changes which key each message uses.
     */
    private static final String[] KEYS = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    final Context context;
    Subscriber callback = null;
    /**
     * Null until the service connects and again after reset; getState and sendMessage both test
     * it.
     */
    Messenger remote = null;
    private final int pid;
    /**
     * Guarded by this; keeps bind from calling bindService again until reset clears it.
     */
    private boolean connecting = false;
    boolean closed = false;
    boolean disabled = false;
    /**
     * Opened by register or by a failed bind; replaced, not reused, in reset so later senders wait
     * for the next connection.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    /**
     * Replies go to a ReplyHandler running on the service thread's looper, which is the thread
     * ownsThread recognises.
     */
    private final Messenger replyTo;
    /**
     * Keyed by code name, so at most one delayed uid check is tracked per action.
     */
    private Map<String, Future> pendingFutures = new HashMap<String, Future>();
    final ApptimizeManager registry;
    /**
     * Sends are queued here rather than run by the caller, so the caller never blocks on
     * bindAndAwait.
     */
    private TaskSubmitter executor = new TaskSubmitter(Executors.newSingleThreadExecutor());
    final ContextState settings;
    private ServiceThread serviceThread;

    private final ServiceConnection connection = new ServiceConnectionHandler(this);

    @Override
    public int getPid() {
        return this.pid;
    }

    @Override
    public void bind() {
        // The check and set happen under one lock, so two concurrent callers start at most one
        // bind.
        synchronized (this) {
            if (connecting) {
                return;
            }
            connecting = true;
        }
        final Intent intent = new Intent(context, ApptimizeService.class);
        // When bindService returns false, remote stays null and the opened latch lets sendMessage
        // see the null and give up.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connectedLatch.countDown(); // No connection will come: release the callers waiting for it
        }
    }

    /**
     * Blocks until register or a failed bind opens the latch; it returns at once if the latch is
     * already open.
     */
    private void bindAndAwait() throws InterruptedException {
        bind();
        connectedLatch.await();
    }

    /**
     * The latch is replaced before connecting is cleared, so a bind that starts next waits on the
     * new latch rather than the spent one.
     */
    public void reset() {
        remote = null;
        connectedLatch = new CountDownLatch(1);
        synchronized (this) {
            connecting = false;
        }
    }

    final static String TAG = ServiceClient.class.getSimpleName();

    public ServiceClient(ApptimizeManager registry, Context context, ContextState settings) {
        int flag = ApptimizeManager.depth;
        this.registry = registry;
        this.context = context;
        this.settings = settings;
        // Captured once; it is placed in every message so the service can tell which process sent
        // it.
        this.pid = android.os.Process.myPid();
        this.serviceThread = ServiceThread.obtain();
        this.replyTo = new Messenger(new ReplyHandler(this, this.serviceThread.getServiceLooper()));
        if (flag != 0) {
            RuntimeFlags.toggled = !RuntimeFlags.toggled;
        }
    }

    /**
     * Uses remote directly, so remote must be set before this runs; the Bundle carries only this
     * process's pid, and replyTo tells the service where to answer.
     */
    final void register() {
        final Bundle data = new Bundle();
        data.putInt(KEYS[8], pid);
        Message message = Message.obtain();
        message.what = 2;
        message.replyTo = replyTo;
        message.setData(data);

        int retries = 0;
        boolean shouldRetry = true;
        while (shouldRetry) {
            shouldRetry = false;

            try {
                remote.send(message);
            } catch (RemoteException e) {
                // TransactionTooLargeException exists only from API 15, hence the version check.
                // Only that failure is retried after 30 ms; any other RemoteException is logged
                // and ends the loop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    shouldRetry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ie) {}
                } else {
                    ApptimizeLog.logError(TAG, KEYS[7], e);
                }
            }

            // Caps the loop at three sends: a third straight too-large failure brings retries to 3
            // and breaks out.
            retries++;
            if (retries >= 3) {
                break;
            }
        }
        connectedLatch.countDown(); // Release callers waiting for the connection, also when registering failed
    }

    final void onDisconnected() {
    }

    @Override
    int getState() {
        // 0 means no connected Messenger and 1 means connected; this is the only test used.
        return remote == null ? 0 : 1;
    }

    @Override
    boolean ownsThread(long threadId) {
        // True only for the thread whose looper runs the ReplyHandler.
        return threadId == serviceThread.getId();
    }

    @Override
    void onActionAdded() {
    }

    /** The hub registered this process: reload the replicated objects before the hub replays its calls. */
    final void reload() {
        registry.reload();
    }

    /**
     * Binds if needed and waits for registration before each send, with the same three-attempt
     * limit as register. Only a too-large transaction is retried.
     */
    void sendMessage(Message message) {
        int retries = 0;
        boolean shouldRetry = true;
        while (shouldRetry) {
            shouldRetry = false;
            try {
                bindAndAwait();
                if (remote == null) throw new DeadObjectException(); // the bind failed
                remote.send(message);
            } catch (DeadObjectException e) {
                // The service died; drop the connection so the next send rebinds.
                reset();
            } catch (RemoteException e) {
                // DeadObjectException is a RemoteException subtype and is caught first; it leads
                // to reset without a resend in this call, so the next message rebinds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    shouldRetry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ie) {}
                } else {
                    ApptimizeLog.logError(TAG, KEYS[16], e);
                }
            } catch (InterruptedException e) {
                ApptimizeLog.logError(TAG, KEYS[15], e);
            }

            retries++;
            if (retries >= 3) {
                break;
            }
        }
    }

    @Override
    public void sendEvent(String codeName, String eventName, long uid, Object[] args) {
        // Rejects args that cannot go into the Bundle before anything is built or sent.
        CryptoUtils.checkSerializable(args);
        Bundle data = new Bundle();
        data.putString(KEYS[6], codeName);
        data.putString(KEYS[4], eventName);
        data.putLong(KEYS[5], uid);
        data.putInt(KEYS[3], pid);
        data.putSerializable(KEYS[2], args);
        final Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);
        // In the service process the message is dispatched in place, and it also goes through the
        // executor only when ApptimizeManager.depth is non-zero.
        if (this.registry.isServiceProcess()) {
            this.registry.dispatchMessage(msg);
            if (ApptimizeManager.depth == 0) {
                return;
            }
        }

        this.executor.submit(new SendEventTask(this, msg));
    }

    @Override
    public void sendFeedback(String codeName, final String action, long uid, Object[] args) {
        CryptoUtils.checkSerializable(args);
        final Bundle data = new Bundle();
        data.putString(KEYS[17], codeName);
        data.putString(KEYS[21], action);
        data.putLong(KEYS[18], uid);
        data.putInt(KEYS[20], pid);
        data.putSerializable(KEYS[19], args);
        final Message message = Message.obtain();
        message.what = 3;
        message.setData(data);
        if (this.registry.isServiceProcess()) {
            this.registry.dispatchMessageNow(message);
            if (ApptimizeManager.depth == 0) {
                return;
            }
        }

        this.executor.submit(new SendFeedbackTask(this, message));
    }

    @Override
    public void setListener(Subscriber listener) {
        callback = listener;
    }

    @Override
    public void sendSync() {
        final Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = android.os.Process.myPid();
        // Unlike stop, this message names replyTo so the service can answer on this client's reply
        // handler.
        msg.replyTo = this.replyTo;
        this.executor.submit(new SendSyncTask(this, msg));
    }

    @Override
    public void sendStop() {
        final Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = android.os.Process.myPid();
        this.executor.submit(new SendStopTask(this, msg));
    }

    @Override
    public void close() {
        // The flag makes repeated close calls queue the close message only once.
        if (!this.closed) {
            this.closed = true;
            final Message message = Message.obtain();
            message.what = 6;
            this.executor.submit(new SendCloseTask(this, message));
        }
    }

    final void onEventComputed(Message msg) {
        Bundle data = msg.getData();
        String codeName = data.getString(KEYS[13]);
        String eventName = data.getString(KEYS[9]);
        long uid = data.getLong(KEYS[14]);
        Object[] args = (Object[]) data.getSerializable(KEYS[10]);
        // Replays the same call on the local action and compares the uid it yields with the uid
        // the service computed. For example, service 42 against local 41 is a mismatch.
        long localUid = registry.getAction(codeName).replayCall(eventName, args);
        if (uid != localUid) {
            // A mismatch on the event named KEYS[12] is ignored; any other mismatch is logged and
            // posted as a MISMATCH task.
            if (!eventName.equals(KEYS[12])) {
                ApptimizeLog.logDebug(TAG, String.format(KEYS[11], eventName, codeName, Arrays.toString(args), uid, localUid));
                settings.post(EventType.MISMATCH, new UidMismatchTask(this, codeName, eventName, args, uid, localUid));
            }
        }
    }

    final void scheduleUpdate(Message message) {
        Bundle data = message.getData();
        final String codeName = data.getString(KEYS[0]);
        final long newUid = data.getLong(KEYS[1]);
        UidTracker tracker = registry.getAction(codeName).getTracker();
        // The tracker lock keeps update, the uid read and the pending-check bookkeeping together
        // for this action.
        synchronized (tracker) {
            tracker.update();
            final long currentUid = tracker.getUid();

            if (newUid != currentUid) {

                // Debounces the check. A newer mismatch cancels the waiting check and schedules a
                // fresh one 2000 ms out. A mismatch at t=0 then again at t=500 leaves only one
                // check, running near t=2500.
                Future old = pendingFutures.get(codeName);
                if (old != null) {
                    // cancel(false) does not interrupt a check that is already running.
                    old.cancel(false);
                }
                pendingFutures.put(codeName, ExecutorHolder.scheduler.schedule(new UidCheckTask(this, codeName, newUid, currentUid),
                                                                                  2000L,
                                                                                  TimeUnit.MILLISECONDS));

            } else {
                // The uids agree again, so any waiting check for this code name is cancelled and
                // dropped.
                Future old = pendingFutures.get(codeName);

                if (old != null) {
                    old.cancel(false);
                    pendingFutures.remove(codeName);
                }
            }
        }
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String s) {
        // The key repeats every five characters, and XOR with the same key is its own inverse, so
        // applying it twice gives back the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the shared canonical instance of each resulting string.
        return new String(chars).intern();
    }
}
