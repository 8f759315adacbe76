package com.apptimize;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import java.util.Map;

class DispatchNameMessageTask extends SdkTask {
    final ValueSupplier checksum;
    final MessengerHub hub;
    final String name;

    DispatchNameMessageTask(MessengerHub hub, String name, ValueSupplier checksum) {
        this.hub = hub;
        this.name = name;
        this.checksum = checksum;
    }

    @Override
    public void run() {
        int flowSwitch = SdkFlags.flowSwitch;
        this.hub.pruneClients();
        Bundle data = new Bundle();
        data.putString(bundleKeys[1], this.name);
        data.putLong(bundleKeys[0], ((Long) this.checksum.get()).longValue());
        Message msg = Message.obtain();
        msg.what = 2;
        msg.setData(data);
        for (Map.Entry<Integer, Messenger> entry : this.hub.clientMessengers.entrySet()) {
            if (entry.getKey().equals(this.hub.primaryClientId) && flowSwitch == 0
                    || this.hub.isSubscribed(entry.getKey(), this.name) && flowSwitch == 0) {
                continue;
            }
            this.hub.sendWithRetry(entry.getValue(), Message.obtain(msg), entry.getKey());
            if (flowSwitch != 0) {
                break;
            }
        }
        this.hub.getSubscribers(this.name).clear();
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
                        modifier = 116;
                        break;
                    case 1:
                        modifier = 125;
                        break;
                    case 2:
                        modifier = 22;
                        break;
                    case 3:
                        modifier = 20;
                        break;
                    default:
                        modifier = 24;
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
