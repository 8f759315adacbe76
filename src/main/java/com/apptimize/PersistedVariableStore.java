/*
 * Keeps registered variables in step with name-keyed rows in the event database. Callers register
 * each variable with a parser. loadVariables reads every name in one read transaction and hands
 * the text to the parser. saveVariables serializes each value with toString and writes or deletes
 * the rows in one write transaction. Register, load, save, remove and scheduling are synchronized
 * on the store, and disk access runs under a relaxed StrictMode policy that is restored in finally
 * blocks.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistedVariableStore {
    private final String tag = PersistedVariableStore.class.getSimpleName();
    /**
     * Shared parsers for JSON object, JSON array and long variables that callers pass to
     * registerVariable; the static block assigns them.
     */
    public static ValueParser<JSONObject> objectParser;
    public static ValueParser<JSONArray> arrayParser;
    public static ValueParser<Long> longParser;

    private static final String[] messages = new String[]{
            decode(""),
            decode(""),
            decode(""),
    };

    static {
        objectParser = new JsonObjectParser();
        arrayParser = new JsonArrayParser();
        longParser = new LongParser();
    }

    private final EventStore storageProvider;
    private final TaskRunner sdkContext;
    /**
     * Told through onSaved after each committed save.
     */
    private final ReplicatedObject owner;

    /**
     * Kept in registration order, which is the order load and save walk.
     */
    private List<VariableEntry<?>> registeredVariables = new ArrayList<>();
    /**
     * A worker built once around a SaveVariablesTask for this store; scheduleFlush hands delays to
     * it.
     */
    private final ScheduledTask flushScheduler;
    /**
     * Set by dispose; only loadVariables and saveVariables check it.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    public PersistedVariableStore(ReplicatedObject owner, EventStore storageProvider, TaskRunner sdkContext) {
        this.owner = owner;
        this.storageProvider = storageProvider;
        this.sdkContext = sdkContext;
        flushScheduler = sdkContext.getTimerFactory().createWorker(new SaveVariablesTask(this));
    }

    /**
     * A variable must be registered before loadVariables runs, or it is never read. The same name
     * registered twice gives two entries backed by one row.
     */
    public synchronized <T> void registerVariable(ValueParser<T> parser, StoredVariable<T> variable) {
        VariableEntry<T> entry = new VariableEntry<>(null);
        VariableEntry.setParser(entry, parser);
        VariableEntry.setVariable(entry, variable);
        registeredVariables.add(entry);
    }

    public synchronized void loadVariables() {
        boolean singlePass = RuntimeFlags.singlePass;
        if (disposed.get()) {
            return;
        }
        // Values are collected first and applied after the transaction ends, so variable setters
        // run outside the reader and the relaxed disk policy.
        Map<String, String> loadedValues = new HashMap<>();
        // Allow disk access on this thread while the stored values are read.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            BatchCursor cursor = storageProvider.getDatabase().openReader();
            try {
                for (VariableEntry var : registeredVariables) {
                    String loadedValue = cursor.getValue(VariableEntry.getVariable(var).getName());
                    loadedValues.put(VariableEntry.getVariable(var).getName(), loadedValue);
                    // With RuntimeFlags.singlePass set, only the first registered entry is read
                    // and applied.
                    if (singlePass) {
                        break;
                    }
                }
                // The transaction is marked successful only after every lookup returns;
                // endTransaction in finally closes it either way.
                cursor.markSuccessful();
            } finally {
                cursor.endTransaction();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        for (VariableEntry var : registeredVariables) {
            applyLoadedValue(loadedValues.get(VariableEntry.getVariable(var).getName()), var);
            if (singlePass) {
                break;
            }
        }
    }

    /**
     * Null stored text sets the variable to null. A JSONException or NumberFormatException from
     * the parser is logged with the name, and setValue is never reached, so the variable keeps its
     * old value.
     */
    private <T> void applyLoadedValue(String loadedValue, VariableEntry<T> var) {
        try {
            T value = loadedValue != null ? VariableEntry.getParser(var).parse(loadedValue) : null;
            VariableEntry.getVariable(var).setValue(value);
        } catch (JSONException e) {
            ApptimizeLog.logWarning(tag, messages[2] + VariableEntry.getVariable(var).getName(), e);
        } catch (NumberFormatException e) {
            ApptimizeLog.logWarning(tag, messages[1] + VariableEntry.getVariable(var).getName(), e);
        }
    }

    /**
     * Nothing is written when storage is disabled in the manager. Each name maps to its value's
     * toString, or to null when the variable is removed or its value is null, and null later
     * becomes a row deletion. For example, a Long 5 named count writes "5", and a removed old
     * deletes row old.
     */
    final synchronized void saveVariables() {
        boolean singlePass = RuntimeFlags.singlePass;
        if (disposed.get()) {
            return;
        }
        if (!sdkContext.getManager().isStorageEnabled()) {
            return;
        }

        // Keyed by name, so for duplicate names the last entry processed wins.
        Map<String, String> modifiedVariables = new HashMap<>();
        for (VariableEntry var : registeredVariables) {
            if (VariableEntry.getVariable(var).isRemoved()) {
                modifiedVariables.put(VariableEntry.getVariable(var).getName(), null);
                if (!singlePass) {
                    continue;
                }
            }
            try {
                Object rawValue = VariableEntry.getVariable(var).getValue();
                if (rawValue == null) {
                    modifiedVariables.put(VariableEntry.getVariable(var).getName(), null);
                    if (!singlePass) {
                        continue;
                    }
                }
                String value = rawValue.toString();
                modifiedVariables.put(VariableEntry.getVariable(var).getName(), value);
            } catch (JSONException e) {
                ApptimizeLog.logWarning(tag, messages[0] + VariableEntry.getVariable(var).getName(), e);

                sdkContext.getStore().report(EventType.VARIABLE_SERIALIZATION_FAILED,
                        new SerializationErrorInfo(this, var, e));
            }
            if (singlePass) {
                break;
            }
        }

        // All changes commit together: markSuccessful and owner.onSaved run only if every put and
        // remove returned, while endTransaction and the policy reset always run.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            EventDatabaseWriter listener = storageProvider.getDatabase().openWriter();
            try {
                for (Map.Entry<String, String> change : modifiedVariables.entrySet()) {
                    if (change.getValue() == null) {
                        listener.removeValue(change.getKey());
                    } else {
                        listener.putValue(change.getKey(), change.getValue());
                        if (singlePass) {
                            listener.removeValue(change.getKey());
                        }
                    }
                    if (singlePass) {
                        break;
                    }
                }
                listener.markSuccessful();
                owner.onSaved();
            } finally {
                listener.endTransaction();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Deletes one row in its own write transaction right away, not through a scheduled save; it
     * does nothing when storage is disabled.
     */
    public synchronized void removeVariable(String name) {
        if (sdkContext.getManager().isStorageEnabled()) {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {
                EventDatabaseWriter listener = storageProvider.getDatabase().openWriter();
                try {
                    listener.removeValue(name);
                    listener.markSuccessful();
                } finally {
                    listener.endTransaction();
                }
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }

        }
    }

    /**
     * Ignored when storage is disabled.
     */
    public synchronized void scheduleFlush(long delayMs) {
        if (sdkContext.getManager().isStorageEnabled()) {
            flushScheduler.schedule(delayMs);
        }
    }

    public synchronized void scheduleDefaultSave() {
        // A two-second delay.
        scheduleFlush(2000L);
    }

    /**
     * Not synchronized; the atomic flag makes the change visible to load and save on other
     * threads.
     */
    public void dispose() {
        disposed.set(true);
    }

    // Strings are stored XOR-obfuscated and decoded when the class loads.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index modulo 5, and the result is interned, so equal texts
            // decode to one shared instance.
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
