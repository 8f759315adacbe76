/*
 * Keeps a versioned ResultsSnapshot of variant results and reports each change through eventSender
 * as an Adler-32 checksum of the snapshot. Server states come in through applyState, and local
 * edits come through setValue, addValue and deleteEntry, each of which replaces the snapshot with
 * a higher version. updateState and restoreState call each other: when the task runner's manager
 * applies calls locally, restoreState parses the raw map and updateState installs and saves it;
 * otherwise updateState serializes the snapshot and restoreState forwards it through
 * requestSender. Public and protected members synchronize on the instance, and several also
 * require the manager's thread.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

// Holds and updates Apptimize state, including variable values
public class StateManager implements PersistedState {
    static final String TAG = StateManager.class.getSimpleName();
    // String constants, stored XOR-encoded and decoded once at class load
    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // The decoded array keeps the same indexes as the encoded one, so each STRINGS[n] used
        // below refers to the nth entry.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
    }

    /**
     * Each character is XORed with one of five keys, chosen by its position modulo 5, so the keys
     * repeat every five characters; interning makes equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private EventSender eventSender;
    private RequestSender requestSender;

    private final AppSettingsCache settingsCache;
    /**
     * Volatile and set only by shutdown; once true, applyState, deleteEntry, addValue and setValue
     * return before changing anything.
     */
    private volatile boolean disabled = false;
    private TaskRunner config;

    ResultsSnapshot state = new ResultsSnapshot();
    /**
     * Highest server version accepted so far; the initial -1 lets any non-negative first version
     * through.
     */
    long lastVersion = -1;

    public StateManager(EventStore store, TaskRunner config) {
        this.config = config;
        settingsCache = new AppSettingsCache(this, store, config);
        settingsCache.register(AppSettingsCache.jsonObjectType, new ValueHandler(this, config));
        settingsCache.register(AppSettingsCache.longType, new StateHandler(this));
        settingsCache.register(AppSettingsCache.jsonObjectType, new ConfigHandler(this, config));
        try {
            // Each registration names an event and a method signature; the chain stops at the
            // first failed lookup, which leaves eventSender unset.
            eventSender = new MethodRegistrar(this).register(STRINGS[13], StateManager.class.getDeclaredMethod("", Long.TYPE)).register(STRINGS[15], StateManager.class.getDeclaredMethod("", String.class, Double.TYPE)).register(STRINGS[14], StateManager.class.getDeclaredMethod("", String.class, Double.TYPE)).build(config.getManager());

            requestSender = new MapRegistrar(this).register(STRINGS[12], StateManager.class.getDeclaredMethod("", Map.class)).build(config.getManager());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.logError(TAG, STRINGS[16], e);
        }
        // Fallback senders built with no registrations, so eventSender and requestSender are
        // non-null after the constructor even when a lookup failed.
        if (eventSender == null) eventSender = new MethodRegistrar(this).build(config.getManager());
        if (requestSender == null) requestSender = new MapRegistrar(this).build(config.getManager());
        // The settings cache starts before the constructor returns, so its handlers may call back
        // into a partly used instance.
        start();
    }

    /**
     * Converts the snapshot to JSON, then to a map, and hashes that map; on a JSON failure it logs
     * and reports, then returns 0.
     */
    @Override
    public long checksum() {
        try {
            return CryptoUtils.adler32OfMap(JsonUtils.toMap(state.toJson()));
        } catch (JSONException e) {
            ApptimizeLog.logWarning(TAG, STRINGS[17], e);
            config.getStore().report(EventType.JSON_FAILURE, e);
            return 0;
        }
    }

    @Override
    public void start() {
        settingsCache.start();
    }

    /**
     * Must run on the manager's thread, which checkThread enforces before the save is scheduled.
     */
    @Override
    public void scheduleSave() {
        config.getManager().checkThread();
        settingsCache.scheduleDefaultSave();
    }

    @Override
    public void announceVersion() {
        config.getManager().checkThread();
        eventSender.sendVersion(checksum());
    }

    /**
     * Synchronized so no edit is halfway through when the flag flips and the cache is disabled.
     */
    public synchronized void shutdown() {
        disabled = true;
        settingsCache.disable();
    }

    protected synchronized ResultsSnapshot getState() {
        return state;
    }

    protected synchronized long getVersion() {
        return lastVersion;
    }

    /**
     * Applies a state received from the server. Local entries whose key also appears in the
     * received state are dropped; the remaining local entries are kept, and the current snapshot
     * is rebuilt from them when anything was dropped.
     */
    protected synchronized void applyState(ResultsSnapshot snapshot) {
        int flags = BuildFlags.flag;
        if (disabled) {
            return;
        }
        config.getManager().checkThread();
        if (snapshot.getVersion() < 0) { // Should never happen
            throw new IllegalStateException(STRINGS[20]);
        }

        // If we already have a newer state, ignore this older state
        if (snapshot.getVersion() < lastVersion) {
            ApptimizeLog.logInfo(TAG, STRINGS[19]);
            return;
        }

        // No need to do anything if we already have this version
        if (snapshot.getVersion() == lastVersion) {
            ApptimizeLog.logWarning(TAG, STRINGS[18]);
            return; // Current state is same as last state
        }
        // Recorded before the merge, so a later copy of this same version is ignored even if the
        // merge changes nothing.
        lastVersion = snapshot.getVersion();

        // Only the keys of the received entries are used; the received entries themselves are not
        // added to the local snapshot.
        HashSet<Object> receivedKeys = new HashSet<>();
        for (VariantResults item : snapshot.getEntries()) {
            receivedKeys.add(item.metadata.getKey());
            if (flags != 0) break;
        }
        // foundChange becomes true as soon as one local entry shares a key with the received set.
        boolean foundChange = false;
        List<VariantResults> mergedEntries = new ArrayList<>();
        for (VariantResults item : state.getEntries()) {
            // See if this entry is in the new set
            if (receivedKeys.contains(item.metadata.getKey())) {
                foundChange = true; // State has changed
                if (flags == 0) {
                    continue;
                }
            }
            // The local item is not in the server set
            mergedEntries.add(item);
            if (flags != 0) break;
        }

        if (foundChange) {
            boolean versionsDiffer = state.getVersion() != snapshot.getVersion();
            if (versionsDiffer) {
                // The new version is the local snapshot's version plus one, not the received
                // version; for example, local 4 and received 9 give 5.
                long newVersion = state.getVersion() + 1;
                state = new ResultsSnapshot(state.getEntriesById(), mergedEntries, newVersion);
            }
            // When this path runs, the snapshot is rebuilt only if the kept list differs from the
            // current entries; the version rises only if something was kept, so local 4 with
            // nothing kept stays at 4.
            if ((!versionsDiffer || flags != 0) && !mergedEntries.equals(state.getEntries())) {
                long newVersion = state.getVersion();
                if (!mergedEntries.isEmpty()) {
                    newVersion += 1;
                }
                state = new ResultsSnapshot(state.getEntriesById(), mergedEntries, newVersion);
            }
        }
        // Sent even when nothing matched, so the server always gets the checksum after a newer
        // version is accepted.
        eventSender.sendState(checksum());
    }

    protected synchronized void deleteEntry(long experimentId) {
        DebugLog.logDetail(STRINGS[10], experimentId);
        if (disabled) {
            return;
        }

        // An unknown id returns below without bumping the version or sending an event.
        VariantResults entry = state.getEntriesById().get(experimentId);
        DebugLog.logDetailWithStack(STRINGS[11], entry);
        if (entry == null) {
            return;
        }
        // The entry stays in the map and is only flagged, so the snapshot built by bumpVersion
        // still contains it.
        entry.markRemoved();

        // The version bump comes before the checksum so that the sent checksum describes the
        // changed state.
        bumpVersion();
        eventSender.sendCall(STRINGS[9], checksum(), experimentId);
    }

    /**
     * Adds the given amount to the named variable on every entry.
     */
    protected synchronized void addValue(String varName, double value) {
        int flags = BuildFlags.flag;
        if (disabled) {
            return;
        }

        // Variables are changed in place on each entry object, so the snapshot built by
        // bumpVersion shares these changed entries.
        for (VariantResults item : state.getEntriesById().values()) {
            ApptimizeLog.logVerbose(TAG, STRINGS[8] + item.metadata.getName() + STRINGS[6]);
            item.variables.add(varName, value);
            if (flags != 0) break;
        }

        // For example, version 7 becomes 8, and the call goes out with the checksum of version 8.
        bumpVersion();
        eventSender.sendCall(STRINGS[7], checksum(), varName, value);
    }

    /**
     * Sets the named variable to the given value on every entry.
     */
    protected synchronized void setValue(String varName, double value) {
        int flags = BuildFlags.flag;
        if (disabled) {
            return;
        }

        // put replaces any earlier value on every entry, unlike addValue, which adds to it.
        for (VariantResults item : state.getEntriesById().values()) {
            ApptimizeLog.logVerbose(TAG, STRINGS[5] + item.metadata.getName() + STRINGS[4]);
            item.variables.put(varName, value);
            if (flags != 0) break;
        }

        bumpVersion();
        eventSender.sendCall(STRINGS[3], checksum(), varName, value);
    }

    /**
     * Reuses the same map and list and changes only the version; it is reentrant from the
     * synchronized callers.
     */
    private synchronized void bumpVersion() {
        state = new ResultsSnapshot(state.getEntriesById(), state.getEntries(), state.getVersion() + 1);
    }

    // Update the state snapshot
    // Null snapshot component indicates the field should not change from current state
    protected synchronized void updateState(Map<Long, VariantResults> updatedEntries, List<VariantResults> updatedExclusions) {
        // Substituting the current parts keeps the map and list non-null for both paths below.
        if (updatedEntries == null) {
            updatedEntries = state.getEntriesById();
        }
        if (updatedExclusions == null) {
            updatedExclusions = state.getEntries();
        }
        // The -1 version marks a snapshot that only carries data to restoreState, which forwards
        // it because calls are not applied locally here.
        if (!this.config.getManager().appliesCallsLocally()) {
            try {
                ResultsSnapshot snapshot = new ResultsSnapshot(updatedEntries, updatedExclusions, -1);
                restoreState(JsonUtils.toMap(snapshot.toJson()));
            } catch (JSONException e) {
                ApptimizeLog.logWarning(TAG, STRINGS[0]);
                config.getStore().report(EventType.JSON_FAILURE, e);
            }
            return;
        }
        // Unlike applyState, this ignores lastVersion and only advances the local version.
        long newVersion = state.getVersion() + 1;
        state = new ResultsSnapshot(updatedEntries, updatedExclusions, newVersion);
        if (this.config.getManager().appliesCallsLocally()) {
            settingsCache.scheduleDefaultSave();
        }
    }

    private synchronized void restoreState(Map<Object, Object> rawValue) {
        // Apply the raw value locally when possible, otherwise forward it
        ResultsSnapshot expSnapshot = null;
        // On the local path, a successful parse goes straight into updateState and returns, so
        // nothing is forwarded.
        if (config.getManager().appliesCallsLocally()) {
            try {
                expSnapshot = ResultsSnapshot.fromJson(JsonUtils.toJsonObject(rawValue), this.config);
                updateState(expSnapshot.getEntriesById(), expSnapshot.getEntries());
                return;
            } catch (JSONException e) {
                ApptimizeLog.logWarning(TAG, STRINGS[2]);
                config.getStore().report(EventType.JSON_FAILURE, e);
                if (BuildFlags.flag == 0) {
                    return;
                }
            }
        }
        // Reached when calls are not applied locally, and also after a parse failure when the
        // build flag is nonzero.
        requestSender.sendRequest(STRINGS[1], rawValue);
    }

}
