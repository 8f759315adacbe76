/*
 * Keeps typed setting values in the event store's key-value database. Callers register a parser
 * and listener pair per setting. load reads every listener's cache key in one read transaction and
 * hands each parsed value back to its listener. save collects the listeners' current values under
 * the shared lock and writes or deletes them in one write transaction. Saves can also be deferred
 * through a scheduled worker, and disable() stops later loads and saves; only holders already
 * registered are read by load.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves and restores configured settings
 */
public class AppSettingsCache {
    private final String tag = AppSettingsCache.class.getSimpleName();

    /**
     * Supplies the storage switch, the error event store and the timer factory used below.
     */
    private TaskRunner taskRunner;

    /**
     * Registered settings in registration order; load and save both walk this list, and nothing
     * here removes entries.
     */
    private List<SettingHolder<?>> pending = new ArrayList<SettingHolder<?>>();

    /**
     * Shared parsers that callers can pass as the key to register for JSON object, JSON array and
     * long settings.
     */
    public static ValueParser<JSONObject> jsonObjectType = new JsonObjectParser();
    public static ValueParser<JSONArray>  jsonArrayType  = new JsonArrayParser();
    public static ValueParser<Long>       longType       = new LongParser();

    /**
     * Pairs a parser and listener of the same type T, so restore can pass the parsed value
     * straight into setValue without a cast.
     */
    private static class SettingHolder<T> {
        ValueParser<T>     key;
        SettingListener<T> listener;
    }

    /**
     * Set by disable(); load and save return at once when it is true.
     */
    private boolean     disabled  = false;
    /**
     * Serves both as the monitor while save reads listener values and as the state marked saved
     * after a successful write.
     */
    private final PersistedState  lock;

    private final EventStore storageProvider;

    private final ScheduledTask scheduler;

    private static final String[] strings;

