/*
 * Holds scoped key/value pairs in a PropertyBag and persists them through a
 * PersistedVariableStore. The constructor registers two variables, builds a sync action and loads
 * the saved state. scheduleSave increments submitted and onSaved increments completed, and
 * awaitPending polls until the two counters match. The value accessors synchronize on this
 * instance.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionTracker implements ReplicatedObject {
    final static String logTag = SessionTracker.class.getSimpleName();

    // log messages, stored encoded
    private static final String[] strings = new String[] { decode(""), decode("") };

    private TaskRunner settings;

    /**
     * Package-visible; code that reaches the store directly skips the lock that the accessors
     * take.
     */
    PropertyBag store = new PropertyBag();

    private PersistedVariableStore variableStore;
    private Action syncTask;

    private AtomicInteger submitted = new AtomicInteger(0);
    private AtomicInteger completed = new AtomicInteger(0);

    /**
     * The store must exist before the registrations. reload runs last, once both variables and
     * syncTask are in place.
     */
    public SessionTracker(EventStore eventStore, TaskRunner settings) {
        variableStore = new PersistedVariableStore(this, eventStore, settings);
        this.settings = settings;
        variableStore.registerVariable(PersistedVariableStore.objectParser, new SessionTrackerCallback(this));
        variableStore.registerVariable(PersistedVariableStore.objectParser, new SessionTrackerListener(this));
        syncTask = new ActionBuilder(this).build(settings.getManager());
        reload();
    }

    /**
     * Uses the same cyclic XOR as DebugLog with different keys; for example, index 3 uses key 37.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public synchronized void reload() {
        variableStore.loadVariables();
    }

    @Override
    public void scheduleSave() {
        // Checks the calling thread first; the logged number is the completed count, not the
        // submitted count.
        this.settings.getManager().checkThread();
        submitted.incrementAndGet();
        this.variableStore.scheduleDefaultSave();
        ApptimizeLog.logLocalDebug(logTag, strings[0] + completed.get());
    }

    @Override
    public synchronized void onSaved() {
        this.settings.getManager().checkThread();
        // The sync runs before completed is incremented, so awaitPending cannot return before this
        // call has been made.
        syncTask.syncNow(stateChecksum());
        completed.incrementAndGet();
        ApptimizeLog.logLocalDebug(logTag, strings[1] + completed.get());
    }

    /**
     * Polls every 50 ms with no timeout. An interrupt ends the wait only if
     * StoredEvent.stopOnInterrupt was set when the method began.
     */
    public void awaitPending() {
        boolean stopOnInterrupt = StoredEvent.stopOnInterrupt;
        while (completed.get() < submitted.get()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                if (stopOnInterrupt) {
                    break;
                }
            }
        }
    }

    @Override
    public ValueSupplier<Long> stateChecksum() {
        return new SessionChecksum(this);
    }

    /**
     * Copies the caller's map before merging. Returns true whenever override cleared the scope,
     * even if the merge itself reports no change.
     */
    protected synchronized boolean putValues(AttributeKey scope, boolean override, Map<String, Object> conditionValues) {
        Map<String, Object> localValues = new HashMap<>(conditionValues);
        boolean changed = false;
        if (override) {
            clearScope(scope);
            changed = true;
        }
        return (this.store.merge(scope, localValues) || changed);
    }

    protected synchronized void clearScope(AttributeKey scope) {
        this.store.removeByScope(scope);
    }

    protected synchronized Map<String, Object> getDefaultValues() {
        return this.store.getUnqualified(AttributeKey.DEFAULT);
    }

    protected synchronized Map<String, Object> getAllValues() {
        return this.store.readonlyView();
    }

    protected synchronized Map<String, Object> getValuesFor(EntryFilter matcher) {
        return this.store.filter(matcher);
    }

    protected synchronized Map<String, Object> getValues(AttributeKey scope) {
        return this.store.getUnqualified(scope);
    }

    protected synchronized Object getValue(AttributeKey scope, String variable) {
        return this.store.getScoped(scope, variable);
    }
}
