package com.apptimize;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Checks a list of metadata URLs ({@link ConfigUrlFetchTask}): each answer must parse as metadata under the
 * model's own rules; the server's clock is taken from a valid answer. Also keeps the keys the metadata needs and
 * what was loaded for them.
 */
class ConfigManager {
    static final String TAG = ConfigManager.class.getSimpleName();
    private static final String HTTP_DATE = "EEE, dd MMM yyyy HH:mm:ss zzz";

    final ApiClient fetcher;
    final ExecutorService executor;
    final TaskRunner taskRunner;
    /** What was loaded per key. */
    final Map<String, Object> configs = new ConcurrentHashMap<>();

    private final Set<String> keys = new HashSet<>();
    private int pending;
    private boolean anyValid;
    private Boolean lastResult;
    private long serverTime = -1;

    ConfigManager(ApiClient fetcher, ExecutorService executor, TaskRunner taskRunner) {
        this.fetcher = fetcher;
        this.executor = executor;
        this.taskRunner = taskRunner;
    }

    /** Fetches every URL on the executor; false while a fetch is still under way. */
    synchronized boolean fetch(List<String> urls, String etag) {
        if (pending > 0 || urls.isEmpty()) {
            return false;
        }
        pending = urls.size();
        anyValid = false;
        taskRunner.getTimerFactory().execute(executor, new ConfigUrlFetchTask(this, urls, etag));
        return true;
    }

    /** Whether a valid (or unchanged) answer came from one of the URLs; null before the first fetch ends. */
    synchronized Boolean getLastResult() {
        return lastResult;
    }

    /** The server's clock from its last valid answer, or -1. */
    synchronized long getServerTime() {
        return serverTime;
    }

    /** The keys the current metadata needs; what was loaded for other keys is dropped. */
    synchronized void registerKeys(Set<String> newKeys) {
        keys.clear();
        keys.addAll(newKeys);
        configs.keySet().retainAll(keys);
    }

    /** The keys the metadata's conditions need in this context: the URLs their URL templates give. */
    static Set<String> parseKeys(Experiment metadata, final EvalContext ctx) throws ConfigException {
        final Set<String> keys = new HashSet<>();
        metadata.accept(new FilteringVisitor(new AcceptAllVisitor() {
            private boolean add(Source node) {
                for (Condition condition : node.getConditions()) {
                    keys.addAll(condition.keysFor(ctx));
                }
                for (Condition condition : node.getActivateConditions()) {
                    keys.addAll(condition.keysFor(ctx));
                }
                return true;
            }

            @Override
            public boolean accept(ExperimentConfig node) {
                return add(node);
            }

            @Override
            public boolean accept(Bucket node) {
                return add(node);
            }

            @Override
            public boolean accept(TargetedExperiment node) {
                return add(node);
            }

            @Override
            public boolean accept(ServiceSpec node) {
                return add(node);
            }
        }));
        return keys;
    }

    static boolean isValidResponse(ConfigManager manager, JSONObject json) {
        if (json == null) {
            return false;
        }
        try {
            MetadataRoot.parse(json, manager.taskRunner);
            return true;
        } catch (Exception e) {
            ApptimizeLog.logWarning(TAG, e.toString());
            return false;
        }
    }

    static void setServerTimeHeader(ConfigManager manager, String date) {
        if (date == null) {
            return;
        }
        try {
            Date parsed = new SimpleDateFormat(HTTP_DATE, Locale.US).parse(date);
            synchronized (manager) {
                manager.serverTime = parsed.getTime();
            }
        } catch (ParseException e) {
            ApptimizeLog.logWarning(TAG, e.toString());
        }
    }

    /** One URL has answered (ok: valid or unchanged); the fetch ends with the last one. */
    static void recordAnswer(ConfigManager manager, boolean ok) {
        synchronized (manager) {
            manager.anyValid |= ok;
            if (manager.pending > 0 && --manager.pending == 0) {
                manager.lastResult = manager.anyValid;
            }
        }
    }
}
