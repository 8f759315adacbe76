/*
 * Manages at most one SocketConnection to the dashboard, with its state guarded by the object's
 * monitor: start and stop mark whether the link is wanted, connect opens a socket only when none
 * exists, and retryLater drops the socket and schedules a reconnect on a timer. Each socket has
 * its own LinkHandler, which ignores callbacks once its socket is no longer current. The handlers
 * call the listener outside the monitor.
 */
package com.apptimize;

import java.net.URI;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the link to the dashboard at serverUri: connects, sends JSON messages, hands received commands and a failed
 * connection to the session listener, and connects again after a delay when asked to retry.
 */
class DashboardLink {
    static final String TAG = DashboardLink.class.getSimpleName();
    /** Key of the queue that the retry timer hands its work to. */
    static final EventType queue = EventType.UPDATE;
    static final long RETRY_DELAY_MS = 5000L;

    final ContextState mainQ = new ContextState();
    final SettingsSource settingsSource;
    final TaskRunner config;
    private final String serverUri;
    private final SessionListener listener;
    /**
     * A daemon timer thread, so a pending retry does not keep the process alive.
     */
    private final Timer timer = new Timer(TAG, true);
    /**
     * Non-null while a retry is pending and until stop clears it; retryLater schedules nothing
     * while it is set.
     */
    RetryTimerTask timerTask;
    /**
     * The current socket, or null when down; LinkHandler compares against it to drop stale events.
     */
    private SocketConnection connection;
    private boolean started;
    /**
     * Set only by the current socket's onConnect and cleared on every disconnect; send logs
     * instead of sending while it is false.
     */
    private boolean connected;
    private String token;

    DashboardLink(String serverUri, SettingsSource settingsSource, SessionListener listener, TaskRunner config) {
        this.serverUri = serverUri;
        this.settingsSource = settingsSource;
        this.listener = listener;
        this.config = config;
    }

    synchronized void start() {
        started = true;
        connect();
    }

    synchronized void stop() {
        started = false;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        disconnect();
    }

    /** Drops the link and connects again after a delay. */
    synchronized void retryLater() {
        disconnect();
        if (started && timerTask == null) {
            timerTask = new RetryTimerTask(this);
            timer.schedule(timerTask, RETRY_DELAY_MS);
        }
    }

    /** Connects again if the link is still wanted and down (run when the retry timer fired). */
    synchronized void reconnectIfNeeded() {
        // started stops a retry that fires after stop, and the null check avoids replacing a
        // socket made in the meantime.
        if (started && connection == null) {
            connect();
        }
    }

    void send(JSONObject message) {
        SocketConnection current;
        synchronized (this) {
            // The socket is read under the monitor but written outside it, so a send does not hold
            // the lock.
            current = connected ? connection : null;
        }
        if (current == null) {
            ApptimizeLog.logDebug(TAG, String.valueOf(message));
            return;
        }
        current.send(message.toString());
    }

    synchronized String getToken() {
        return token;
    }

    synchronized boolean isConnected() {
        return connected;
    }

    private void connect() {
        if (connection != null) {
            return;
        }
        URI uri;
        try {
            uri = new URI(serverUri);
        } catch (Exception e) {
            ApptimizeLog.logError(TAG, String.valueOf(serverUri), e);
            listener.onFailed();
            return;
        }
        connection = new SocketConnection(uri, new LinkHandler(this));
        connection.connect();
    }

    private void disconnect() {
        // Clearing the field makes the old LinkHandler non-current, so its late callbacks are
        // ignored.
        connected = false;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /** Receives the events of one socket connection. */
    static class LinkHandler implements SocketHandler {
        final DashboardLink manager;

        LinkHandler(DashboardLink manager) {
            this.manager = manager;
        }

        private boolean isCurrent() {
            synchronized (manager) {
                return manager.connection != null && manager.connection.handler == this;
            }
        }

        @Override
        public void onConnect() {
            synchronized (manager) {
                if (!isCurrent()) {
                    return;
                }
                manager.connected = true;
            }
            manager.listener.onConnected();
        }

        @Override
        public void onMessage(String message) {
            if (!isCurrent()) {
                return;
            }
            try {
                manager.listener.onMessage(new JSONObject(message));
            } catch (JSONException e) {
                ApptimizeLog.logError(TAG, message, e);
            }
        }

        @Override
        public void onDisconnect() {
            synchronized (manager) {
                if (!isCurrent()) {
                    return;
                }
            }
            // retryLater takes the lock itself; a disconnect sends the link down the
            // delayed-reconnect path.
            manager.retryLater();
        }

        @Override
        public void onError(Exception e) {
            synchronized (manager) {
                if (!isCurrent()) {
                    return;
                }
                // Unlike onDisconnect, an error drops the socket without scheduling a retry; the
                // listener is told instead.
                manager.disconnect();
            }
            ApptimizeLog.logDebug(TAG, String.valueOf(e), e);
            manager.listener.onFailed();
        }
    }
}
