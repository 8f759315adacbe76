/*
 * Writes a per-thread, nested trace of SDK events and reflected method calls to a file in the
 * app's files directory. The trace methods push an entry onto the calling thread's state through
 * recordEvent and pushEntry, and a matching endTrace pops it and writes one line with its start
 * offset and elapsed time. Entries nested at or beyond maxDepth are written immediately with a
 * duration of -1 instead. All writes share one OutputStreamWriter, guarded by its own monitor, and
 * a flush is posted to the main looper five seconds after the first unflushed write. Any exception
 * on a tracing path sets a static flag that turns all later tracing into no-ops.
 */
package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TraceLogger
{
    static final String logTag = TraceLogger.class.getSimpleName();

    /**
     * Set only by logError, and checked first by every public trace method. Nothing shown resets
     * it, so it lasts for the life of the process.
     */
    private static boolean failed = false;

    private static TraceLogger instance = null;

    public static int counter = 0;
    /**
     * Static handle used by logMessage. It is assigned only when getInstance first creates the
     * instance, so logMessage does nothing before then.
     */
    public static TraceLogger current = null;

    /**
     * Posts flush tasks to the main looper whatever thread is tracing; startTime is the base from
     * which all microsecond offsets in the file are measured.
     */
    private Handler handler;
    private long startTime;
    OutputStreamWriter writer;
    /**
     * Keeps a second flush task from being posted while one is already pending.
     */
    boolean flushScheduled;

    /**
     * Number of buffered entry slots per thread: depths 0 to maxDepth-1 are timed and written on
     * endTrace, while deeper entries are written at push time.
     */
    static int maxDepth = 4;
    static int limit = 50;
    private ThreadStateMap threadStates;
    /**
     * Maps each Method to 1 if it is traced or 0 if its name is excluded, so the name comparisons
     * run once per method.
     */
    private Map<Method, Long> filterCache;
    private Map<Method, String> methodNames;

    /**
     * The context is used only on the first call, to locate the log directory; later calls ignore
     * it.
     */
    public static TraceLogger getInstance(Context context)
    {
        if (instance == null) {
            instance = new TraceLogger(context);
            current = instance;
        }
        return instance;
    }

    private TraceLogger(final Context context)
    {
        // These collections are null when tracing is disabled, so every path that touches them has
        // to check BuildFlags.enabled first.
        threadStates = BuildFlags.enabled ? new ThreadStateMap(this) : null;
        methodNames = BuildFlags.enabled ? new HashMap<Method, String>() : null;
        filterCache = BuildFlags.enabled ? new HashMap<Method, Long>() : null;

        writer = null;
        flushScheduled = false;
        handler = new Handler(Looper.getMainLooper());
        startTime = System.nanoTime();

        if (BuildFlags.enabled) {
            try {
                ApptimizeLog.logInfo(logTag, strings[5] + context.getFilesDir().getAbsolutePath());
                File logFile = new File(context.getFilesDir().getAbsolutePath(), strings[4]);
                // Deleting first means each new instance starts an empty file, even though the
                // stream is then opened in append mode.
                logFile.delete();
                writer = new OutputStreamWriter(new FileOutputStream(logFile, true), strings[2]);
                System.out.println(strings[1] + writer + strings[0] + logFile);
            } catch (Exception e) {
                // On failure the writer stays null, so writeLine and writeRecord drop their output
                // while the trace methods keep running.
                ApptimizeLog.logInfo(logTag, strings[3], e);
            }
        }
    }

    public void traceDeliver(Traceable object) {

        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }
            // A failure in describe or recordEvent goes to logError, which disables tracing
            // everywhere.
            recordEvent(TraceEvent.DELIVER, describe(object));
        } catch (Exception e) {
            logError(e);
        }
    }

    public void traceStart(Object object) {

        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }
            recordEvent(TraceEvent.START, describe(object));
        } catch (Exception e) {
            logError(e);
        }
    }

    public void traceException(Object object) {

        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }
            recordEvent(TraceEvent.EXCEPTION, describe(object));
        } catch (Exception e) {
            logError(e);
        }
    }

    public void traceFinish(Object object) {

        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }
            recordEvent(TraceEvent.FINISH, describe(object));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * A null or excluded method pushes nothing, so a following endTrace on this thread pops
     * whatever entry was pushed before it.
     */
    public void traceMethod(Method method, int stackStartIndex) {

        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }

            if (method != null) {
                if (!shouldTrace(method)) {
                    return;
                }

                recordEvent(TraceEvent.CALL, methodName(method));
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    private ThreadState currentState() {

        final Long threadId = Thread.currentThread().getId();
        // The map itself is the lock, so two threads cannot both create a state for the same id.
        synchronized (threadStates) {
            ThreadState threadState = threadStates.get(threadId);
            if (threadState == null) {
                threadState = new ThreadState(this, threadId, Thread.currentThread().getName());
                threadStates.put(threadId, threadState);
            }
            return threadState;
        }
    }

    public static void logMessage(final String message)
    {
        if (current != null) {
            // The writer is null whenever tracing is disabled, so writeLine's early return also
            // keeps currentState away from the null thread map.
            current.writeLine(message);
        }
    }

    private void writeLine(final String text) {

        if (writer == null) {
            return;
        }

        final ThreadState threadState = currentState();

        synchronized (writer) {
            try {
                // Writes the thread name, id and current depth, then microseconds since
                // construction; for example, 2,500,000 ns after start gives 2500.
                writer.write(threadState.threadName + "" + threadState.threadId + "" +
                        threadState.depth +
                        " " + (System.nanoTime() - startTime) / 1000L + strings[6] + text + "\n");
                scheduleFlush();
            } catch (Exception ex) {
                ApptimizeLog.logError(logTag, strings[7], ex);
            }
        }
    }

    private void recordEvent(final TraceEvent payload, final String name) {

        final ThreadState threadState = currentState();
        // While suppression is active, nested events only raise the count, so the matching
        // endTrace calls unwind it without writing anything.
        if (threadState.suppressCount > 0) {
            ++threadState.suppressCount;
            return;
        }

        pushEntry(threadState, payload, name, System.nanoTime());
    }

    public void endTrace() {

        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }

            final ThreadState threadState = currentState();
            // Suppression is checked before depth, so a suppressed pop never consumes a real
            // entry.
            if (threadState.suppressCount > 0) {
                --threadState.suppressCount;
                return;
            }

            // An unmatched endTrace at depth zero is ignored rather than indexing below the array.
            if (threadState.depth <= 0) {
                return;
            }

            --threadState.depth;

            // Entries beyond maxDepth were written out when they were pushed.
            if (threadState.depth >= maxDepth) {
                return;
            }

            // For example, an entry pushed at 1,000,000 ns and ended at 4,000,000 ns gives a
            // fullTime of 3,000,000, which is written as 3000 microseconds.
            final long startTime = threadState.entries[threadState.depth].timestamp;
            final long fullTime = System.nanoTime() - threadState.entries[threadState.depth].timestamp;
            writeRecord(threadState.threadName, threadState.threadId, threadState.entries[threadState.depth].payload,
                    threadState.entries[threadState.depth].name, threadState.depth, startTime, fullTime);
        } catch (Exception e) {
            logError(e);
        }
    }

    private void pushEntry(final ThreadState threadState, final TraceEvent payload, final String name, final long startTime) {

        // TraceRecord slots are reused per depth, so a slot is allocated only the first time a
        // depth is reached.
        if (threadState.depth < maxDepth) {
            if (threadState.entries[threadState.depth] == null) {
                threadState.entries[threadState.depth] = new TraceRecord(this);
            }
            threadState.entries[threadState.depth].payload = payload;
            threadState.entries[threadState.depth].name = name;
            threadState.entries[threadState.depth].timestamp = startTime;
        } else {
            // With maxDepth 4, a push at depth 4 lands here; its -1 duration prints as 0, because
            // -1/1000 truncates to 0.
            writeRecord(threadState.threadName, threadState.threadId, payload, name, threadState.depth, System.nanoTime(), -1L);
        }
        // Depth rises in both branches so that endTrace's decrement always pairs with this push.
        ++threadState.depth;
    }

    private String methodName(final Method method) {

        // Caches Method.toString, which builds a new string on each call.
        synchronized (methodNames) {
            String name = methodNames.get(method);
            if (name == null) {
                name = method.toString();
                methodNames.put(method, name);
            }
            return name;
        }
    }

    private String describe(final Object object) {

        String result = strings[8];
        try {
            // The order of checks decides which label wins when an object has more than one of
            // these types. A null object skips every branch and throws in getClass, so the default
            // is kept.
            if (object instanceof SdkTask) {
                result = ((SdkTask) object).getDescription();
            } else if (object instanceof NamedResult) {
                result = ((NamedResult) object).getLabel();
            } else if (object instanceof Traceable) {
                result = ((Traceable) object).getTraceName();
            } else {
                // Looks up a public no-argument method by name and uses its signature text as the
                // label; the method is never invoked.
                result = object.getClass().getMethod(strings[9]).toString();
            }
        } catch (Exception e) {
            // keep the default description
        }

        return result;
    }

    private boolean shouldTrace(final Method method)
    {
        synchronized (filterCache) {

            Long result = filterCache.get(method);
            if (result == null) {
                final String name = method.getName();
                // Excluded names cache as 0 and every other name as 1.
                result = GeneralUtils.nullSafeEquals(excludedNameOne, name) || GeneralUtils.nullSafeEquals(excludedNameTwo, name) || GeneralUtils.nullSafeEquals(excludedNameThree, name) || GeneralUtils.nullSafeEquals(excludedNameFour, name) ? 0L : 1L;
                filterCache.put(method, result);
            }

            return result.longValue() == 1L;
        }
    }

    /**
     * The first excluded name comes from DeviceCompat.apiKey; the other three are decoded at class
     * initialization.
     */
    private static String excludedNameOne = DeviceCompat.apiKey;
    private static String excludedNameTwo = decode("");
    private static String excludedNameThree = decode("");
    private static String excludedNameFour = decode("");
    /**
     * These labels are chosen per event type in writeRecord.
     */
    private static String callLabel = decode("");
    private static String finishLabel = decode("");
    private static String exceptionLabel = decode("");
    private static String startLabel = decode("");
    private static String deliverLabel = decode("");

    private void writeRecord(final String label, final long id, final TraceEvent payload, final String name, final int depth, final long startTime, final long fullTime) {

        if (writer == null) {
            return;
        }

        synchronized (writer) {
            try {
                // Any payload not listed here falls back to a generic label.
                final String event =
                        payload == TraceEvent.CALL ? callLabel :
                        payload == TraceEvent.FINISH ? finishLabel :
                        payload == TraceEvent.EXCEPTION ? exceptionLabel :
                        payload == TraceEvent.START ? startLabel :
                        payload == TraceEvent.DELIVER ? deliverLabel :
                                strings[12];
                // Writes the thread label, id and depth, the start offset, the duration in
                // microseconds, the event label and the name.
                writer.write(label + "" + id + "" +
                    depth +
                    " " + (startTime - this.startTime) / 1000L + strings[11] + fullTime / 1000L +
                    strings[10] + event + " " +
                    name + "\n");
                scheduleFlush();
            } catch (Exception e) {
                ApptimizeLog.logError(logTag, strings[13], e);
            }
        }
    }

    private void scheduleFlush() {

        if (!flushScheduled) {
            // Runs while the writer lock is held, so only the first write after a flush posts a
            // task, and that task runs 5000 ms later on the main thread.
            handler.postDelayed(new TraceFlushTask(this), 5000L);
            flushScheduled = true;
        }
    }

    // Any failure disables tracing for the rest of the process.
    private void logError(final Exception e) {

        // The flag is set before anything else, so later trace calls return early even if
        // reporting this error itself throws.
        failed = true;

        try {
            if (writer != null) {
                synchronized (writer) {
                    try {
                        writer.write(strings[19] + e.getMessage() + " " + ApptimizeLog.getStackTraceString(e) + "\n");
                        // Flushes at once instead of waiting for the scheduled task, since no
                        // further trace output will follow.
                        writer.flush();
                    } catch (Exception ex) {
                        ApptimizeLog.logError(logTag, strings[18], ex);
                    }
                }
            }

            ApptimizeLog.logError(logTag, strings[17], e);
        } catch (Exception notTrivially) {
            // ignored
        }
    }

    /**
     * Null when tracing is disabled, which makes callerLocation return an empty string.
     */
    private static final ConcurrentHashMap<Class<?>, String> classLabels = BuildFlags.enabled ? new ConcurrentHashMap<Class<?>, String>() : null;

    // Builds a caller description from the stack and caches it per class.
    public static String callerLocation(final Object object) {

        if (classLabels == null) {
            return "";
        }
        // The label is cached per class, so every instance of a class shares the label computed
        // for the first one.
        String classLabel = classLabels.get(object.getClass());
        if (classLabel == null) {
            try {
                String label = strings[16];
                final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                for (int i = 0; i < trace.length; ++i) {
                    // Finds the first stack frame whose file matches a fixed marker; the caller is
                    // taken from two frames below it.
                    if (!strings[14].equals(trace[i].getFileName())) {
                        continue;
                    }
                    // Prevents an index past the end of the stack when the marker frame is near
                    // the bottom.
                    if (i + 2 >= trace.length) {
                        break;
                    }
                    label = trace[i + 2].getFileName() + "" + trace[i + 2].getLineNumber();
                    final String file = trace[i + 2].getFileName();
                    // Looks further down for the first frame in the caller's file whose class name
                    // is not numbered, and prefixes that frame's class and method.
                    for (int j = i + 3; j < trace.length; ++j) {
                        if (!GeneralUtils.nullSafeEquals(file, trace[j].getFileName())) {
                            continue;
                        }
                        String className = trace[j].getClassName();
                        if (className == null || isNumbered(className)) {
                            continue;
                        }
                        final int lastPeriod = className.lastIndexOf("");
                        if (lastPeriod != -1) {
                            className = className.substring(lastPeriod + 1);
                        }
                        label = "" + className + "" + trace[j].getMethodName() + "" + label;
                        break;
                    }
                    // Only the first marker frame is used; if none matches, the default label from
                    // strings[16] is kept and cached.
                    break;
                }
                classLabel = label;
                classLabels.put(object.getClass(), classLabel);
            } catch (Exception notTrivially) {
                // A failure returns a fallback label without caching it, so the next call tries
                // again.
                classLabel = strings[15];
            }
        }

        return classLabel;
    }

    // True when some occurrence of the marker is directly followed by a digit.
    private static boolean isNumbered(String text) {

        for (int i = 0; i < text.length(); ) {
            final int nextDigit = text.indexOf("", i);
            // Stops when the marker is missing or is the last character, since no digit can follow
            // it there.
            if (nextDigit < 0 || nextDigit == text.length() - 1) {
                break;
            }
            if (text.charAt(nextDigit + 1) >= '0' && text.charAt(nextDigit + 1) <= '9') {
                return true;
            }
            // Resumes the search just past this occurrence, so overlapping occurrences are still
            // checked.
            i = nextDigit + 1;
        }

        return false;
    }

    // Reverses the XOR applied to the embedded string constants.
    private static String decode(final String text) {

        final char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int mask;
            // The mask repeats every five characters: index 0 uses 110, and index 7 uses 31
            // because 7 % 5 = 2.
            switch (i % 5) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 68;
                    break;
                default:
                    mask = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Call sites refer to these entries by index, so reordering them changes the text each site
     * writes. They are read only at run time, after class initialization has finished.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
}
