/*
 * Tracks activities, standalone views held in ValueHolders, and fragment-like objects. For each
 * tracked item it keeps one ViewTreeRoot and one binding list in one of three ObjectCaches, so a
 * changeset of view modifications can be applied to it. The constructor wires a property binding
 * registry and its modules, a tracker registry, a screenshot manager and lifecycle listeners, then
 * attaches the session's event manager, binding store and resource loader; startSession later
 * swaps these for a new session. View work goes through the ActivityTaskRunner, whose check
 * methods guard the getters and whose dispatch and schedule methods queue the lifecycle handlers.
 * Attach and detach events bind or unbind the cached binding lists in the current BindingStore.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker {

    /**
     * Keyed by activity and built with true, like objectTrackers, while viewTrackers is built with
     * false.
     */
    private final ObjectCache<Activity> activityTrackers;
    final ObjectCache<Object> objectTrackers;
    ObjectCache<ValueHolder> viewTrackers;
    BindingStore settings;
    ResourceLoader resourceLoader;
    /** The lifecycle source the tracker listens to; setup hands a tracker on the same source each new session. */
    final LifecycleHost lifecycleHost;
    final ActivityTaskRunner executor;
    private ListenerRegistry listenerRegistry;
    private PropertyBindingRegistry registry;
    private final EditorEventForwarder observerManager;
    final ViewTrackerRegistry trackerRegistry;
    /**
     * When true, isActivityTracked accepts an activity only if AppUtils.isExplicitlyEnabled holds
     * for it; otherwise every activity counts as tracked.
     */
    final boolean sampledOnly;
    /**
     * A WeakHashMap, so keys can still be collected; each value is whether the object's activity
     * counted as tracked when recordVisibility ran.
     */
    final Map<Object, Boolean> visibilityCache;
    /**
     * Starts empty; every new ViewTreeRoot is built against the changeSet that is current at its
     * creation.
     */
    ViewMatchSet changeSet;
    final ScreenshotManager screenshotManager;

    /**
     * Created lazily by getDelegate and reused after that.
     */
    private WysiwygHook wysiwygHook;
    static final String TAG = ViewTracker.class.getSimpleName();

    private static final String[] messages;

    // Decodes the XOR-masked string table.
    static {
        // Six slots are filled in order: phase -1 fills slot 0 through the default branch, phases
        // 0 to 3 fill slots 1 to 4, and phase 4 fills slot 5 and publishes the array.
        String[] decrypted = new String[6];
        int index = 0;
        String current = "";
        int phase = -1;

        main_loop: while (true) {
            int step = phase;
            char[] chars = current.toCharArray();
            int len = chars.length;
            int position = 0;
            boolean decoded = len > 1;

            while (true) {
                if (!decoded) {
                    int seg_pos = position;
                    // Each character is XORed with the key picked by its position modulo 5.
                    while (position < len) {
                        int seg_pos_adj;
                        switch (position % 5) {
                            case 0:
                                seg_pos_adj = 81;
                                break;
                            case 1:
                                seg_pos_adj = 22;
                                break;
                            case 2:
                                seg_pos_adj = 106;
                                break;
                            case 3:
                                seg_pos_adj = 10;
                                break;
                            default:
                                seg_pos_adj = 86;
                                break;
                        }
                        chars[seg_pos] = (char) (chars[seg_pos] ^ seg_pos_adj);
                        position++;
                        if (len != 0) {
                            break;
                        }
                        seg_pos = len;
                    }
                    decoded = true;
                    continue;
                }
                if (len <= position) {
                    String processed = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decrypted[index] = processed;
                            index = 2;
                            current = "";
                            phase = 1;
                            continue main_loop;

                        case 1:
                            decrypted[index] = processed;
                            index = 3;
                            current = "";
                            phase = 2;
                            continue main_loop;

                        case 2:
                            decrypted[index] = processed;
                            index = 4;
                            current = "";
                            phase = 3;
                            continue main_loop;

                        case 3:
                            decrypted[index] = processed;
                            index = 5;
                            current = "";
                            phase = 4;
                            continue main_loop;

                        case 4:
                            decrypted[index] = processed;
                            messages = decrypted;
                            break main_loop;

                        default:
                            decrypted[index] = processed;
                            index = 1;
                            current = "";
                            phase = 0;
                            continue main_loop;
                    }
                }
                decoded = false;
            }
        }
    }

    public static boolean debugMode = false;

    /**
     * ResourceModule and ViewModule receive the loader's Resources, and ViewModule and
     * TextScaleXModule also receive the loader itself; the other modules need only the registry.
     */
    private static void setupModules(PropertyBindingRegistry registry, ResourceLoader resourceLoader) {
        Resources resources = resourceLoader.getResources();
        ResourceModule.register(registry, resources);
        ViewModule.register(registry, resources, resourceLoader);
        TextModule.register(registry);
        LayoutModule.register(registry);
        ScrollModule.register(registry);
        EventModule.register(registry);
        CheckedStateModule.register(registry);
        WindowModule.register(registry);
        HintModule.register(registry);
        HighlightColorModule.register(registry);
        DisplayModule.register(registry);
        TextScaleXModule.register(registry, resourceLoader);
    }

    public ViewTracker(final ClassLoader loader, final LifecycleHost lifecycleHost, final EventManager facade, final TaskRunner sdkContext, final BindingStore bindingStore, final ActivityTaskRunner executor, final ResourceLoader resourceLoader, final boolean sampledOnly) {
        activityTrackers = new ObjectCache<Activity>(true);
        objectTrackers = new ObjectCache<Object>(true);
        viewTrackers = new ObjectCache<ValueHolder>(false);
        visibilityCache = new WeakHashMap<>();
        changeSet = ViewMatchSet.newEmpty();
        this.wysiwygHook = null;
        this.executor = executor;
        this.resourceLoader = resourceLoader;
        this.settings = bindingStore;
        this.listenerRegistry = new ListenerRegistry(executor, sdkContext);
        // The binder is registered before the property registry exists and receives only this
        // tracker.
        this.listenerRegistry.register(new ViewTrackerBinder(this, null));
        this.registry = new PropertyBindingRegistry();
        this.observerManager = new EditorEventForwarder(this);
        this.trackerRegistry = new ViewTrackerRegistry(loader, this.registry, executor, this.observerManager, sdkContext);
        this.sampledOnly = sampledOnly;
        // Linked before setupModules runs, so the registry already refers to the tracker registry
        // when modules are added.
        this.registry.setTrackerRegistry(this.trackerRegistry);
        setupModules(this.registry, resourceLoader);
        // Built before attachSession, which registers it as a listener on the resource loader.
        screenshotManager = new ScreenshotManager(this, facade, sdkContext.getTimerFactory(), executor);
        // A non-null host always gets a LifecycleObserver; the extra LifecycleCallback and
        // TrackerCallback are added only when DeviceCompat reports loaded and active.
        if (lifecycleHost != null) {
            lifecycleHost.addListener(new LifecycleObserver(this, null));
        }
        this.lifecycleHost = lifecycleHost;
        attachSession(facade, bindingStore, resourceLoader);
        if (DeviceCompat.isLoadedAndActive()) {
            if (lifecycleHost != null)
                lifecycleHost.addListener(new LifecycleCallback(this, null));
            this.trackerRegistry.getTrackerFactory().register(new TrackerCallback(this, null));
        }
        if (ViewTracker.debugMode) {
            SdkTask.counter++;
        }
    }

    // Joins the session's dashboard link, experiment store and resource loader.
    private void attachSession(final EventManager facade, final BindingStore bindingStore, final ResourceLoader resourceLoader) {
        // getDelegate creates the WysiwygHook on first use, so the first attach with a facade also
        // creates it.
        if (facade != null) {
            facade.setDelegate(this.getDelegate());
        }
        resourceLoader.registerListener(screenshotManager);
        CachedState cachedState = bindingStore.getState();
        // With a cached state present, a CACHED metadata request is made from its config source
        // and views are refreshed with false, which skips the property and state update.
        if (cachedState != null) {
            resourceLoader.request(MetadataSource.CACHED, cachedState.getConfigSource(), null, null);
            requestRefresh(false);
        }
        // startSession calls this method again for each new store, so each store gets its own
        // ExperimentCallback.
        bindingStore.addCallback(new ExperimentCallback(this, null));
    }

    /**
     * Takes the session that setup builds after a reset: from now on only its variants change views, and the
     * changes of the last session's variants are undone at once.
     */
    void startSession(final EventManager facade, final BindingStore bindingStore, final ResourceLoader resourceLoader) {
        // The fields are replaced before attachSession, so every later lookup uses the new
        // session; the final requestRefresh(true) then also updates properties and state.
        this.settings = bindingStore;
        this.resourceLoader = resourceLoader;
        // Only this path sets the link directly; in the constructor the facade goes to the
        // manager's constructor and to attachSession.
        screenshotManager.link = facade;
        attachSession(facade, bindingStore, resourceLoader);
        requestRefresh(true);
    }

    void requestRefresh(boolean updatePropertiesAndState) {
        // The refresh runs as an ApplyViewsTask through runGuarded on the executor and is not
        // applied inline.
        this.executor.runGuarded(new ApplyViewsTask(this, updatePropertiesAndState));
    }

    /**
     * Returns an empty array for an activity that isActivityTracked rejects; otherwise the
     * activity's own tracker comes first, then the view trackers.
     */
    public JSONArray buildActivitiesJson(Activity activity) throws JSONException {
        executor.checkActivity(activity);
        executor.checkStarted();
        final JSONArray json = new JSONArray();

        if (!this.isActivityTracked(activity)) {
            return json;
        }

        final ViewTreeRoot tracker = this.getOrCreateTracker(activity);
        json.put(tracker.toJson());

        Iterator iter = viewTrackers.values().iterator();

        while (iter.hasNext()) {
            json.put(((ViewTreeRoot) iter.next()).toJson());
            // In debug mode the loop stops after the first view tracker, so the array holds at
            // most two entries.
            if (ViewTracker.debugMode) {
                break;
            }
        }

        return json;
    }

    /**
     * Lookup-or-create: the first call for an activity builds a ViewTreeRoot from the current
     * changeSet and caches it, and later calls return the cached root.
     */
    final ViewTreeRoot getOrCreateTracker(final Activity activity) {
        executor.checkActivity(activity);
        executor.checkStarted();

        final ViewTreeRoot tracker = activityTrackers.get(activity);
        if (tracker != null) {
            return tracker;
        }

        final ViewTreeRoot newTracker = ViewTreeRoot.createForActivity(activity, changeSet, trackerRegistry);
        activityTrackers.put(activity, newTracker);
        return newTracker;
    }

    /**
     * Same lookup-or-create pattern, keyed by the ValueHolder, with no activity check.
     */
    ViewTreeRoot getOrCreateViewTracker(final Activity activity, final ValueHolder holder, final View view) {
        executor.checkStarted();

        final ViewTreeRoot existing = viewTrackers.get(holder);
        if (existing != null) {
            return existing;
        }

        final ViewTreeRoot newTracker = ViewTreeRoot.createForView(holder, activity, view, changeSet, trackerRegistry);
        viewTrackers.put(holder, newTracker);
        return newTracker;
    }

    /**
     * Same pattern, keyed by the object itself; the view and id are used only when a new root is
     * created.
     */
    ViewTreeRoot getOrCreateObjectTracker(final Object fragment, final View view, final Integer id) {
        executor.checkStarted();

        final ViewTreeRoot existing = objectTrackers.get(fragment);
        if (existing != null) {
            return existing;
        }

        final ViewTreeRoot newTracker = ViewTreeRoot.createForObject(fragment, view, id, changeSet, trackerRegistry);
        objectTrackers.put(fragment, newTracker);
        return newTracker;
    }

    /**
     * Binding lists are cached apart from the roots through getList and putList; the filter is
     * built from a table key and the activity class, with no second class.
     */
    final List<AttributeMap> getActivityBindings(final Activity activity) {
        executor.checkActivity(activity);
        executor.checkStarted();

        final List<AttributeMap> binds = activityTrackers.getList(activity);
        if (binds != null) {
            return binds;
        }

        final AttributeMap filter = AttributeMaps.create(messages[3], activity.getClass(), null);
        final List<AttributeMap> bindings = new ComponentChain(this, filter);
        activityTrackers.putList(activity, bindings);
        return bindings;
    }

    List<AttributeMap> getViewBindings(final Activity activity, final ValueHolder holder) {
        executor.checkStarted();

        final List<AttributeMap> binds = viewTrackers.getList(holder);
        if (binds != null) {
            return binds;
        }

        // The filter pairs the held view's class with its activity's class.
        final AttributeMap filter = AttributeMaps.create(messages[5], holder.getValue().getClass(), activity.getClass());
        final List<AttributeMap> bindings = new ComponentChain(this, filter);
        viewTrackers.putList(holder, bindings);
        return bindings;
    }

    List<AttributeMap> getObjectBindings(final Object fragment, final Integer containerId) {
        executor.checkStarted();

        final List<AttributeMap> binds = objectTrackers.getList(fragment);
        if (binds != null) {
            return binds;
        }

        // The filter uses the object's class and its container id; this cached list is what
        // onObjectAttached and onObjectDetached bind and unbind.
        final AttributeMap filter = AttributeMaps.create(messages[4], fragment.getClass(), null, containerId);
        final List<AttributeMap> bindings = new ComponentChain(this, filter);
        objectTrackers.putList(fragment, bindings);
        return bindings;
    }

    public List<Object> getViewObjects() {
        final List<Object> views = new ArrayList<Object>();
        final Iterator<ValueHolder> it = viewTrackers.keys().iterator();
        while (it.hasNext()) {
            views.add(it.next().getValue());
            // In debug mode only the first held view is returned.
            if (ViewTracker.debugMode) {
                break;
            }
        }
        return views;
    }

    List<ViewTreeRoot> getAllTrackers() {
        // Roots are listed in a fixed order: activity roots, then view roots, then object roots.
        final List<ViewTreeRoot> trackers = new ArrayList<ViewTreeRoot>();
        trackers.addAll(activityTrackers.values());
        trackers.addAll(viewTrackers.values());
        trackers.addAll(objectTrackers.values());
        return trackers;
    }

    final void refreshAll() {
        // Allowed only on the UI thread; it then does the same as requestRefresh(true).
        executor.checkUiThread();
        this.requestRefresh(true);
    }

    void scheduleUpdate() {
        executor.scheduleNow(new ReapplyChangeSetTask(this));
    }

    void handleConfigUpdate(final Activity activity, final JSONObject data) {
        executor.checkActivity(activity);
        executor.checkStarted();
        // The trace id is set before parsing, and the screenshot refresh at the end still runs
        // when parsing throws.
        screenshotManager.setTraceId(data.optString(messages[2]));
        try {
            final List<PathEntry> conditions = PathEntry.fromJsonArray(data.getJSONArray(messages[0]));
            // The changeSet's first key is captured now and handed to the callback along with the
            // parsed conditions.
            final Integer id = changeSet.firstKey();
            resourceLoader.load(conditions, new ConfigCallback(this, id, conditions));
        }
        catch (JSONException e) {
            // On a JSON error nothing is loaded; the error is logged through a forced info log.
            ApptimizeLog.logForcedInfo(TAG, messages[1], e);
        }
        screenshotManager.refresh();
    }

    void applyPreviewSettings(final JSONObject data) {
        screenshotManager.apply(data);
    }

    void attachListeners(final ViewTreeRoot rootTracker, final View view) {
        executor.checkStarted();
        final ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer != null) {
            // New listener objects are added on every call, so attaching the same view twice
            // registers two of each.
            observer.addOnGlobalLayoutListener(new LayoutListener(this));
            observer.addOnScrollChangedListener(new ScrollListener(this));
        }
        // A null root skips applying the changeSet, but the screenshot is still refreshed.
        if (rootTracker != null)
            rootTracker.applyChangeSet(changeSet);
        screenshotManager.refresh();
    }

    final void refreshScreenshot() {
        screenshotManager.refresh();
    }

    void resumeActivity(final Activity activity) {
        executor.onResume(activity);
        // The executor records the resume first, then a ResumeTask is dispatched for this tracker.
        executor.dispatch(new ResumeTask(this));
    }

    final void removeBindings(final Activity activity) {
        // Only unbinds; the activity's root and binding list stay in their caches.
        final List<AttributeMap> binds = activityTrackers.getList(activity);
        if (binds != null) {
            settings.unbind(binds);
        }
    }

    void pauseActivity(final Activity activity) {
        executor.onPause(activity);
    }

    void recordVisibility(final Object object, final Activity activity) {
        // isActivityTracked is evaluated at recording time, so a later change in sampling does not
        // update the cached value.
        visibilityCache.put(object, isActivityTracked(activity));
    }

    void onObjectAttached(final Object fragment) {
        // An object with no cached list has never had bindings built, so there is nothing to bind.
        final List<AttributeMap> binds = objectTrackers.getList(fragment);
        if (binds != null) {
            settings.bind(binds);
        }
    }

    final void onObjectViewChanged(final Object fragment, final View view, final Integer containerId) {
        executor.scheduleNow(new FragmentUpdateTask(this, fragment, view, containerId));
    }

    void onObjectDetached(final Object fragment) {
        final List<AttributeMap> binds = objectTrackers.getList(fragment);
        if (binds != null) {
            settings.unbind(binds);
        }
    }

    void attachView(final ValueHolder holder, final View view) {
        executor.dispatch(new ViewAttachTask(this, holder, view));
    }

    /**
     * The binding list is unbound at once, while removing the view's state is queued as a
     * ViewDetachTask.
     */
    void detachView(final ValueHolder holder) {
        final List<AttributeMap> binds = viewTrackers.getList(holder);
        if (binds != null) {
            settings.unbind(binds);
        }
        executor.dispatch(new ViewDetachTask(this, holder));
    }

    final boolean isActivityTracked(final Activity act) {
        if (sampledOnly)
            return AppUtils.isExplicitlyEnabled(act);
        return true;
    }

    /**
     * The lazy creation is not synchronized; it returns the same hook on every call after the
     * first.
     */
    public Delegate getDelegate() {
        if (wysiwygHook == null)
            wysiwygHook = new WysiwygHook(this, null);
        return wysiwygHook;
    }
}
