package com.apptimize;

class StartSessionTask extends SdkTask {
    final TaskOwner owner;
    private static final String[] keys;

    StartSessionTask(TaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!Apptimize.isKillSwitchOn(keys[1]) && Apptimize.isSetUp(keys[0])) {
            Apptimize.experimentEngine.getEventLog().startSession();
        }
    }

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
                        modifier = 110;
                        break;
                    case 1:
                        modifier = 40;
                        break;
                    case 2:
                        modifier = 26;
                        break;
                    case 3:
                        modifier = 50;
                        break;
                    default:
                        modifier = 3;
                        break;
                }
                chars[index] = (char) (chars[index] ^ modifier);
                index++;
            }
            strArr[parserCount] = new String(chars).intern();
        }
        keys = strArr;
    }
}
