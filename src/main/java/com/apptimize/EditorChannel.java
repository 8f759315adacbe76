/*
 * Ties the live editor to the SDK through a DashboardLink. The link is started only when the
 * channel is not stopped, not disabled, not marked connected and in debug mode, and each setter
 * checks those flags again. Incoming messages are routed by their type string to the engine, the
 * feature source, the delegate or the link's retry path. Outgoing payloads are wrapped and sent,
 * or held in a buffer until an enabling message arrives. Every JSON key, type name and log text
 * comes from the STRINGS table that the static initializer fills, and TAG is set there as well.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorChannel implements ReplicatedObject, DelegateHost {
    /**
     * Assigned at the end of the static initializer, once the table is filled.
     */
    static final String TAG;
    final String apiKey;
    final String appVersion;
    /**
     * Created in the constructor but started only by tryStart.
     */
    final DashboardLink dispatcher;
    final String environmentKey;
    private final String deviceId;
    private final ExperimentEngine engine;
    private final FeatureSource featureSource;
    /**
     * Called only when the sync message arrives and there is no feature source.
     */
    private final Action counter;
    /**
     * Built by createTimer; like counter, it falls back to an Action without a method.
     */
    final Action adjustTimeAction;
    /**
     * The channel's creation time; adjustTime compares incoming dates with it.
     */
    final AtomicReference<Date> timestamp = new AtomicReference<>(new Date());
    ChannelConfig sdkConfig;
    /**
     * Payloads that enqueue holds back until the channel is enabled, in a BoundedBuffer sized 10.
     */
    private final BoundedBuffer<JSONObject> pendingEvents = new BoundedBuffer<>(10);
    Delegate delegate;
    /**
     * Set only by the enabling message type; nothing in this class sets it back to false.
     */
    private boolean enabled = false;
    /**
     * Starts true, so tryStart does nothing until setConnected(false) is called.
     */
    private boolean connected = true;
    private boolean disabled;
    /**
     * Set by shutdown and never cleared, so a channel that has been shut down cannot start its
     * link again.
     */
    private boolean stopped = false;
    private boolean debugMode;
    /**
     * Makes the first-start logging and trigger in tryStart happen once per instance.
     */
    private boolean initialized = false;
    private boolean syncEnabled;
    /**
     * Static, false by default. When it is true, the handlers fall through to later checks instead
     * of returning, and the send loops stop after one item; the notes below assume it is false.
     */
    public static boolean controlFlag;
    /**
     * Filled by the static initializer with 79 entries, indexed 0 to 78, and used for every key
     * and log text in this class.
     */
    private static final String[] STRINGS;

    // Decodes the string table, one entry per pass of the outer loop.
    static {
        // 79 slots; each outer pass fills the one at index, in order from 0 to 78.
        String[] decoded = new String[79];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // The first pass starts with step -1, which the switch's default case handles.
        int step = -1;
        outer: while (true) {
            // The step this pass started with; the switch uses it to decide where this entry goes
            // and what the next pass does.
            int current = step;
            // toCharArray returns a new array, so the chars are changed in place without touching
            // the source string.
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            // Strings of at most one char begin in state 0 and longer ones in state 1; state 1
            // moves to state 0 while chars remain, so both starts reach the same result.
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            // State 0 transforms one char and state 1 checks whether the string is done; the two
            // alternate until every char has been handled.
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    // offset follows position, so each visit works on the next unprocessed char.
                    int offset = position;
                    while (position < end) {
                        char ch = work[offset];
                        int key;
                        // The key for a char depends on its position modulo 5: positions 0, 5 and
                        // 10 share the first key, and positions 1 and 6 share the second.
                        switch (position % 5) {
                            case 0:
                                key = 104;
                                break;
                            case 1:
                                key = 89;
                                break;
                            case 2:
                                key = 111;
                                break;
                            case 3:
                                key = 92;
                                break;
                            default:
                                key = 15;
                                break;
                        }
                        // XOR with the chosen key, written back into the buffer.
                        work[offset] = (char) (ch ^ key);
                        position++;
                        // With a non-empty string this breaks after a single char, handing control
                        // back to state 1.
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        offset = end;
                    }
                    state = 1;
                    continue;
                }
                // All chars are handled, so the buffer becomes this pass's entry.
                if (end <= position) {
                    // Interned, so equal entries share one String instance.
                    String value = new String(buffer).intern();
                    // A pass with step k stores its entry at index k + 1 and sets up step k + 1
                    // with the next encoded string; for example, step 0 writes index 1, then
                    // queues index 2 with step 1.
                    switch (current) {
                        case 0:
                            // Each case reloads target, index, encoded and step, then restarts the
                            // outer loop for the next entry.
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        case 10:
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        case 11:
                            target[index] = value;
                            target = decoded;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue outer;
                        case 12:
                            target[index] = value;
                            target = decoded;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue outer;
                        case 13:
                            target[index] = value;
                            target = decoded;
                            index = 15;
                            encoded = "";
                            step = 14;
                            continue outer;
                        case 14:
                            target[index] = value;
                            target = decoded;
                            index = 16;
                            encoded = "";
                            step = 15;
                            continue outer;
                        case 15:
                            target[index] = value;
                            target = decoded;
                            index = 17;
                            encoded = "";
                            step = 16;
                            continue outer;
                        case 16:
                            target[index] = value;
                            target = decoded;
                            index = 18;
                            encoded = "";
                            step = 17;
                            continue outer;
                        case 17:
                            target[index] = value;
                            target = decoded;
                            index = 19;
                            encoded = "";
                            step = 18;
                            continue outer;
                        case 18:
                            target[index] = value;
                            target = decoded;
                            index = 20;
                            encoded = "";
                            step = 19;
                            continue outer;
                        case 19:
                            target[index] = value;
                            target = decoded;
                            index = 21;
                            encoded = "";
                            step = 20;
                            continue outer;
                        // For example, the pass with step 20 stores index 21, then queues index 22
                        // with step 21.
                        case 20:
                            target[index] = value;
                            target = decoded;
                            index = 22;
                            encoded = "";
                            step = 21;
                            continue outer;
                        case 21:
                            target[index] = value;
                            target = decoded;
                            index = 23;
                            encoded = "";
                            step = 22;
                            continue outer;
                        case 22:
                            target[index] = value;
                            target = decoded;
                            index = 24;
                            encoded = "";
                            step = 23;
                            continue outer;
                        case 23:
                            target[index] = value;
                            target = decoded;
                            index = 25;
                            encoded = "";
                            step = 24;
                            continue outer;
                        case 24:
                            target[index] = value;
                            target = decoded;
                            index = 26;
                            encoded = "";
                            step = 25;
                            continue outer;
                        case 25:
                            target[index] = value;
                            target = decoded;
                            index = 27;
                            encoded = "";
                            step = 26;
                            continue outer;
                        case 26:
                            target[index] = value;
                            target = decoded;
                            index = 28;
                            encoded = "";
                            step = 27;
                            continue outer;
                        case 27:
                            target[index] = value;
                            target = decoded;
                            index = 29;
                            encoded = "";
                            step = 28;
                            continue outer;
                        case 28:
                            target[index] = value;
                            target = decoded;
                            index = 30;
                            encoded = "";
                            step = 29;
                            continue outer;
                        case 29:
                            target[index] = value;
                            target = decoded;
                            index = 31;
                            encoded = "";
                            step = 30;
                            continue outer;
                        case 30:
                            target[index] = value;
                            target = decoded;
                            index = 32;
                            encoded = "";
                            step = 31;
                            continue outer;
                        case 31:
                            target[index] = value;
                            target = decoded;
                            index = 33;
                            encoded = "";
                            step = 32;
                            continue outer;
                        case 32:
                            target[index] = value;
                            target = decoded;
                            index = 34;
                            encoded = "";
                            step = 33;
                            continue outer;
                        case 33:
                            target[index] = value;
                            target = decoded;
                            index = 35;
                            encoded = "";
                            step = 34;
                            continue outer;
                        case 34:
                            target[index] = value;
                            target = decoded;
                            index = 36;
                            encoded = "";
                            step = 35;
                            continue outer;
                        case 35:
                            target[index] = value;
                            target = decoded;
                            index = 37;
                            encoded = "";
                            step = 36;
                            continue outer;
                        case 36:
                            target[index] = value;
                            target = decoded;
                            index = 38;
                            encoded = "";
                            step = 37;
                            continue outer;
                        case 37:
                            target[index] = value;
                            target = decoded;
                            index = 39;
                            encoded = "";
                            step = 38;
                            continue outer;
                        case 38:
                            target[index] = value;
                            target = decoded;
                            index = 40;
                            encoded = "";
                            step = 39;
                            continue outer;
                        case 39:
                            target[index] = value;
                            target = decoded;
                            index = 41;
                            encoded = "";
                            step = 40;
                            continue outer;
                        case 40:
                            target[index] = value;
                            target = decoded;
                            index = 42;
                            encoded = "";
                            step = 41;
                            continue outer;
                        case 41:
                            target[index] = value;
                            target = decoded;
                            index = 43;
                            encoded = "";
                            step = 42;
                            continue outer;
                        case 42:
                            target[index] = value;
                            target = decoded;
                            index = 44;
                            encoded = "";
                            step = 43;
                            continue outer;
                        case 43:
                            target[index] = value;
                            target = decoded;
                            index = 45;
                            encoded = "";
                            step = 44;
                            continue outer;
                        case 44:
                            target[index] = value;
                            target = decoded;
                            index = 46;
                            encoded = "";
                            step = 45;
                            continue outer;
                        case 45:
                            target[index] = value;
                            target = decoded;
                            index = 47;
                            encoded = "";
                            step = 46;
                            continue outer;
                        case 46:
                            target[index] = value;
                            target = decoded;
                            index = 48;
                            encoded = "";
                            step = 47;
                            continue outer;
                        case 47:
                            target[index] = value;
                            target = decoded;
                            index = 49;
                            encoded = "";
                            step = 48;
                            continue outer;
                        case 48:
                            target[index] = value;
                            target = decoded;
                            index = 50;
                            encoded = "";
                            step = 49;
                            continue outer;
                        case 49:
                            target[index] = value;
                            target = decoded;
                            index = 51;
                            encoded = "";
                            step = 50;
                            continue outer;
                        case 50:
                            target[index] = value;
                            target = decoded;
                            index = 52;
                            encoded = "";
                            step = 51;
                            continue outer;
                        case 51:
                            target[index] = value;
                            target = decoded;
                            index = 53;
                            encoded = "";
                            step = 52;
                            continue outer;
                        case 52:
                            target[index] = value;
                            target = decoded;
                            index = 54;
                            encoded = "";
                            step = 53;
                            continue outer;
                        case 53:
                            target[index] = value;
                            target = decoded;
                            index = 55;
                            encoded = "";
                            step = 54;
                            continue outer;
                        case 54:
                            target[index] = value;
                            target = decoded;
                            index = 56;
                            encoded = "";
                            step = 55;
                            continue outer;
                        case 55:
                            target[index] = value;
                            target = decoded;
                            index = 57;
                            encoded = "";
                            step = 56;
                            continue outer;
                        case 56:
                            target[index] = value;
                            target = decoded;
                            index = 58;
                            encoded = "";
                            step = 57;
                            continue outer;
                        case 57:
                            target[index] = value;
                            target = decoded;
                            index = 59;
                            encoded = "";
                            step = 58;
                            continue outer;
                        case 58:
                            target[index] = value;
                            target = decoded;
                            index = 60;
                            encoded = "";
                            step = 59;
                            continue outer;
                        case 59:
                            target[index] = value;
                            target = decoded;
                            index = 61;
                            encoded = "";
                            step = 60;
                            continue outer;
                        case 60:
                            target[index] = value;
                            target = decoded;
                            index = 62;
                            encoded = "";
                            step = 61;
                            continue outer;
                        case 61:
                            target[index] = value;
                            target = decoded;
                            index = 63;
                            encoded = "";
                            step = 62;
                            continue outer;
                        case 62:
                            target[index] = value;
                            target = decoded;
                            index = 64;
                            encoded = "";
                            step = 63;
                            continue outer;
                        case 63:
                            target[index] = value;
                            target = decoded;
                            index = 65;
                            encoded = "";
                            step = 64;
                            continue outer;
                        case 64:
                            target[index] = value;
                            target = decoded;
                            index = 66;
                            encoded = "";
                            step = 65;
                            continue outer;
                        case 65:
                            target[index] = value;
                            target = decoded;
                            index = 67;
                            encoded = "";
                            step = 66;
                            continue outer;
                        case 66:
                            target[index] = value;
                            target = decoded;
                            index = 68;
                            encoded = "";
                            step = 67;
                            continue outer;
                        case 67:
                            target[index] = value;
                            target = decoded;
                            index = 69;
                            encoded = "";
                            step = 68;
                            continue outer;
                        case 68:
                            target[index] = value;
                            target = decoded;
                            index = 70;
                            encoded = "";
                            step = 69;
                            continue outer;
                        case 69:
                            target[index] = value;
                            target = decoded;
                            index = 71;
                            encoded = "";
                            step = 70;
                            continue outer;
                        case 70:
                            target[index] = value;
                            target = decoded;
                            index = 72;
                            encoded = "";
                            step = 71;
                            continue outer;
                        case 71:
                            target[index] = value;
                            target = decoded;
                            index = 73;
                            encoded = "";
                            step = 72;
                            continue outer;
                        case 72:
                            target[index] = value;
                            target = decoded;
                            index = 74;
                            encoded = "";
                            step = 73;
                            continue outer;
                        case 73:
                            target[index] = value;
                            target = decoded;
                            index = 75;
                            encoded = "";
                            step = 74;
                            continue outer;
                        case 74:
                            target[index] = value;
                            target = decoded;
                            index = 76;
                            encoded = "";
                            step = 75;
                            continue outer;
                        case 75:
                            target[index] = value;
                            target = decoded;
                            index = 77;
                            encoded = "";
                            step = 76;
                            continue outer;
                        case 76:
                            target[index] = value;
                            target = decoded;
                            index = 78;
                            encoded = "";
                            step = 77;
                            continue outer;
                        // The final pass writes index 78, then publishes the filled array as
                        // STRINGS and sets TAG; this is the only place either static final is
                        // assigned.
                        case 77:
                            target[index] = value;
                            STRINGS = decoded;
                            TAG = EditorChannel.class.getSimpleName();
                            break outer;
                        // Reached only by the first pass (step -1): it writes index 0, then queues
                        // index 1 with step 0.
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                // Chars remain, so control goes back to state 0 for the next one.
                state = 0;
            }
        }
    }

    public EditorChannel(String apiKey, String environmentKey, String appVersion, String deviceId, SettingsSource settingsSource, ExperimentEngine engine, ChannelConfig sdkConfig, boolean disabled, boolean debugMode, boolean syncEnabled) {
        boolean flag = controlFlag;
        this.apiKey = apiKey;
        this.environmentKey = environmentKey;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        // The link is created here but not started; tryStart starts it once the flags allow.
        this.dispatcher = new DashboardLink(deviceId, settingsSource, new ChannelSessionCallback(this, null), sdkConfig);
        this.engine = engine;
        // sdkConfig must be non-null here; the feature source it gives may be null, and
        // handleMessage checks for that.
        this.featureSource = sdkConfig.getFeatureSource();
        this.sdkConfig = sdkConfig;
        this.disabled = disabled;
        this.debugMode = debugMode;
        this.syncEnabled = syncEnabled;
        // Both Actions are built with this.sdkConfig's manager, so sdkConfig has to be assigned
        // before these two calls.
        this.counter = createCounter();
        this.adjustTimeAction = createTimer();
        // Registers a listener so the channel hears when the engine has processed new data.
        engine.addDataListener(new ChannelStoreListener(this, null));
        // Counts instances only when controlFlag was set as construction began.
        if (flag) {
            InstanceCounter.count++;
        }
    }

    /**
     * Only runs tryStart, which may do nothing if the flags forbid a start.
     */
    public synchronized void connect() {
        tryStart();
    }

    private synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private synchronized boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Forwards the given engine's events through a ChannelEventForwarder; this engine is passed in
     * per call and need not be the constructor's.
     */
    public void attach(ExperimentEngine engine) {
        engine.addEventListener(new ChannelEventForwarder(this, null));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the later of the given date and the creation time, in milliseconds; a strictly newer
     * date also calls setConnected(true), which stops the link. For example, created at 1000 and
     * given 1500, it stops the link and returns 1500; given 900, nothing changes and it returns
     * 1000.
     */
    public long adjustTime(Date date) {
        ApptimizeLog.logDebug(TAG, STRINGS[62] + this.timestamp.get().getTime() + STRINGS[63] + date.getTime());
        if (date.after(this.timestamp.get())) {
            setConnected(true);
            return date.getTime();
        }
        return this.timestamp.get().getTime();
    }

    /**
     * true stops the link and returns; false tries to start it.
     */
    synchronized void setConnected(boolean connected) {
        ApptimizeLog.logDebug(TAG, STRINGS[65] + connected);
        this.connected = connected;
        if (connected) {
            flush();
            if (!controlFlag) {
                return;
            }
        }
        tryStart();
    }

    /**
     * An unchanged value is ignored; disabling stops the link, and enabling tries to start it.
     */
    public synchronized void setDisabled(boolean disabled) {
        if (this.disabled == disabled) {
            return;
        }
        this.disabled = disabled;
        if (disabled) {
            flush();
            if (!controlFlag) {
                return;
            }
        }
        tryStart();
    }

    /**
     * An unchanged value is ignored; turning debug on tries to start the link, and turning it off
     * stops it.
     */
    public synchronized void setDebugMode(boolean debugMode) {
        if (this.debugMode == debugMode) {
            return;
        }
        this.debugMode = debugMode;
        if (debugMode) {
            tryStart();
            if (!controlFlag) {
                return;
            }
        }
        flush();
    }

    public synchronized void shutdown() {
        this.stopped = true;
        flush();
    }

    /**
     * Only stops the link; payloads in pendingEvents stay buffered.
     */
    private void flush() {
        this.dispatcher.stop();
    }

    /**
     * Starts the link only when stopped is false, disabled is false, connected is false and
     * debugMode is true. On the first such start it also logs the app version and device id and,
     * when syncEnabled is set, sends a trigger. Calling it again while the link is up opens no
     * second socket, because DashboardLink.connect returns when one exists.
     */
    private synchronized void tryStart() {
        if (this.stopped) {
            return;
        }
        if (this.disabled) {
            return;
        }
        if (this.connected) {
            return;
        }
        if (!this.debugMode) {
            return;
        }
        if (!this.initialized) {
            String message = String.format(STRINGS[68], this.appVersion);
            ApptimizeLog.logInfo(TAG, message);
            if (this.syncEnabled) {
                // Goes through enqueue, so the trigger waits in the buffer unless the channel is
                // already enabled.
                sendTrigger(STRINGS[66]);
            }
            ApptimizeLog.logError(TAG, STRINGS[67] + this.deviceId);
            this.initialized = true;
        }
        this.dispatcher.start();
    }

    /**
     * Routes an editor message by its type field; the first matching type is handled, and then the
     * method returns. Types that match none of the checks reach the bottom, which logs the message
     * and makes the link drop and reconnect after its delay. config is used only to parse a
     * previewed experiment.
     */
    public void handleMessage(JSONObject message, ChannelConfig config) {
        boolean flag = controlFlag;
        String type = message.optString(STRINGS[20]);
        if (type == null) {
            ApptimizeLog.logError(TAG, STRINGS[44]);
            this.dispatcher.retryLater();
            if (!flag) {
                return;
            }
        }
        // Refreshes the engine, then tells the delegate that something changed; without a delegate
        // only the refresh happens.
        if (type.equals(STRINGS[46])) {
            this.engine.refresh();
            if (this.delegate == null) {
                return;
            }
            this.delegate.onChanged();
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[22])) {
            logMessage(message);
            if (!flag) {
                return;
            }
        }
        // Throws UnsupportedOperationException out of handleMessage to its caller.
        if (type.equals(STRINGS[42])) {
            unsupported(message);
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[27])) {
            refresh();
            if (!flag) {
                return;
            }
        }
        // This type is accepted and ignored.
        if (type.equals(STRINGS[37])) {
            return;
        }
        if (type.equals(STRINGS[28])) {
            // With a feature source, that source is reloaded and handling ends; the counter Action
            // is called with a new checksum only when there is no feature source.
            if (this.featureSource != null) {
                this.featureSource.reload();
                if (!flag) {
                    return;
                }
            }
            this.counter.call(STRINGS[25], stateChecksum(), new Object[0]);
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[49])) {
            // Each type meant for the delegate first checks for one and, when none is set, logs a
            // warning and returns.
            if (this.delegate == null) {
                ApptimizeLog.logWarning(TAG, STRINGS[50]);
                if (!flag) {
                    return;
                }
            }
            this.delegate.onReset(message);
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[40])) {
            if (this.delegate == null) {
                ApptimizeLog.logWarning(TAG, STRINGS[52]);
                if (!flag) {
                    return;
                }
            }
            this.delegate.onSettingsReset(message);
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[51])) {
            if (this.delegate == null) {
                ApptimizeLog.logWarning(TAG, STRINGS[43]);
                if (!flag) {
                    return;
                }
            }
            this.delegate.onLevelChange(message);
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[48])) {
            if (this.delegate == null) {
                ApptimizeLog.logWarning(TAG, STRINGS[24]);
                if (!flag) {
                    return;
                }
            }
            this.delegate.onClear(message);
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[31])) {
            if (this.delegate == null) {
                ApptimizeLog.logWarning(TAG, STRINGS[26]);
                if (!flag) {
                    return;
                }
            }
            // A replacement is followed by onChanged, the same notification the refresh type
            // sends.
            this.delegate.onReplace(message);
            this.delegate.onChanged();
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[41])) {
            // Enabling opens enqueue to direct sends, begins the session lifecycle, then sends
            // what was buffered, in that order.
            setEnabled(true);
            SessionLifecycle.begin();
            sendPending();
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[30])) {
            if (this.delegate == null) {
                ApptimizeLog.logWarning(TAG, STRINGS[23]);
                if (!flag) {
                    return;
                }
            }
            this.delegate.onSelect(message);
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[19])) {
            try {
                // Parses the experiment under the message's nested key using config, shows it in
                // the engine, then reports its variants with a server-sourced evaluation context
                // built from the engine's current attributes, flags and config items.
                ExperimentConfig experiment = ExperimentConfig.fromJson(message.getJSONObject(STRINGS[33]), config);
                this.engine.previewMetadata(experiment);
                sendTrackedEvents(experiment.getVariants(), new EvalContext(this.engine.getAttributeStore(), this.engine.getUserAttributes(), this.engine.getAllAttributes(), this.engine.getFeatureFlags(),
                        this.engine.getConfigItems(), Collections.<String, Set<String>>emptyMap(), EvalSource.SERVER, -1));
                return;
            } catch (ConfigException e) {
                ApptimizeLog.logError(TAG, STRINGS[34], e);
                return;
            } catch (JSONException e) {
                ApptimizeLog.logError(TAG, STRINGS[21], e);
                if (!flag) {
                    return;
                }
            }
        }
        if (type.equals(STRINGS[36])) {
            // Sends the engine's attribute names to the editor.
            sendVariableNames();
            if (!flag) {
                return;
            }
        }
        if (type.equals(STRINGS[38])) {
            // optInt gives 0 for a missing field; only a value of 8 shuts the channel down for
            // good, and any other value logs the message and retries.
            if (message.optInt(STRINGS[32]) == 8) {
                shutdown();
                String suffix = "";
                // The token is appended to the log only when it differs from
                // ChannelDefaults.linkToken(), which includes the case where getToken() returns
                // null.
                if (!ChannelDefaults.linkToken().equals(this.dispatcher.getToken())) {
                    suffix = STRINGS[35] + this.dispatcher.getToken();
                }
                ApptimizeLog.logInfo(TAG, STRINGS[29] + suffix + STRINGS[47]);
                if (!flag) {
                    return;
                }
            }
            ApptimizeLog.logDebug(TAG, STRINGS[45] + message);
            this.dispatcher.retryLater();
            if (!flag) {
                return;
            }
        }
        // Any type not matched above ends here: it is logged at debug level, then the link drops
        // and reconnects after its delay.
        ApptimizeLog.logDebug(TAG, STRINGS[39] + message);
        this.dispatcher.retryLater();
    }

    /**
     * Needs a non-null feature source, since it calls reload on it directly.
     */
    public void requestConfigSync() {
        this.featureSource.reload();
    }

    /**
     * True only while the link's current socket has reported onConnect and no disconnect has
     * followed.
     */
    public boolean isReady() {
        return this.dispatcher.isConnected();
    }

    /**
     * Wraps the payload under a fixed key beside a fixed type entry and passes it to the link,
     * which drops it with a debug log when the link is down.
     */
    public void send(JSONObject payload) {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put(STRINGS[76], STRINGS[77]);
            wrapper.put(STRINGS[78], payload);
            this.dispatcher.send(wrapper);
        } catch (JSONException e) {
            ApptimizeLog.logError(TAG, STRINGS[75], e);
        }
    }

    /**
     * Sends at once when the channel is enabled, and otherwise keeps the payload in pendingEvents.
     */
    public synchronized void enqueue(JSONObject payload) {
        if (isEnabled()) {
            send(payload);
            if (!controlFlag) {
                return;
            }
        }
        this.pendingEvents.add(payload);
    }

    /**
     * Sends each buffered payload through send, in the order getAll returns them.
     */
    private void sendPending() {
        boolean flag = controlFlag;
        for (JSONObject payload : this.pendingEvents.getAll()) {
            send(payload);
            if (flag) {
                break;
            }
        }
    }

    /**
     * A message without the text field is logged as an error, with the exception, instead.
     */
    public void logMessage(JSONObject message) {
        try {
            String text = message.getString(STRINGS[0]);
            ApptimizeLog.logVerbose(TAG, STRINGS[2] + text);
        } catch (JSONException e) {
            ApptimizeLog.logError(TAG, STRINGS[1], e);
        }
    }

    /**
     * Always throws; the message is not read.
     */
    private void unsupported(JSONObject message) {
        throw new UnsupportedOperationException(STRINGS[64]);
    }

    private void refresh() {
        this.engine.refresh();
    }

    /**
     * Sent at once through send rather than enqueue, so it is not buffered before the channel is
     * enabled; the category is written by its key, and a JSON error is logged without the
     * exception.
     */
    public void sendEvent(String name, EventCategory category, Map<String, Object> attributes) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[72], STRINGS[74]);
            payload.put(STRINGS[70], name);
            payload.put(STRINGS[69], category.getKey());
            payload.put(STRINGS[73], new JSONObject(attributes));
            send(payload);
        } catch (JSONException e) {
            ApptimizeLog.logError(TAG, STRINGS[71]);
        }
    }

    /**
     * Goes through enqueue, so it waits in the buffer until the channel is enabled.
     */
    public void sendTrigger(String trigger) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[9], STRINGS[10]);
            payload.put(STRINGS[8], trigger);
            enqueue(payload);
        } catch (JSONException e) {
            ApptimizeLog.logError(TAG, STRINGS[7]);
        }
    }

    /**
     * Queued through enqueue with the time as given; after queuing, DebugLog records a stack trace
     * under a fixed label.
     */
    public void sendParticipation(long time) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[56], STRINGS[55]);
            payload.put(STRINGS[57], time);
            enqueue(payload);
            DebugLog.logStackTrace(STRINGS[53]);
        } catch (JSONException e) {
            ApptimizeLog.logError(TAG, STRINGS[54]);
        }
    }

    /**
     * Variants with a null id are left out; each other variant becomes a VariantDescriptor
     * evaluated in the given context, and the array goes out through send. For example, ids 5,
     * null and 7 give two entries.
     */
    public void sendTrackedEvents(List<TestVariant> variants, EvalContext context) {
        boolean flag = controlFlag;
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[61], STRINGS[58]);
            JSONArray entries = new JSONArray();
            for (TestVariant variant : variants) {
                Long id = variant.getId();
                if (id == null && !flag) {
                    continue;
                }
                entries.put(new VariantDescriptor(null, id, variant, context));
                if (flag) {
                    break;
                }
            }
            payload.put(STRINGS[60], entries);
            send(payload);
        } catch (JSONException e) {
            ApptimizeLog.logError(TAG, STRINGS[59]);
        }
    }

    /**
     * Sent straight to the link without send's wrapper; the names are the keys of the engine's
     * attributes that PropertyBag.createFilter() selects.
     */
    public void sendVariableNames() {
        boolean flag = controlFlag;
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[3], STRINGS[6]);
            JSONArray names = new JSONArray();
            for (String name : this.engine.getAttributes(PropertyBag.createFilter()).keySet()) {
                names.put(name);
                if (flag) {
                    break;
                }
            }
            payload.put(STRINGS[5], names);
            this.dispatcher.send(payload);
        } catch (JSONException e) {
            ApptimizeLog.logError(TAG, STRINGS[4]);
        }
    }

    /**
     * Walks every list in the variable registry and describes each variable with its type and
     * default value; like sendVariableNames, it bypasses send's wrapper.
     */
    public void sendVariables() {
        boolean flag = controlFlag;
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[18], STRINGS[17]);
            JSONArray variables = new JSONArray();
            Iterator iterator = VariableRegistry.getRegistry().values().iterator();
            while (iterator.hasNext()) {
                // The registry's values are lists of ApptimizeVar, cast here from the raw
                // iterator.
                for (ApptimizeVar variable : (List<ApptimizeVar>) iterator.next()) {
                    String type = ApptimizeVars.getType(variable);
                    Object defaultValue = ApptimizeVars.getDefaultValue(variable);
                    variables.put(new VariableDescriptor(null, variable, type, defaultValue));
                    if (flag) {
                        break;
                    }
                }
                if (flag) {
                    break;
                }
            }
            payload.put(STRINGS[15], variables);
            this.dispatcher.send(payload);
        } catch (JSONException e) {
            ApptimizeLog.logError(TAG, STRINGS[16]);
        }
    }

    /**
     * Builds an Action that maps a table name to a Date-taking method of this class; if that
     * lookup fails, a warning is logged and an Action without the method is built instead.
     */
    private Action createTimer() {
        Action created = null;
        try {
            created = new ActionBuilder(this).putMethod(STRINGS[14], EditorChannel.class.getDeclaredMethod("", Date.class)).build(this.sdkConfig.getManager());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.logWarning(TAG, STRINGS[13], e);
        }
        if (created == null) created = new ActionBuilder(this).build(this.sdkConfig.getManager());
        return created;
    }

    /**
     * Works like createTimer but looks up a no-argument method; the result backs counter.
     */
    private Action createCounter() {
        Action created = null;
        try {
            created = new ActionBuilder(this).putMethod(STRINGS[11], EditorChannel.class.getDeclaredMethod("")).build(this.sdkConfig.getManager());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.logWarning(TAG, STRINGS[12], e);
        }
        if (created == null) created = new ActionBuilder(this).build(this.sdkConfig.getManager());
        return created;
    }

    /**
     * Returns a new TimestampChecksum over this channel on each call.
     */
    @Override
    public ValueSupplier<Long> stateChecksum() {
        return new TimestampChecksum(this);
    }

    /**
     * The channel keeps nothing to save or reload, so these ReplicatedObject hooks do nothing.
     */
    @Override
    public void scheduleSave() {
    }

    @Override
    public void onSaved() {
    }

    @Override
    public void reload() {
    }
}
