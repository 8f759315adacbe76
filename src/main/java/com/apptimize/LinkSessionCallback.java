/*
 * Reacts to the link session. On connect it sends a message carrying the SDK label, session token,
 * app key, device info and config info, then a second short message, the variables and their
 * names, and starts the session lifecycle. On failure it disables the event manager, stops the
 * lifecycle and tells the event handler. Each incoming message goes to the event manager as a
 * command run on its task runner.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LinkSessionCallback implements SessionListener {
    final EventManager eventManager;
    private static final String[] strings;

    // Decodes the obfuscated message strings.
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The key depends on the character's position modulo 5, so the five keys repeat
                // along the string.
                switch (i % 5) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    LinkSessionCallback(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    @Override
    public void onConnected() {
        JSONObject msg = new JSONObject();
        try {
            msg.put(strings[10], strings[7]);
            msg.put(strings[5], GeneralUtils.getLabel());
            msg.put(strings[6], strings[1]);
            msg.put(strings[4], eventManager.sessionToken);
            msg.put(strings[3], eventManager.appKey);
            msg.put(strings[11], new DeviceInfo(this));
            msg.put(strings[9], new ConfigInfo(this));
        } catch (JSONException e) {
            ApptimizeLog.logWarning(EventManager.logTag, strings[8], e);
            return;
        }
        ApptimizeLog.logInfo(EventManager.logTag, strings[12] + msg.toString());
        eventManager.dispatcher.send(msg);

        JSONObject keepAliveMsg = new JSONObject();
        try {
            keepAliveMsg.put(strings[13], strings[0]);
        } catch (JSONException e) {
            ApptimizeLog.logWarning(EventManager.logTag, strings[2], e);
            return;
        }
        eventManager.dispatcher.send(keepAliveMsg);
        eventManager.sendVariables();
        eventManager.sendVariableNames();
        // The lifecycle starts only after the first messages and the variables have gone out
        // through the same dispatcher.
        SessionLifecycle.start(eventManager.dispatcher);
    }

    @Override
    public void onFailed() {
        ApptimizeLog.logError(EventManager.logTag, strings[14]);
        eventManager.setEnabled(false);
        SessionLifecycle.stop();
        // The event handler may be unset; then the failure is only logged.
        if (eventManager.eventHandler != null) {
            eventManager.eventHandler.handleFailure();
        }
    }

    @Override
    public void onMessage(JSONObject data) {
        eventManager.handleCommand(data, eventManager.taskRunner);
    }
}
