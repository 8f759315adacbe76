/*
 * Bridges an experiment engine and a dashboard connection. Commands that arrive from the link are
 * routed by handleCommand to the engine, the feature source or a registered Listener. Outgoing
 * events, variant updates and variable lists are built as JSON and sent through the DashboardLink.
 * Whether the link runs is decided by the shutdown, optedOut and enabled flags, which connect and
 * tryFlush check in that order under the instance lock. Events given to queueEvent wait in a
 * bounded buffer until a command sets paused, after which the buffer is sent and later events go
 * straight out.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManager implements DelegateHost {
    /**
     * Holds events queued before the pause command arrives; it is built with a capacity of 10, and
     * flushPending sends whatever getAll returns.
     */
    private final BoundedBuffer<JSONObject> pendingEvents = new BoundedBuffer<JSONObject>(10);
    final DashboardLink dispatcher;
    final String sessionToken;
    final String appKey;
    final String installId;
    private final ExperimentEngine engine;
    private final FeatureSource featureSource;
    /**
     * Set by a pause command; once true, queueEvent sends events at once instead of buffering
     * them. It is read and written only through the synchronized accessors.
     */
    private boolean paused = false;
    Listener eventHandler;
    TaskRunner taskRunner;
    private boolean optedOut;
    private boolean enabled = true;
    /**
     * Set only by shutdown and never cleared, so once it is true neither connect nor tryFlush
     * starts the link again.
     */
    private boolean shutdown = false;

    static final String logTag = EventManager.class.getSimpleName();
    /**
     * When set, matched command branches fall through to the later checks instead of returning,
     * and the sending loops stop after their first element.
     */
    public static boolean debugMode;
    private static final String[] strings;

    static {
        // Each entry is decoded once when the class loads, so later lookups by index read ready
        // strings; every index used below must stay within this array's length.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR encoding of the string table with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public EventManager(String appKey, String sessionToken, String installId,
                        String serverUri, SettingsSource settingsSource, ExperimentEngine engine, FeatureSource featureSource,
                        TaskRunner config, boolean isOptedOut) {
        this.appKey = appKey;
        this.sessionToken = sessionToken;
        this.installId = installId;
        // The link gets a callback bound to this instance, so link session events reach this
        // manager; the link shares the TaskRunner that is also kept in taskRunner.
        this.dispatcher = new DashboardLink(serverUri, settingsSource, new LinkSessionCallback(this), config);
        this.engine = engine;
        this.featureSource = featureSource;
        this.taskRunner = config;
        this.optedOut = isOptedOut;
        // Registering as a data listener here lets engine store changes call back into this
        // manager from construction on.
        engine.addDataListener(new StoreListener(this));
        if (debugMode)
            SdkTask.debugMode = !SdkTask.debugMode;
    }

    /**
     * Starts the link only when it is not shut down, not opted out and enabled; the checks run
     * under the lock, so they see the values left by setEnabled, setOptedOut and shutdown.
     */
    public synchronized void connect() {
        if (shutdown) return;
        if (optedOut) return;
        // The link runs while enabled (a failed link disables it).
        if (enabled) {
            this.dispatcher.start();
        }
    }

    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    private synchronized boolean isPaused() {
        return this.paused;
    }

    /**
     * Listens on the engine passed in, which need not be the one held in engine; its events reach
     * this manager through a ForwardingListener.
     */
    public void register(ExperimentEngine engine) {
        engine.addEventListener(new ForwardingListener(this));
    }

    public void setEventHandler(Listener handler) { eventHandler = handler; }

    @Override
    public void setDelegate(Delegate delegate) {
        setEventHandler(delegate);
    }

    /**
     * Disabling stops the link at once; enabling goes through tryFlush, so the link restarts only
     * if it is neither shut down nor opted out.
     */
    synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopDispatcher();
            if (!debugMode) return;
        }
        tryFlush();
    }

    public synchronized void setOptedOut(final boolean optedOut) {
        // An unchanged value returns early, so repeated calls neither stop nor restart the link.
        if (this.optedOut == optedOut) {
            return;
        }
        this.optedOut = optedOut;

        if (optedOut) {
            stopDispatcher();
            if (!debugMode) return;
        }
        tryFlush();
    }

    /**
     * The flag is set before the link stops, so a connect call waiting on the lock sees it
     * afterwards and does nothing.
     */
    public synchronized void shutdown() {
        shutdown = true;
        stopDispatcher();
    }

    private void stopDispatcher() {
        dispatcher.stop();
    }



    /**
     * Applies the same gate as connect and is used after enabled or optedOut change, to restart
     * the link when all three checks allow it.
     */
    private synchronized void tryFlush() {
        if (shutdown) return;
        if (optedOut) return;
        if (enabled) {
            dispatcher.start();
        }
    }

    /**
     * Dispatches one server command by comparing its opcode field against table entries in a fixed
     * order. Outside debug mode the first matching branch returns. An opcode that matches none
     * ends in a debug log and dispatcher.retryLater.
     */
    public void handleCommand(JSONObject command, TaskRunner taskRunner) {
        String opcode = command.optString(strings[18]);

        if (opcode == null) {
            ApptimizeLog.logError(logTag, strings[38]);
            dispatcher.retryLater();
            if (!debugMode) return;
        }

        //noinspection ConstantConditions
        if (opcode.equals(strings[23])) {
            // After the engine refreshes, the handler is told of the change; with no handler set,
            // the method returns here even in debug mode.
            this.engine.refresh();

            if (eventHandler == null) return;
            eventHandler.onChanged();
            if (!debugMode) return;
        }
        if (opcode.equals(strings[15])) {
            logServerMessage(command);
            if (!debugMode) return;
        }
        if (opcode.equals(strings[31])) {
            rejectCommand(command);
            if (!debugMode) return;
        }
        if (opcode.equals(strings[20])) {
            refreshState();
            if (!debugMode) return;
        }
        if (opcode.equals(strings[16])) {
            return;
        }
        if (opcode.equals(strings[28])) {
            this.featureSource.reload();
            if (!debugMode) return;
        }
        if (opcode.equals(strings[44])) {
            // Branches that forward to the Listener log a warning and stop when no handler is set,
            // since the call below needs one.
            if (eventHandler == null) {
                ApptimizeLog.logWarning(logTag, strings[34]);
                if (!debugMode) return;
            }
            eventHandler.onReset(command);
            if (!debugMode) return;
        }
        if (opcode.equals(strings[35])) {
            if (eventHandler == null) {
                ApptimizeLog.logWarning(logTag, strings[22]);
                if (!debugMode) return;
            }
            eventHandler.onSettingsReset(command);
            if (!debugMode) return;
        }
        if (opcode.equals(strings[32])) {
            if (eventHandler == null) {
                ApptimizeLog.logWarning(logTag, strings[37]);
                if (!debugMode) return;
            }
            eventHandler.onLevelChange(command);
            if (!debugMode) return;
        }
        if (opcode.equals(strings[45])) {
            if (eventHandler == null) {
                ApptimizeLog.logWarning(logTag, strings[19]);
                if (!debugMode) return;
            }
            eventHandler.onClear(command);
            if (!debugMode) return;
        }
        if (opcode.equals(strings[29])) {
            if (eventHandler == null) {
                ApptimizeLog.logWarning(logTag, strings[46]);
                if (!debugMode) return;
            }
            // A replace is followed by onChanged, so the handler also sees the new state as a
            // change, as in the refresh branch.
            eventHandler.onReplace(command);
            eventHandler.onChanged();
            if (!debugMode) return;
        }
        if (opcode.equals(strings[36])) {
            // Order matters here: paused is set before the buffer is flushed, so events queued
            // from now on bypass the buffer while the ones already queued are sent.
            setPaused(true);
            SessionLifecycle.begin();
            flushPending();
            if (!debugMode) return;
        }
        if (opcode.equals(strings[14])) {
            if (eventHandler == null) {
                ApptimizeLog.logWarning(logTag, strings[21]);
                if (!debugMode) return;
            }
            eventHandler.onSelect(command);
            if (!debugMode) return;
        }
        if (opcode.equals(strings[40])) {
            try {
                // Reads the nested config object. A missing key raises JSONException and a bad
                // config raises ConfigException; the ConfigException branch always ends the
                // method.
                ExperimentConfig experimentConfig = ExperimentConfig.fromJson(command.getJSONObject(strings[24]), taskRunner);
                this.engine.previewMetadata(experimentConfig);
                // The evaluation context is assembled from the engine's current stores, marked
                // EvalSource.SERVER and given -1 as its last argument; sendUpdates then reports
                // the previewed variants.
                sendUpdates(experimentConfig.getVariants(), new EvalContext(
                        engine.getAttributeStore(),
                        engine.getUserAttributes(),
                        engine.getAllAttributes(),
                        engine.getFeatureFlags(),
                        engine.getConfigItems(),
                        engine.getAttributeSets(),
                        EvalSource.SERVER,
                        -1));
                return;
            } catch (ConfigException e) {
                ApptimizeLog.logError(logTag, strings[39], e);
                return;
            } catch (JSONException e) {
                ApptimizeLog.logError(logTag, strings[26], e);
                if (!debugMode) return;
            }
        }
        if (opcode.equals(strings[30])) {
            sendVariableNames();
            if (!debugMode) {
                return;
            }
        }
        if (opcode.equals(strings[41])) {
            int terminationReason = command.optInt(strings[33]);
            // Reason code 8 shuts the manager down for good. The log message gets the link's token
            // after a prefix, unless the token equals one table entry, in which case the suffix
            // stays empty.
            if (terminationReason == 8) {
                shutdown();
                String sessionToken = "";
                if (!strings[42].equals(dispatcher.getToken())) {
                    sessionToken = strings[17] + dispatcher.getToken();
                }
                ApptimizeLog.logInfo(logTag, strings[47] + sessionToken + strings[27]);
                if (!debugMode) return;
            }
            // Any other termination reason is logged with the full command, and the link is asked
            // to retry.
            ApptimizeLog.logDebug(logTag, strings[25] + command);
            dispatcher.retryLater();
            if (!debugMode) return;
        }
        ApptimizeLog.logDebug(logTag, strings[43] + command);
        dispatcher.retryLater();
    }

    /** The user's attributes changed: the dashboard gets their names again. */
    public void onAttributesChanged() {
        sendVariableNames();
    }

    public boolean isReady() {
        // Reflects only the link's connection state, not the enabled, optedOut or shutdown flags.
        return this.dispatcher.isConnected();
    }

    public void sendEvent(JSONObject event) {
        // Each outgoing event is wrapped in an envelope, with a fixed type value under one key and
        // the event under another, and then sent directly without passing through the pending
        // buffer.
        JSONObject envelope = new JSONObject();
        try {
            envelope.put(strings[51], strings[49]);
            envelope.put(strings[48], event);
            dispatcher.send(envelope);
        } catch (JSONException e) {
            ApptimizeLog.logError(logTag, strings[50], e);
        }
    }

    public void queueEvent(JSONObject event) {
        // Before a pause command arrives events are buffered; after it they are sent at once.
        if (this.isPaused()) {
            sendEvent(event);
            if (!debugMode) return;
        }
        this.pendingEvents.add(event);
    }

    private void flushPending() {
        // Sends each buffered event through sendEvent; in debug mode only the first one.
        for (JSONObject event : pendingEvents.getAll()) {
            sendEvent(event);
            if (debugMode) break;
        }
    }

    public void logServerMessage(JSONObject logMessage) {
        try {
            String messageText = logMessage.getString(strings[8]);
            ApptimizeLog.logVerbose(logTag, strings[7] + messageText);
        } catch (JSONException e) {
            ApptimizeLog.logError(logTag, strings[6], e);
        }
    }

    private void rejectCommand(JSONObject command) {
        // Any command routed here throws, and handleCommand does not catch the exception, so it
        // reaches the caller.
        throw new UnsupportedOperationException(strings[13]);
    }

    private void refreshState() {
        this.engine.refresh();
    }

    /**
     * Custom events go out at once through sendEvent, unlike sendEventName and sendParticipation,
     * which go through queueEvent.
     */
    public void sendCustomEvent(String eventName, EventCategory category, Map<String, Object> parameters) {
        try {
            JSONObject eventData = new JSONObject();
            eventData.put(strings[2], strings[1]);
            eventData.put(strings[0], eventName);
            eventData.put(strings[3], category.getKey());
            // The parameters map becomes a nested JSON object, and the category contributes only
            // its key string.
            eventData.put(strings[4], new JSONObject(parameters));
            sendEvent(eventData);
        } catch (JSONException e) {
            ApptimizeLog.logError(logTag, strings[5]);
        }
    }

    public void sendEventName(String eventName) {
        try {
            JSONObject event = new JSONObject();
            event.put(strings[12], strings[11]);
            event.put(strings[10], eventName);
            queueEvent(event);
        } catch (JSONException e) {
            ApptimizeLog.logError(logTag, strings[9]);
        }
    }

    public void sendParticipation(long elapsedRealtime) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[56], strings[55]);
            // The time value is stored as a long under its own key, and each call also writes a
            // stack trace to the debug log.
            data.put(strings[53], elapsedRealtime);
            queueEvent(data);
            DebugLog.logStackTrace(strings[52]);
        } catch (JSONException e) {
            ApptimizeLog.logError(logTag, strings[54]);
        }
    }

    public void sendUpdates(List<TestVariant> variants, EvalContext evalContext) {
        try {
            JSONObject update = new JSONObject();
            update.put(strings[60], strings[57]);
            JSONArray points = new JSONArray();
            for (TestVariant variant : variants) {
                final Long id = variant.getId();
                // Variants without an id are skipped outside debug mode: for ids 5, null and 7 the
                // array gets two descriptors.
                if (id != null || debugMode) {
                    points.put(new VariantDescriptor(this, id, variant, evalContext));
                    if (debugMode) break;
                }
            }
            update.put(strings[59], points);
            sendEvent(update);
        } catch (JSONException e) {
            ApptimizeLog.logError(logTag, strings[58]);
        }
    }
    public void sendVariableNames() {
        try {
            JSONObject command = new JSONObject();
            command.put(strings[65], strings[66]);
            JSONArray vars = new JSONArray();
            // Only attribute names are sent, read from the engine through a new PropertyBag
            // filter; this message goes to the link directly, without the sendEvent envelope.
            Map<String, ?> allVars = this.engine.getAttributes(PropertyBag.createFilter());
            for (String name : allVars.keySet()) {
                vars.put(name);
                if (debugMode) break;
            }
            command.put(strings[68], vars);
            dispatcher.send(command);
        } catch (JSONException e) {
            ApptimizeLog.logError(logTag, strings[67]);
        }
    }

    @SuppressWarnings("unchecked")
    public void sendVariables() {
        try {
            JSONObject cvCommand = new JSONObject();
            cvCommand.put(strings[63], strings[64]);
            JSONArray customVariables = new JSONArray();
            Map<?, ?> registry = VariableRegistry.getRegistry();
            for (Object vars : registry.values()) {
                // Registry values are cast to lists of ApptimizeVar, so each value must be such a
                // list or the loop throws ClassCastException.
                for (ApptimizeVar var : (List<ApptimizeVar>) vars) {
                    String type = ApptimizeVars.getType(var);
                    Object defaultValue = ApptimizeVars.getDefaultValue(var);
                    // Each descriptor carries the variable together with the type and default
                    // value read through ApptimizeVars.
                    customVariables.put(new VariableDescriptor(this, var, type, defaultValue));
                    if (debugMode) break;
                }
                if (debugMode) break;
            }
            cvCommand.put(strings[62], customVariables);

            // The whole list goes out in one message, sent directly through the link.
            dispatcher.send(cvCommand);
        } catch (JSONException e) {
            ApptimizeLog.logError(logTag, strings[61]);
        }
    }
}
