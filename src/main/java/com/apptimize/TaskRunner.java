package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class TaskRunner {
    private ContextState store;
    private TimerFactory timerFactory;
    private ApptimizeManager manager;
    private DirectExecutor pool;
    private ThreadLocal<Boolean> busy = new BooleanThreadLocal(this);
    private List<SdkTask> tasks = new ArrayList<>();

    public static int depth = 0;

    private static final String errorMessage;

    // Decodes the obfuscated message string.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 74;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        errorMessage = new String(chars).intern();
    }

    public TaskRunner(ContextState store, TimerFactory timerFactory, ApptimizeManager manager) {
        this(store, timerFactory, manager, null);
    }

    public TaskRunner(ContextState store, TimerFactory timerFactory, ApptimizeManager manager, DirectExecutor pool) {
        int current = depth;
        this.store = store;
        this.timerFactory = timerFactory;
        this.manager = manager;
        this.pool = pool != null ? pool : new DirectExecutor();
        if (SdkTask.flowEnabled) {
            current++;
            depth = current;
        }
    }

    public ContextState getStore() {
        return store;
    }

    public TimerFactory getTimerFactory() {
        return timerFactory;
    }

    public ApptimizeManager getManager() {
        return manager;
    }

    public DirectExecutor getPool() {
        return pool;
    }

    public void enter() {
        if (busy.get()) {
            throw new IllegalStateException(errorMessage);
        } else {
            busy.set(true);
        }
    }

    public void runTasks() {
        int current = depth;
        busy.set(false);
        for (SdkTask task : tasks) {
            task.run();
            if (current != 0) {
                break;
            }
        }
    }

    public boolean isBusy() {
        return busy.get();
    }

    /** Where log lines go beyond the device: this build has no remote log destination, so they stay local. */
    public LogSink getLogConfig() {
        return null;
    }

    /** How setup waits for the first metadata (MetaDataWaitTask): see {@link #isBlocking()}. */
    public TaskRunner getStartup() {
        return this;
    }

    /** Whether setup may block the calling thread for the first metadata: not while it runs this context's tasks. */
    public boolean isBlocking() {
        return !isBusy();
    }

    public void addTask(SdkTask task) {
        tasks.add(task);
    }

    /** Makes sure this context's parts exist before work is posted to it (a context may be built without them). */
    public synchronized void ensureInitialized() {
        if (store == null) {
            store = new ContextState();
        }
        if (timerFactory == null) {
            timerFactory = new TimerFactory();
        }
        if (manager == null) {
            manager = new ApptimizeManager(store);
        }
    }
}
