package com.apptimize;

import java.util.List;

class ConfigUrlFetchTask extends SdkTask {
    final ConfigManager manager;
    final List urls;
    final String etag;

    ConfigUrlFetchTask(ConfigManager manager, List urls, String etag) {
        this.manager = manager;
        this.urls = urls;
        this.etag = etag;
    }

    @Override
    public void run() {
        int flowSwitch = Apptimize.flowSwitch;
        for (String url : (List<String>) this.urls) {
            ApptimizeLog.logLocalDebug(ConfigManager.TAG, logPrefix + url);
            this.manager.fetcher.fetchConfig(url, this.etag, new ConfigResponseHandler(this));
            if (flowSwitch != 0) {
                break;
            }
        }
    }

    private static final String logPrefix;

    static {
        // Decodes the XOR-obfuscated string constant.
        char[] buffer = "".toCharArray();
        int index = 0;
        while (index < buffer.length) {
            int modifier;
            switch (index % 5) {
                case 0:
                    modifier = 48;
                    break;
                case 1:
                    modifier = 95;
                    break;
                case 2:
                    modifier = 36;
                    break;
                case 3:
                    modifier = 34;
                    break;
                default:
                    modifier = 14;
                    break;
            }
            buffer[index] = (char) (buffer[index] ^ modifier);
            index++;
        }
        logPrefix = new String(buffer).intern();
    }
}
