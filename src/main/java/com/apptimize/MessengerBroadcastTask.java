package com.apptimize;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import java.util.Map;

class MessengerBroadcastTask extends SdkTask {
    final MessengerHub hub;
    final boolean includeMainProcess;
    final Message msg;

    MessengerBroadcastTask(MessengerHub hub, boolean includeMainProcess, Message msg) {
        this.hub = hub;
        this.includeMainProcess = includeMainProcess;
        this.msg = msg;
    }

    @Override
    public void run() {
        int flowSwitch = SdkFlags.flowSwitch;
        this.hub.pruneClients();
        for (Map.Entry<Integer, Messenger> entry : this.hub.clientMessengers.entrySet()) {
            if (this.includeMainProcess || entry.getKey().intValue() != this.hub.primaryClientId || flowSwitch != 0) {
                Message newMsg = Message.obtain(this.msg);
                newMsg.what = 3;
                this.hub.sendWithRetry(entry.getValue(), newMsg, entry.getKey());
                if (flowSwitch != 0) {
                    break;
                }
            }
        }
        Bundle data = this.msg.getData();
        String keySuffix = data.getString(bundleKeys[0]);
        String key = new StringBuilder(new StringBuilder(String.valueOf(data.getString(bundleKeys[1]))).append("").toString()).append(keySuffix).toString();
        if (this.includeMainProcess) {
            this.hub.initialData.put(key, data);
            if (flowSwitch == 0) {
                return;
            }
        }
        this.hub.pendingUpdates.put(key, data);
    }

    private static final String[] bundleKeys;

    static {
        // Decodes the XOR-obfuscated string constants.
        String[] raw = {"", ""};
        String[] strArr = new String[2];
        for (int parserCount = 0; parserCount < raw.length; parserCount++) {
            char[] chars = raw[parserCount].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int modifier;
                switch (index % 5) {
                    case 0:
                        modifier = 112;
                        break;
                    case 1:
                        modifier = 82;
                        break;
                    case 2:
                        modifier = 80;
                        break;
                    case 3:
                        modifier = 101;
                        break;
                    default:
                        modifier = 18;
                        break;
                }
                chars[index] = (char) (chars[index] ^ modifier);
                index++;
            }
            strArr[parserCount] = new String(chars).intern();
        }
        bundleKeys = strArr;
    }
}
