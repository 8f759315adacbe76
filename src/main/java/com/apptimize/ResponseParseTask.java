package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseParseTask extends SdkTask {
    final JSONObject response;
    final HttpURLConnection httpURLConnection;
    final ConfigSyncManager manager;
    final String urlsHash;

    ResponseParseTask(ConfigSyncManager manager, JSONObject response, HttpURLConnection httpURLConnection, String urlsHash) {
        this.manager = manager;
        this.response = response;
        this.httpURLConnection = httpURLConnection;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        try {
            if (this.manager.responseFilter != null) {
                this.manager.responseFilter.applyServerConfig(this.response);
                if (this.manager.responseFilter.isKillSwitchOn()) {
                    this.manager.onSyncDone(false);
                    return;
                }
            }
            ExperimentConfig config = ExperimentConfig.fromJson(this.response, this.manager.taskRunner);
            String etag = this.httpURLConnection.getHeaderField(responseKeys[3]);
            ApptimizeLog.logForcedDebug(ConfigSyncManager.TAG, responseKeys[2]);
            this.manager.engine.processMetadata(config, this.urlsHash, etag);
            this.manager.onSyncDone(true);
        } catch (JSONException e) {
            ApptimizeLog.logError(ConfigSyncManager.TAG, responseKeys[0], e);
            this.manager.onSyncDone(false);
        } catch (ConfigException e) {
            ApptimizeLog.logError(ConfigSyncManager.TAG, responseKeys[1], e);
            this.manager.onSyncDone(false);
        }
    }

    private static final String[] responseKeys;

    static {
        // Decodes the XOR-obfuscated string constants.
        String[] raw = {"", "", "", ""};
        String[] strArr = new String[4];
        for (int parserCount = 0; parserCount < raw.length; parserCount++) {
            char[] chars = raw[parserCount].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int modifier;
                switch (index % 5) {
                    case 0:
                        modifier = 65;
                        break;
                    case 1:
                        modifier = 20;
                        break;
                    case 2:
                        modifier = 93;
                        break;
                    case 3:
                        modifier = 18;
                        break;
                    default:
                        modifier = 90;
                        break;
                }
                chars[index] = (char) (chars[index] ^ modifier);
                index++;
            }
            strArr[parserCount] = new String(chars).intern();
        }
        responseKeys = strArr;
    }
}
