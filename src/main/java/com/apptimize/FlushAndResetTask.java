package com.apptimize;

class FlushAndResetTask extends SdkTask {
    private static final String logMessage;
    final ConfigSyncManager manager;

    FlushAndResetTask(ConfigSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ApptimizeLog.logForcedDebug(ConfigSyncManager.TAG, logMessage);
        this.manager.engine.reapplyStoredMetadata();
        this.manager.reset();
    }

    static {
        // Decodes the XOR-obfuscated string constant.
        char[] buffer = "".toCharArray();
        int index = 0;
        while (index < buffer.length) {
            int modifier;
            switch (index % 5) {
                case 0:
                    modifier = 76;
                    break;
                case 1:
                    modifier = 78;
                    break;
                case 2:
                    modifier = 123;
                    break;
                case 3:
                    modifier = 118;
                    break;
                default:
                    modifier = 64;
                    break;
            }
            buffer[index] = (char) (buffer[index] ^ modifier);
            index++;
        }
        logMessage = new String(buffer).intern();
    }
}