    static {
        // Each entry is decoded once at class load, and the results are looked up by index in the
        // log messages.
        final String[] encoded = { "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    public AppSettingsCache(final PersistedState lock,
                            final EventStore storageProvider,
			    final TaskRunner taskRunner) {
        this.lock = lock;
        this.storageProvider = storageProvider;
	this.taskRunner = taskRunner;

        // The deferred-save worker is built once and bound to this cache through ApplyCallback;
        // scheduleSave only passes it a delay.
        this.scheduler = taskRunner.getTimerFactory().createWorker(new ApplyCallback(this));
    }

    /**
     * Adds a listener for the value corresponding to the provided key
     */
    public <T> void register(final ValueParser<T> key, final SettingListener<T> listener) {
        // Holders are appended without checking for an existing key or listener, so registering a
        // pair twice makes load and save visit it twice.
        final SettingHolder<T> holder = new SettingHolder<T>();
        holder.key = key;
        holder.listener = listener;
            pending.add(holder);
    }

    /** Loads the stored values into their listeners. */
    public void start() {
        load();
    }

    public void load() {
	int flag = BuildFlags.flag;
        if (disabled) return;

        // Keyed by cache key, so holders that share a key read and restore the same stored string.
        final Map<String, String> values = new HashMap<String, String>();

        // Disk access on this thread is permitted for the read; the previous policy is returned
        // here and put back in the outer finally, even if the read throws.
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
	    final BatchCursor store = storageProvider.getDatabase().openReader();
            try {
                for (final SettingHolder<?> holder : pending) {
                    final String json = store.getValue(holder.listener.getCacheKey());
                    values.put(holder.listener.getCacheKey(), json);
                    if (flag != 0)
                        break;
                }
                // Marked successful only after every key was read; endTransaction runs either way.
                store.markSuccessful();
            } finally {
                store.endTransaction();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        // Listeners are called only after the read transaction has been ended, so setValue runs
        // with no transaction open.
        for (final SettingHolder<?> holder : pending) {
            restore(values.get(holder.listener.getCacheKey()), holder);
            if (flag != 0)
                break;
        }
    }

    /**
     * Helper that attempts to restore the stored value.
     *
     * @param serialized The stored string json
     * @param holder The SettingHolder with the proper type and key/listener
     * @param <T> The type parsed by the key
     */
    private <T> void restore(final String serialized, final SettingHolder<T> holder) {
        try {
            // A null stored string skips parsing and sets the listener to null; a parse failure is
            // logged and setValue is never reached, so the listener keeps its value.
            final T parsed = serialized != null ? holder.key.parse(serialized) : null;
            holder.listener.setValue(parsed);
        } catch (JSONException e) {
            ApptimizeLog.logError(tag, strings[2] + holder.listener.getCacheKey(), e);
        } catch (NumberFormatException e) {
            ApptimizeLog.logError(tag, strings[1] + holder.listener.getCacheKey(), e);
        }
    }

    /**
     * Saves the registered configs to the cache. Can throw errors.
     */
    final void save() throws JSONException {
	int flag = BuildFlags.flag;
        if (disabled) return;
        // Besides disable(), the manager's storage switch makes save a no-op, and no listener is
        // read in that case.
        if (!taskRunner.getManager().isStorageEnabled()) {
            return;
        }

        // A null value means delete the key; a holder whose getValue throws gets no entry, so its
        // stored value is neither written nor removed.
        final Map<String, String> values = new HashMap<String, String>();
        // Listener values are read under the lock, but the database write below happens after it
        // is released.
        synchronized (lock) {
            for (final SettingHolder<?> holder : pending) {
                if (holder.listener.shouldRemove()) {
                    values.put(holder.listener.getCacheKey(), null);
                    if (flag == 0)
                        continue;
                }
                try {
                    final Object value = holder.listener.getValue();
                    if (value == null) {
                        values.put(holder.listener.getCacheKey(), null);
                    } else {
                        // Stored in toString form; load later hands this string to the holder's
                        // parser.
                        values.put(holder.listener.getCacheKey(), value.toString());
                    }
                } catch (JSONException e) {
		    ApptimizeLog.logError(tag, strings[0] + holder.listener.getCacheKey(), e);
		    // Besides the log entry, an error event carrying this cache, the holder and the
		    // exception is posted.
		    taskRunner.getStore().post(EventType.ERROR, new ErrorCallback(this, holder, e));
                }
                if (flag != 0)
                    break;
            }
        }

        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
	    final EventDatabaseWriter store = storageProvider.getDatabase().openWriter();
            try {
                // HashMap order, so writes and deletions do not follow registration order; if two
                // holders share a key, only the later holder's value reaches the store.
                for (final Map.Entry<String, String> entry : values.entrySet()) {
                    if (entry.getValue() != null) {
                        store.putValue(entry.getKey(), entry.getValue());
                    } else {
                        store.removeValue(entry.getKey());
                    }
                    if (flag != 0)
                        break;
                }
                store.markSuccessful();
                // Reached only when every put and remove succeeded; an exception skips both this
                // and markSuccessful, while endTransaction still runs.
                lock.markSaved();
            } finally {
                store.endTransaction();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Remove a value uncoditionally at the cache key.
     *
     * @param cacheKey
     */
    public void remove(final String cacheKey) {
        // Checks only the storage switch and not the disabled flag, so it still deletes after
        // disable(); it uses its own single-key write transaction.
        if (!taskRunner.getManager().isStorageEnabled()) {
            return;
        }

        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
	    final EventDatabaseWriter store = storageProvider.getDatabase().openWriter();
            try {
                store.removeValue(cacheKey);
                store.markSuccessful();
            } finally {
                store.endTransaction();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Schedule a save after {@code delay} milliseconds.
     *
     * @param delay in milliseconds
     */
    public void scheduleSave(final long delay) {
        // With storage off the request is dropped, not queued.
        if (taskRunner.getManager().isStorageEnabled()) {
            scheduler.schedule(delay);
        }
    }

    /**
     * Schedule the save at the default delay (currently 2000 ms)
     */
    public void scheduleDefaultSave() {
        scheduleSave(2000);
    }

    /**
     * Disables read/write operation
     */
    public void disable() {
        disabled = true;
    }

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(final String encoded) {
        // Each character is XORed with the mask entry at its index modulo 5, so the sixth
        // character reuses the first entry; the result is interned.
        final int[] mask = { 62, 53, 1, 90, 43 };
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask[i % 5]);
        }
        return new String(chars).intern();
    }
}
