/*
 * Holds the experiment ResultsSnapshot and the version last applied from outside, persisted
 * through a PersistedVariableStore with two registered handlers. The constructor builds a sync
 * Action and a push Action from reflected methods and then loads the persisted values.
 * removeEntry, incrementValue and setValue change the state under the object lock. Each of them
 * replaces the snapshot with one whose version is one higher, then passes the call and the state
 * checksum to syncTask. applyStateObject merges an incoming snapshot by comparing versions. update
 * either replaces the state locally and schedules a save, or serializes it and hands it to the
 * push path. dispose sets stopped, which makes the mutators return early.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ExperimentStore implements ReplicatedObject {
    // Current experiment state
    ResultsSnapshot state = new ResultsSnapshot();
    /**
     * A value of -1 means nothing has been applied yet, so the first snapshot with a non-negative
     * version passes the checks in applyStateObject.
     */
    long version = -1;

    private final PersistedVariableStore variableStore;
    private Action syncTask;
    private Action pushTask;
    TaskRunner taskRunner;
    final static String TAG = ExperimentStore.class.getSimpleName();
    private volatile boolean stopped = false;

    private static final String[] messages = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""});

    // Each character is XOR-ed with a five-value key by position
    private static String[] decode(String[] encoded) {
        int[] key = {82, 18, 59, 66, 31};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    public ExperimentStore(EventStore eventRepo,
                           TaskRunner settings) {
        this.taskRunner = settings;

        // The variable store is given this instance and the same TaskRunner; the two handlers
        // registered below decide how the version and the state are read and written.
        variableStore = new PersistedVariableStore(this, eventRepo, settings);

        variableStore.registerVariable(
                PersistedVariableStore.longParser,
                new VersionVariableHandler(this));

        variableStore.registerVariable(
                PersistedVariableStore.objectParser,
                new StateVariableHandler(this, settings));


        // The senders are built even when a method lookup fails, so that the store still works locally
        ActionBuilder syncBuilder = new ActionBuilder(this);
        ActionBuilder pushBuilder = new ActionBuilder(this).setName(TAG + messages[8]);
        // If any getDeclaredMethod call throws, the rest of this chain is skipped, including every
        // push method, and both builders keep only what was added before the failure.
        try {
            syncBuilder
                    .putMethod(
                            messages[10],
                            ExperimentStore.class.getDeclaredMethod(
                                    "",
                                    new Class[]{long.class}
                            ))
                    .putMethod(
                            messages[7],
                            ExperimentStore.class.getDeclaredMethod(
                                    "",
                                    new Class[]{String.class, double.class}
                            ))
                    .putMethod(
                            messages[9],
                            ExperimentStore.class.getDeclaredMethod(
                                    "",
                                    new Class[]{String.class, double.class}
                            ));
            pushBuilder
                    .putMethod(messages[8],
                            ExperimentStore.class.getDeclaredMethod(
                                    "",
                                    new Class[]{Map.class}

                            ));
        } catch (NoSuchMethodException e) {
            ApptimizeLog.logForcedError(TAG, messages[11], e);
        }
        // settings and taskRunner are the same object here, so both Actions are built on the same
        // manager.
        syncTask = syncBuilder.build(settings.getManager());
        pushTask = pushBuilder.build(this.taskRunner.getManager());

        // Runs last, so the fields and both Actions exist before persisted values are loaded.
        reload();
    }

    @Override
    public ValueSupplier<Long> stateChecksum() {
        // A new StateChecksum over this store is created on every call and passed along with each
        // sync or push.
        return new StateChecksum(

                this





        );
    }

    @Override
    public void reload() {
        variableStore.loadVariables();
    }

    @Override
    public void scheduleSave() {
        // The thread check runs before the save is scheduled, as it does in onSaved before the
        // sync.
        taskRunner.getManager().checkThread();

        variableStore.scheduleDefaultSave();
    }

    @Override
    public void onSaved() {
        taskRunner.getManager().checkThread();

        // After a save the sync happens at once, while applyStateObject only schedules one.
        syncTask.syncNow(stateChecksum());
    }

    /**
     * Holding the lock means dispose cannot run in the middle of a mutator; every mutator that
     * runs afterwards sees stopped and returns.
     */
    public synchronized void dispose() {
        stopped = true;
        variableStore.dispose();
    }

    protected synchronized ResultsSnapshot getState() {
        return state;
    }

    protected synchronized long getVersion() {
        return version;
    }

    protected synchronized void applyState() {
        // Passes the current snapshot, so the merge depends on how its version compares with the
        // version field; if the two are equal, only a warning is logged.
        applyStateObject(getState());
    }

    protected synchronized void applyStateObject(ResultsSnapshot experimentState) {
        // The fallback flag is read once, so one call behaves the same all the way through even if
        // the flag changes.
        boolean fallback = StoredEvent.fallbackMode;
        try {
            // Each catch here rethrows the same exception unchanged, so these checks behave as if
            // they were unguarded.
            if (stopped) return;
        } catch (IllegalStateException e) {
            throw e;
        }
        try {
            taskRunner.getManager().checkThread();
        } catch (IllegalStateException e) {
            throw e;
        }
        try {
            // An incoming snapshot with a negative version throws instead of being applied.
            if (experimentState.getVersion() < 0) {
                throw new IllegalStateException(messages[2]);
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        try {
            // With version 5, an incoming version 4 logs an error and is ignored, 5 logs a warning
            // and is ignored, and 6 proceeds and sets version to 6.
            if (experimentState.getVersion() < version) {
                ApptimizeLog.logForcedError(TAG, messages[1]);
                return;
            }
        } catch (IllegalStateException e) {
            throw e;
        }
        try {
            if (experimentState.getVersion() == version) {
                ApptimizeLog.logWarning(TAG, messages[0]);
                return;
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        // The version field advances before the merge, even when the merge below leaves the state
        // unchanged.
        version = experimentState.getVersion();

        // Only the ids of the incoming items are used; the incoming items themselves are not
        // copied into the state.
        Set<Long> experimentIds = new HashSet<>();

        for (VariantResults exp : experimentState.getItems()) {
            experimentIds.add(exp.metadata.getId());
            if (fallback) break;
        }

        // Keep the current items whose ids are not in the applied state
        boolean foundEntryInList = false;
        List<VariantResults> newItems = new ArrayList<>();

        // Keeps the current items whose id is not in the incoming set. For current ids {1,2,3} and
        // incoming {2}, newItems is [1,3] and foundEntryInList is true.
        for (VariantResults exp : state.getItems()) {
            if (experimentIds.contains(exp.metadata.getId())) {
                foundEntryInList = true;
                if (fallback) {
                    newItems.add(exp);
                }
            } else {
                newItems.add(exp);
            }
            if (fallback) break;
        }

        // When the versions match, the snapshot is replaced only if the kept list differs, and the
        // version rises by one unless the list is empty. When the versions differ, the version
        // always rises by one. If no id matched, the state is left as it is.
        if (foundEntryInList && experimentState.getVersion() == state.getVersion()) {
            if (!newItems.equals(state.getItems())) {
                state = new ResultsSnapshot(
                        state.getEntriesById(),
                        newItems,
                        state.getVersion() + (newItems.isEmpty() ? 0 : 1));
            }
        } else if (foundEntryInList) {

            // If at least one experiment found
            // and version is different, increase the version.

            state = new ResultsSnapshot(
                    state.getEntriesById(),
                    newItems,
                    state.getVersion() + 1);
            if (fallback && !newItems.equals(state.getItems())) {
                state = new ResultsSnapshot(
                        state.getEntriesById(),
                        newItems,
                        state.getVersion() + (newItems.isEmpty() ? 0 : 1));
            }
        }

        // A sync is scheduled whenever the version field moved forward, whether or not the state
        // changed.
        syncTask.scheduleSync(stateChecksum());
    }

    /**
     * Applies a removal to the entry with the given id and bumps the state version.
     */
    protected synchronized void removeEntry(long experimentId) {
        // The removal is logged with a stack trace before the stopped check, so calls made after
        // dispose are logged too.
        DebugLog.logDetailWithStack(messages[3], experimentId);

        try {
            if (stopped) return;
        } catch (IllegalStateException e) {
            throw e;
        }
        VariantResults exp = state.getEntriesById().get(experimentId);
        DebugLog.logDetail(messages[4], exp);

        try {
            // An unknown id returns before any version bump or sync.
            if (exp == null) return;
        } catch (IllegalStateException e) {
            throw e;
        }
        // The entry is changed in place; bumpVersion reuses the same map and list, so the new
        // snapshot holds the marked entry.
        exp.markRemoved();

        bumpVersion();

        syncTask.call(
                messages[5],
                stateChecksum(),
                new Object[]{experimentId}
        );
    }

    protected synchronized void incrementValue(String variableName, double value) {
        boolean fallback = StoredEvent.fallbackMode;
        try {
            if (stopped) {
                return;
            }
        } catch (IllegalStateException e) {
            throw e;
        }
        // Adds the value to the named variable on each entry, or only the first entry in fallback
        // mode. The version rises by exactly one however many entries there are, including none.
        for (VariantResults exp : state.getEntriesById().values()) {
            ApptimizeLog.logForcedVerbose(TAG, messages[19]
                    + exp.metadata.getName() + messages[18]);
            exp.variables.add(variableName, value);
            if (fallback) {
                break;
            }
        }

        bumpVersion();

        syncTask.call(
                messages[17],
                stateChecksum(),
                new Object[]{variableName, value}
        );
    }

    protected synchronized void setValue(String variableName, double value) {
        boolean fallback = StoredEvent.fallbackMode;
        try {
            if (stopped) {
                return;
            }
        } catch (IllegalStateException e) {
            throw e;
        }
        // Unlike incrementValue, this overwrites the variable with the value instead of adding to
        // it.
        for (VariantResults exp : state.getEntriesById().values()) {
            ApptimizeLog.logForcedVerbose(TAG, messages[15]
                    + exp.metadata.getName() + messages[14]);
            exp.variables.put(variableName, value);
            if (fallback) {
                break;
            }
        }

        bumpVersion();

        syncTask.call(
                messages[16],
                stateChecksum(),
                new Object[]{variableName, value}
        );
    }

    /**
     * Passes the same map and list references with the version one higher; for example, version 7
     * becomes 8.
     */
    private synchronized void bumpVersion() {
        state = new ResultsSnapshot(
                state.getEntriesById(),
                state.getItems(),
                state.getVersion() + 1);
    }

    protected synchronized void update(Map<Long, VariantResults> experimentEntriesById, List<VariantResults> experiments) {
        // A null argument means keep the current part of the state, so update(null, list) replaces
        // only the item list.
        if (experimentEntriesById == null) {
            experimentEntriesById = state.getEntriesById();
        }
        if (experiments == null) {
            experiments = state.getItems();
        }

        // On the local path, the supplied parts become the state at the current version plus one,
        // and a save is scheduled.
        if (taskRunner.getManager().appliesCallsLocally()) {
            long originalVersion = state.getVersion();
            long newVersion = originalVersion + 1;
            state = new ResultsSnapshot(experimentEntriesById, experiments, newVersion);
            if (taskRunner.getManager().appliesCallsLocally()) {
                variableStore.scheduleDefaultSave();
            }
        } else {
            try {
                // The snapshot is serialized with version -1 and turned into a map. From this
                // branch, applyServerState normally also sees that calls are not applied locally
                // and hands the map to pushTask.
                applyServerState(JsonUtils.toMap(new ResultsSnapshot(experimentEntriesById, experiments, -1).toJson()));
            } catch (JSONException e) {
                ApptimizeLog.logWarning(TAG, messages[6]);
                taskRunner.getStore().report(EventType.JSON_FAILURE, e);
            }
        }
    }

    // Parses and applies the map here, or hands it to pushTask when not on the worker thread
    private synchronized void applyServerState(Map<Object, Object> stateMap) {
        if (!taskRunner.getManager().appliesCallsLocally()) {
            // callNow passes the raw map and the current checksum; the state is not changed here.
            pushTask.callNow(messages[12], stateChecksum(), new Object[]{stateMap});
            return;
        }

        try {
            // On the local path the parsed parts go back through update, which takes its local
            // branch. The resulting version is the current one plus one, whatever version the map
            // carried.
            ResultsSnapshot experimentStateFromServer = ResultsSnapshot.fromJson(JsonUtils.toJsonObject(stateMap), taskRunner);
            update(
                    experimentStateFromServer.getEntriesById(),
                    experimentStateFromServer.getItems()
            );
        } catch (JSONException e) {
            ApptimizeLog.logWarning(TAG, messages[13]);
            taskRunner.getStore().report(EventType.JSON_FAILURE, e);
            // In fallback mode a map that fails to parse is still pushed, after the failure is
            // reported.
            if (StoredEvent.fallbackMode) {
                pushTask.callNow(messages[12], stateChecksum(), new Object[]{stateMap});
            }
        }
    }
}
