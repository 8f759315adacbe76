/*
 * When run, starts a UrlFetcher built from this task on the shared ExecutorHolder pool, tagged
 * with a log tag produced at class load. The owner, URL and callback are kept on this object,
 * which the fetcher receives.
 */
package com.apptimize;

class UrlFetchTask extends SdkTask {
    private static final String logTag = decode("");
    final FetchOwner owner;
    final String url;
    final UrlCallback callback;

    // XOR-obfuscated string, decoded at class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index mod 5; for example, index 3 uses 103 and index 8 uses 103
            // again.
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    UrlFetchTask(FetchOwner owner, String url, UrlCallback callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The fetch runs on the pool and not on the thread that runs this task.
        TaskExecutor.dispatch(ExecutorHolder.pool, new UrlFetcher(this), logTag);
    }
}
