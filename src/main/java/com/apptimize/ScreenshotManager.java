package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The preview session of the dashboard link: while the dashboard asks for it (apply), takes screenshots of the
 * current activity with its view hierarchy whenever the screen changes (refresh) and sends the changed region to
 * the dashboard; it also tells the dashboard of each resource that the resource loader has loaded (onLoaded).
 */
class ScreenshotManager implements UriLoadListener {
    static final String TAG = ScreenshotManager.class.getSimpleName();
    /** Wait after a screen change before the screenshot, so that changes in a row give one screenshot. */
    static final long REFRESH_DELAY_MS = 500L;

    final ViewTracker tracker;
    EventManager link;
    final ActivityTaskRunner runner;
    /** Runs the next capture after a delay (ScheduleCaptureTask). */
    final ScheduledTask retryScheduler;
    /** Captures the current activity on the runner (StartCaptureTask). */
    final StartCaptureTask captureTask;
    private BitmapDiffer differ = new BitmapDiffer();
    /** The dashboard's preview settings; null while no preview is asked for. */
    volatile JSONObject config;
    int captureCount;
    private volatile String traceId;

    ScreenshotManager(ViewTracker tracker, EventManager link, TimerFactory timers, ActivityTaskRunner runner) {
        this.tracker = tracker;
        this.link = link;
        this.runner = runner;
        this.retryScheduler = timers.createWorker(new ScheduleCaptureTask(this, runner));
        this.captureTask = new StartCaptureTask(this, runner);
    }

    void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /** Takes the dashboard's preview settings: a non-empty object starts the screenshots, an empty one stops them. */
    void apply(JSONObject config) {
        if (config == null || config.length() == 0) {
            runner.enqueueTask(new StopCaptureTask(this, runner));
            return;
        }
        this.config = config;
        refresh();
    }

    /** The screen may have changed: takes a screenshot soon while a preview is on. */
    void refresh() {
        if (config != null) {
            retryScheduler.schedule(REFRESH_DELAY_MS);
        }
    }

    /** Called through ScheduledCaptureRunner on the runner's queue. */
    void capture() {
        if (config != null) {
            captureTask.run();
        }
    }

    /** Called in the context of the current activity (ActivityHookAdapter). */
    void startCapture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        runner.postToView(root, new ActivityScreenshotTask(this, activity));
    }

    /** Called in the context of the current activity (StopCallback). */
    synchronized void stopCapture() {
        config = null;
        captureCount = 0;
        differ = new BitmapDiffer();
    }

    /** Draws the activity's window; runs on the main thread after the pending layout. */
    void processActivity(Activity activity) {
        if (config == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            retryScheduler.schedule(200L);
            return;
        }
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        runner.scheduleNow(new ScreenshotRunnable(this, activity, shot));
    }

    /**
     * With needsHierarchy, adds the activity's view hierarchy (in the activity's context) and hands on to the
     * runner's queue; there (needsHierarchy false) the message is built and sent.
     */
    void processScreenshot(Activity activity, Bitmap shot, JSONArray viewHierarchy, boolean needsHierarchy) {
        if (!needsHierarchy) {
            new ShotCaptureTask(this, shot, viewHierarchy).run();
            return;
        }
        try {
            JSONArray hierarchy = tracker.buildActivitiesJson(activity);
            runner.enqueueTask(new ScreenshotWithHierarchyTask(this, activity, shot, hierarchy));
        } catch (JSONException e) {
            ApptimizeLog.logWarning(TAG, String.valueOf(activity), e);
        }
    }

    /**
     * The screenshot message: the region that changed since the last one (as PNG) and the view hierarchy;
     * null when nothing changed. Throws ScopeException when the shot can't be used yet (try again later).
     */
    synchronized JSONObject buildHierarchyJson(Bitmap shot, JSONObject config, int count, JSONArray viewHierarchy)
            throws ScopeException {
        if (config == null) {
            return null;
        }
        if (shot == null || shot.isRecycled() || viewHierarchy == null) {
            throw new ScopeException(this);
        }
        Rect region = differ.getChangedRegion(shot);
        if (region == null) {
            return null;
        }
        Bitmap part = Bitmap.createBitmap(shot, region.left, region.top, region.width(), region.height());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        part.compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            JSONObject result = new JSONObject();
            result.put("type", "screenshot");
            result.put("count", count);
            result.put("traceId", traceId);
            result.put("width", shot.getWidth());
            result.put("height", shot.getHeight());
            result.put("left", region.left);
            result.put("top", region.top);
            result.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            result.put("hierarchy", viewHierarchy);
            return result;
        } catch (JSONException e) {
            ApptimizeLog.logWarning(TAG, String.valueOf(count), e);
            return null;
        }
    }

    void sendResult(JSONObject result) {
        if (link != null) {
            link.sendEvent(result);
        }
    }

    /** A resource was loaded: the dashboard is told on the runner's queue (UriEventTask). */
    @Override
    public void onLoaded(URI uri) {
        runner.enqueueTask(new UriEventTask(this, uri));
    }
}
