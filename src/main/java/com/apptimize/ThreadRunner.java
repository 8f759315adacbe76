/*
 * Serializes SDK tasks through one lazily created runner. A worker thread runs queued entries, and
 * callers run tasks inline when they can take ownership. Work for the looper thread is queued and
 * waited on. The static LOCK guards owner, depth and the three queues, and its notifyAll calls
 * wake both the worker and waiting callers. Ownership is reentrant through depth. When depth
 * returns to zero, deferred async tasks go to the main thread before ownership is released. The
 * looper thread drains pending main-thread work while it waits, so waiting on a task that needs it
 * does not stall it.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class ThreadRunner
{
    private final static String[] strings = new String[4];
    static
    {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
    }

    private static final String TAG = ThreadRunner.class.getSimpleName();

    public static void setMode(boolean onOrOff)
    {
        mode = (onOrOff ? Mode.ON : Mode.OFF);
    }

    public static void dispatch(SdkTask task)
    {
        // When mode is not OFF, the task runs inline through runNow, and with Apptimize.flowFlag
        // true it is also posted to the main thread; OFF sends it only to the main thread.
        if (mode != Mode.OFF)
        {
            runNow(task);
            if (!Apptimize.flowFlag)
            {
                return;
            }
        }
        postOnMainThread(task);
    }

    public static long currentId()
    {
        return getInstance().getCurrentId();
    }

    public static void enqueue(SdkTask task)
    {
        // A timeout of 0 queues the task for the worker and returns without waiting.
        getInstance().awaitTask(task, 0);
    }

    public static void enqueue(SdkTask task, int timeout)
    {
        getInstance().awaitTask(task, timeout);
    }

    public static void runNow(SdkTask task)
    {
        getInstance().runTask(task);
    }

    public static void postOnMainThread(SdkTask task)
    {
        getInstance().dispatchOnMain(task);
    }

    public static void postAsync(SdkTask task)
    {
        getInstance().queueAsync(task);
    }

    /** Whether the calling thread holds the runner's lock. */
    public static boolean checkLock()
    {
        ThreadRunner instance = getInstance();
        long id = Thread.currentThread().getId();
        synchronized (LOCK)
        {
            // True only when the caller's id equals the recorded owner; a free runner (owner null)
            // gives false.
            return (instance.owner != null) && (instance.owner == id);
        }
    }

    private static ThreadRunner getInstance()
    {
        // startThread runs while LOCK is held, so concurrent first callers block until the new
        // worker releases the latch.
        synchronized (LOCK)
        {
            if (instance == null)
            {
                ThreadRunner newInstance = new ThreadRunner();
                instance = newInstance;
                newInstance.startThread();
            }
        }
        return instance;
    }

    private ThreadRunner()
    {
        looper = Looper.getMainLooper();
        if (looper == null)
        {
            handlerThread = new HandlerThread(strings[0]);
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
        // threadId is the looper thread's id, compared with callers' ids to decide who must drain
        // runQueue.
        threadId = looper.getThread().getId();
    }

    private long getCurrentId()
    {
        return this.currentId;
    }
    
    private Looper looper; 
    private HandlerThread handlerThread;
    
    private long threadId; 

    public static Mode mode = Mode.ON;
    
    private static final Object LOCK = new Object();
    
    private static ThreadRunner instance;
    
    /**
     * Id of the thread holding the runner, null when free; depth counts that owner's nested
     * runTask entries.
     */
    private Long owner = null;
    private int depth = 0;

    /**
     * Id under which the worker loop claims ownership; runTask lets a caller with this id run
     * without further checks.
     */
    Long currentId = null;

    /**
     * Keeps workerLoop going; the local variables named running in the methods shadow this field
     * and hold Apptimize.flowFlag instead.
     */
    boolean running = false;

    /**
     * runQueue holds work for the looper thread, asyncQueue holds tasks deferred until ownership
     * is released, and taskQueue holds entries for the worker.
     */
    private final Queue<PendingRun> runQueue = new ConcurrentLinkedQueue<PendingRun>();
    private final Queue<SdkTask> asyncQueue = new ConcurrentLinkedQueue<SdkTask>();
    private final Queue<TaskEntry> taskQueue = new ConcurrentLinkedQueue<TaskEntry>();

    private SdkTask flushRunnable = new DrainTask(this);

    private void startThread()
    {
        CountDownLatch latch = new CountDownLatch(1);

        Thread thread = new Thread(new LoopRunnable(this, latch));
        thread.setName(TAG);
        thread.setPriority(9);
        thread.start();

        try
        {
            // Blocks the caller until the latch handed to LoopRunnable is counted down; an
            // interrupt is only logged, and the method returns anyway.
            latch.await();
        }
        catch (InterruptedException e)
        {
            ApptimizeLog.logWarning(TAG, strings[1] + e);
        }
    }

    final void workerLoop()
    {
        boolean running = Apptimize.flowFlag;
        while (this.running)
        {
            try
            {
                TaskEntry entryToRun = null;
                synchronized (LOCK)
                {
                    // The worker takes the runner when it is free or already its own, and keeps it
                    // across consecutive entries; depth is reset to 1 because worker ownership
                    // never nests.
                    if ((taskQueue.isEmpty() == false) && ((owner == null) || (owner.longValue() == currentId.longValue())))
                    {
                        owner = currentId;
                        depth = 1;
                        entryToRun = taskQueue.poll();
                    }
                    else if (taskQueue.isEmpty() && (owner != null) && (owner.longValue() == currentId.longValue()))
                    {
                        // The queue has drained while the worker still owns the runner, so it
                        // releases ownership and wakes callers blocked in runTask or awaitTask. It
                        // waits here only when flowFlag is true; otherwise the next pass reaches
                        // the plain wait.
                        owner = null;
                        depth = 0;
                        LOCK.notifyAll();
                        if (running)
                        {
                            LOCK.wait();
                        }
                    }
                    else
                    {
                        // Either nothing is queued or another thread owns the runner; the
                        // notifyAll in awaitTask, or a release, wakes it.
                        LOCK.wait();
                    }
                }

                if (entryToRun != null)
                {
                    // The task runs outside LOCK so other threads can queue work meanwhile; done
                    // is set afterwards for awaitTask's polling, and then async tasks are flushed.
                    TaskExecutor.execute(TAG, entryToRun.task);
                    entryToRun.done = true;
                    drainAsyncQueue();
                }
                continue;
            }
            catch (Exception e)
            {
                // When flowFlag is false, the error is logged and the loop continues; when it is
                // true, the worker stops.
                ApptimizeLog.logError(TAG, strings[2], e);
                if (!running)
                {
                    continue;
                }
            }
            break;
        }
    }

    private void awaitTask(SdkTask task, int timeout)
    {
        boolean running = Apptimize.flowFlag;

        TaskEntry entry = new TaskEntry(this, task);
        synchronized (LOCK)
        {
            taskQueue.add(entry);
            LOCK.notifyAll();
        }

        // Only a positive timeout makes the caller wait. When flowFlag is false the loop repeats
        // until the entry is done or time runs out; when it is true it makes one pass.
        if (timeout > 0)
        {
            long id = Thread.currentThread().getId();

            long deadline = System.currentTimeMillis() + timeout;
            int msRemaining = timeout;

            // Wait up to the timeout; on the looper thread, keep pumping pending main-thread work meanwhile
            do
            {
                if ((msRemaining <= 0) || entry.done)
                {
                    return;
                }
                synchronized (LOCK)
                {
                    // Skips waiting while runQueue has items, so the looper thread can drain them
                    // at once instead of sleeping out the remaining time.
                    if ((entry.done == false) && runQueue.isEmpty())
                    {
                        try
                        {
                            LOCK.wait(msRemaining);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                }
                // Here the looper thread runs main-thread work that the running task may be
                // blocked on; without this, the two could wait on each other until the timeout.
                if (threadId == id)
                {
                    drainRunQueue();
                }
                // Example: with a timeout of 500 and 200 ms spent, the next wait gets 300 ms; a
                // result of zero or less ends the loop at the next check.
                msRemaining = (int) (deadline - System.currentTimeMillis());
            }
            while (!running);
        }
    }

    private void runTask(SdkTask task)
    {
        boolean running = Apptimize.flowFlag;

        long id = Thread.currentThread().getId();
        do
        {
            // Null is a no-op. A task that has run is set to null, so the loop, which repeats
            // while flowFlag is false, exits on its next pass.
            if (task == null)
            {
                break;
            }

            boolean ownsRunner = false;

            try
            {
                // Take ownership if this thread is the worker, nobody owns it yet, or it already owns it
                synchronized (LOCK)
                {
                    // The empty-queue condition stops a free runner from being taken ahead of
                    // entries already waiting for the worker, and reentry by the owner only raises
                    // depth.
                    if ((id == currentId) || ((owner == null) && taskQueue.isEmpty()) || ((owner != null) && (owner == id)))
                    {
                        owner = id;
                        depth += 1;
                        ownsRunner = true;
                    }
                }

                // The looper thread drains queued main-thread work before running or waiting,
                // since the current owner may be blocked on it.
                if (threadId == id)
                {
                    drainRunQueue();
                }

                if (ownsRunner)
                {
                    try
                    {
                        if (TraceLogger.current != null)
                        {
                            TraceLogger.current.traceStart(task);
                        }
                        task.run();
                        task = null;
                    }
                    finally
                    {
                        if (TraceLogger.current != null)
                        {
                            TraceLogger.current.endTrace();
                        }
                    }
                }
                else
                {
                    // A non-owner sleeps until ownership changes, but the looper thread skips the
                    // wait while runQueue has work. When flowFlag is true, the method returns
                    // after this without running the task.
                    synchronized (LOCK)
                    {
                        if ((owner != null) && (owner != id) && (threadId != id || runQueue.isEmpty()))
                        {
                            try
                            {
                                LOCK.wait();
                            }
                            catch (InterruptedException ignored)
                            {
                            }
                        }
                    }
                }
            }
            finally
            {
                if (ownsRunner)
                {
                    boolean lastItem = false;

                    try
                    {
                        synchronized (LOCK)
                        {
                            // Only the outermost exit, with depth back at 0, flushes asyncQueue
                            // and then clears owner, so tasks queued during nested calls run while
                            // this thread still owns the runner.
                            depth -= 1;
                            if (depth == 0)
                            {
                                lastItem = true;
                            }
                        }

                        if (lastItem)
                        {
                            drainAsyncQueue();
                        }
                    }
                    finally
                    {
                        // Clearing owner sits in finally, so a failing async flush still frees the
                        // runner and wakes waiters.
                        if (lastItem)
                        {
                            synchronized (LOCK)
                            {
                                owner = null;
                                LOCK.notifyAll();
                            }
                        }
                    }
                }
            }
        }
        while (!running);
    }

    
    final int drainRunQueue()
    {
        // Runs every PendingRun present, including any added during the drain, and returns how
        // many ran.
        int pumped = 0;
        PendingRun pendingRun;
        do
        {
            synchronized (LOCK)
            {
                pendingRun = null;
                if (runQueue.isEmpty() == false)
                {
                    pendingRun = runQueue.poll();
                }
            }
            if(pendingRun != null)
            {
                ++pumped;
                try
                {
                    // Runs outside LOCK so other threads can keep queuing; the finally sets done
                    // under the item's monitor even if execution throws, waking the thread blocked
                    // in dispatchOnMain.
                    TaskExecutor.execute(TAG, pendingRun.task);
                }
                finally
                {
                    synchronized (pendingRun)
                    {
                        pendingRun.done = true;
                        pendingRun.notify();
                    }
                }
            }
        }
        while(pendingRun != null);
        return pumped;
    }

    private void drainAsyncQueue()
    {
        SdkTask item;
        do
        {
            synchronized (LOCK)
            {
                item = asyncQueue.poll();
            }
            if (item != null)
            {
                // Off the main thread, dispatchOnMain blocks until the item has run, so items run
                // one at a time in queue order.
                dispatchOnMain(item);
            }
        }
        while (item != null);
    }

    private void dispatchOnMain(SdkTask task)
    {
        // On the main thread the task runs inline with tracing, and nothing is queued.
        if (AppUtils.isOnMainThread())
        {
            try
            {
                if (TraceLogger.current != null)
                {
                    TraceLogger.current.traceStart(task);
                }
                task.run();
            }
            finally
            {
                if (TraceLogger.current != null)
                {
                    TraceLogger.current.endTrace();
                }
            }
        }
        else
        {
            PendingRun item = new PendingRun(task);
            synchronized (LOCK)
            {
                // notifyAll wakes threads in awaitTask or runTask, so the looper thread, if it is
                // among them, drains runQueue; flushRunnable is also posted to the looper.
                runQueue.add(item);
                LOCK.notifyAll();
            }
            Handler handler = new Handler(looper);
            handler.post(flushRunnable);

            // done is checked and awaited under the item's monitor, which drainRunQueue also takes
            // before setting done and notifying, so a finish between the check and the wait is not
            // lost. An interrupt is logged and returns without the task necessarily having run.
            synchronized (item)
            {
                try
                {
                    if (item.done == false)
                    {
                        item.wait();
                    }
                }
                catch (InterruptedException e)
                {
                    ApptimizeLog.logInfo(TAG, strings[3], e);
                }
            }
        }
    }

    private void queueAsync(SdkTask task)
    {
        synchronized (LOCK)
        {
            // Queued tasks run later, once an owner's depth returns to 0 or the worker finishes an
            // entry.
            asyncQueue.add(task);
            LOCK.notifyAll();
        }
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded)
    {
        // Uses the same per-position XOR as StateSampler with a different five-value key; the
        // length is preserved and the result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
