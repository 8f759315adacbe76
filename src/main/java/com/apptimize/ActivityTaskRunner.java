package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Allows running events in the context of an Activity.
 */
public class ActivityTaskRunner {
	static final String logTag = ActivityTaskRunner.class.getSimpleName();

	private final ActivityQueue activityQueue = new ActivityQueue(this, null);
	private final TaskSubmitter taskQueue = new TaskSubmitter(ExecutorHolder.singleThread);


    Thread runningThread = null;
    private boolean running = false;

    /** Activity whose queued events are currently being run. */
    private Activity currentActivity = null;

    public void onResume(Activity activity) {
        activityQueue.setActivity(activity);
        dispatchToUi();
    }

    public void onPause(Activity activity) {
        activityQueue.clearActivity(activity);
    }

    /**
     * Runs the task right away when called on the main thread, otherwise posts it to the view.
     */
    public void runOnView(final View view, SdkTask task) {
        if (AppUtils.isOnMainThread()) {
            runGuarded(task);
            if (!SdkTask.debugMode) {
                return;
            }
        }

        view.post(wrapTask(task));
    }

    /**
     * Like runOnView but always posts the task to the view.
     */
	public void postToView(View view, SdkTask task) {
        view.post(wrapTask(task));
    }

    /**
     * Wraps a task for posting to a view.
     */
    private SdkTask wrapTask(SdkTask task) {
        return new GuardedViewTask(this, task);
    }

    /**
     * Runs the task while marking the calling thread as the running one.
     */
    public synchronized void runGuarded(SdkTask task) {
        Thread oldRunningThread = runningThread;
        runningThread = Thread.currentThread();
        boolean oldRunning = running;
        running = true;
        try {
            TaskExecutor.execute(logTag, task);
        } finally {
            runningThread = oldRunningThread;
            running = oldRunning;
        }
    }

    /**
     * Submits the supplied task to the task queue.
     */
	public void scheduleTask(SdkTask task) {
        enqueueTask(new SchedulerTask(this, task));
    }

    /**
     * Dispatches the supplied task in the context of the current activity.
     */
    public void scheduleNow(SdkTask task) {
        dispatch(new ActivityScheduledTask(this, task));
    }

    /**
     * Runs the supplied event right away when already running on this thread, otherwise
     * queues it for the current activity.
     */
	public void dispatch(PendingEvent event) {
        if (running && runningThread == Thread.currentThread()) {
            try {
                if (TraceLogger.current != null) {
                    TraceLogger.current.traceStart(event);
                }
                event.onActivity(activityQueue.getActivity());
            } finally {
                if (TraceLogger.current != null) {
                    TraceLogger.current.endTrace();
                }
            }

            if (!SdkTask.debugMode) {
                return;
            }
        }

        activityQueue.enqueue(event);
		dispatchToUi();
	}

	private void dispatchToUi() {
		Activity activity = activityQueue.getActivity();
		if (activity == null) {
            ApptimizeLog.logWarning(logTag, messages[5]);
			return;
		}

		activity.runOnUiThread(new ActivityResumeTask(new ActivityController(this, activity)));
	}

    /** Runs the queued events of an activity (ActivityResumeTask). */
    synchronized void dispatchActivity(Activity activity) {

        boolean debugMode = SdkTask.debugMode;

        if (activityQueue.getActivity() != activity) {
            ApptimizeLog.logDebug(logTag, messages[2]);
            return;
        }

        Thread oldRunningThread = runningThread;
        runningThread = Thread.currentThread();
        boolean oldRunning = running;
        running = true;

        Activity oldCurrentActivity = currentActivity;
        currentActivity = activity;

        try {

            for (PendingEvent event = activityQueue.poll(activity);
                    event != null; event = activityQueue.poll(activity)) {
                TaskExecutor.execute(logTag, new ActivityTask(this, event, activity));

                if (debugMode) {
                    break;
                }
            }

        } finally {
            runningThread = oldRunningThread;
            running = oldRunning;
            currentActivity = oldCurrentActivity;
        }
    }

	public void enqueueTask(SdkTask task) {
		taskQueue.submit(task);
	}

    /**
     * When checks are enabled, verifies that the calling thread is the one currently running
     * tasks.
     */
    public void checkUiThread() {
        if (!Flags.enabled) {
            return;
        }

        if (runningThread == Thread.currentThread()) {
            return;
        }

        ApptimizeLog.logForcedError(logTag, messages[3]);
        throw new IllegalStateException(messages[4]);
    }

    public void checkActivity(Activity activity) {
        if (activityQueue.getActivity() != activity) {
            ApptimizeLog.logForcedError(logTag, messages[7]);
            throw new IllegalStateException(messages[6]);
        }
    }

    public void checkStarted() {
        checkUiThread();
        if (!running) {
            ApptimizeLog.logForcedError(logTag, messages[1]);
            throw new IllegalStateException(messages[0]);
        }
    }

    private static final String messages[] = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /** Reverses the XOR encoding of the message strings. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
