/*
 * Keeps a ViewTreeRoot and a chain of attribute maps for each activity, attached view (through its
 * ValueHolder) and hosted object, creating each on first request and caching it. The constructor
 * registers property modules into a PropertyBindingRegistry and builds the ViewTrackerRegistry
 * over it. It also attaches listener objects to the lifecycle host, event manager, experiment
 * engine and tracker factory, which call back into the private methods. Work is routed through the
 * ActivityTaskRunner: the getters demand that the calling thread is inside the runner's run and,
 * for activities, that the activity is the runner's current one. Chains are activated and
 * deactivated through the ExperimentEngine as activities pause and views or objects come and go.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTracker extends ViewTracker {

  static final String TAG = ActivityTracker.class.getSimpleName();
  private final ObjectCache<Activity> activityCache;
  final ObjectCache<Object> objectCache;
  ObjectCache<ValueHolder> viewCache;
  /**
   * Weak keys let an entry drop once its object is otherwise unreachable. The value records
   * whether the object's activity was trackable when it was stored.
   */
  final Map<Object, Boolean> objectStates;
  private final EditorEventForwarder callbacks;
  private PropertyBindingRegistry bindingRegistry;
  private ListenerRegistry observer;
  final ViewTrackerRegistry trackerRegistry;
  /**
   * Every tracker created by the get methods receives the set held here at that moment; the set
   * starts empty.
   */
  ViewMatchSet matchSet;

  final ScreenshotManager screenshotManager;
  final ActivityTaskRunner scheduler;
  final ExperimentEngine bindingStore;
  final boolean requiresVisibilityCheck;
  Flags flags;

  /**
   * Reads the Resources from flags once and hands them to the modules that take them; every module
   * adds its bindings to the same registry.
   */
  private static void initModules(PropertyBindingRegistry registry, Flags flags) {
    Resources resources = flags.getResources();

    ResourceModule.register(registry, resources);
    ViewModule.register(registry, resources, flags);
    TextModule.register(registry);
    LayoutModule.register(registry);
    ScrollModule.register(registry);
    EventModule.register(registry);
    CheckedStateModule.register(registry);
    WindowModule.register(registry);
    HintModule.register(registry);
    HighlightColorModule.register(registry);
    DisplayModule.register(registry);
    TextScaleXModule.register(registry, flags);
  }

  public ActivityTracker(
      ClassLoader classLoader,
      LifecycleHost lifecycleManager,
      EventManager eventManager,
      TaskRunner taskRunner,
      ExperimentEngine experimentManager,
      ActivityTaskRunner scheduler,
      Flags flags,
      boolean requiresVisibilityCheck) {
    // The lifecycle and editor-link listeners are left to this constructor, which adds its own below.
    super(classLoader, null, null, taskRunner, experimentManager, scheduler, flags, requiresVisibilityCheck);
    int flag = debugFlag;

    activityCache = new ObjectCache<Activity>(true);
    objectCache = new ObjectCache<Object>(true);
    viewCache = new ObjectCache<ValueHolder>(false);
    objectStates = new WeakHashMap<Object, Boolean>();
    matchSet = ViewMatchSet.newEmpty();

    this.scheduler = scheduler;
    this.flags = flags;
    bindingStore = experimentManager;
    observer = new ListenerRegistry(scheduler, taskRunner);
    observer.register(new ViewTrackerBinder(this, null));

    bindingRegistry = new PropertyBindingRegistry();
    callbacks = new EditorEventForwarder(this);
    trackerRegistry = new ViewTrackerRegistry(classLoader, bindingRegistry, scheduler, callbacks, taskRunner);
    this.requiresVisibilityCheck = requiresVisibilityCheck;

    // The binding registry and the tracker registry refer to each other; the tracker registry is
    // built over the binding registry, so the back reference is set afterwards. This happens
    // before the modules register.
    bindingRegistry.setTrackerRegistry(trackerRegistry);
    initModules(bindingRegistry, flags);

    screenshotManager = new ScreenshotManager(this, eventManager, taskRunner.getTimerFactory(), scheduler);
    if (lifecycleManager != null) {
      lifecycleManager.addListener(new LifecycleObserver(this, null));
    }
    if (eventManager != null) {
      eventManager.setEventHandler(new WysiwygHook(this, null));
    }
    // The screenshot manager is built once the scheduler, event manager and timers are in place,
    // and is then registered with flags.
    flags.register(screenshotManager);

    // When the engine already has state, views are applied at once on this thread through
    // runGuarded, without waiting for a callback; the engine listener is only added after this.
    if (experimentManager.getExperimentState() != null) {
      scheduleResume(false);
    }
    experimentManager.addListener(new ExperimentCallback(this, null));

    // The extra lifecycle and tracker-factory callbacks are added only when
    // DeviceCompat.isSyncReady(); the lifecycle one still needs a non-null host.
    if (DeviceCompat.isSyncReady()) {
      if (lifecycleManager != null) {
        lifecycleManager.addListener(new LifecycleCallback(this, null));
      }
      trackerRegistry.getTrackerFactory().register(new TrackerCallback(this, null));
    }
    if (flag != 0) {
      FlowState.enabled = !FlowState.enabled;
    }
  }

  /**
   * runGuarded runs the task synchronously on the calling thread and marks it as running, so the
   * task's own checkStarted calls pass.
   */
  private void scheduleResume(boolean force) {
    scheduler.runGuarded(new ApplyViewsTask(this, force));
  }

  /**
   * The result holds the activity's tracker JSON first, followed by each cached view tracker. It
   * is empty when the activity is not trackable. The checks throw IllegalStateException when the
   * activity is not the runner's current one or nothing is running.
   */
  public JSONArray describeActivity(Activity activity) throws JSONException {
    int flag = debugFlag;
    scheduler.checkActivity(activity);
    scheduler.checkStarted();
    JSONArray activities = new JSONArray();
    if (isTrackable(activity)) {
      ViewTreeRoot track = getActivityTracker(activity);
      JSONObject jsonEntry = track.toJson();
      activities.put(jsonEntry);

      for (ViewTreeRoot viewTracker : viewCache.values()) {
        JSONObject viewEntry = viewTracker.toJson();
        activities.put(viewEntry);
        if (flag != 0) {
          break;
        }
      }
    }
    return activities;
  }

  /**
   * Get-or-create: repeated calls for the same activity return the same tracker while the cache
   * holds it.
   */
  final ViewTreeRoot getActivityTracker(Activity activity) {
    scheduler.checkActivity(activity);
    scheduler.checkStarted();
    ViewTreeRoot track = activityCache.get(activity);
    if (track != null) {
      return track;
    }

    track = ViewTreeRoot.createForActivity(activity, matchSet, trackerRegistry);
    activityCache.put(activity, track);
    return track;
  }

  private ViewTreeRoot getViewTracker(Activity activity, ValueHolder holder, View view) {
    scheduler.checkStarted();
    ViewTreeRoot track = viewCache.get(holder);
    if (track != null) {
      return track;
    }

    track = ViewTreeRoot.createForView(holder, activity, view, matchSet, trackerRegistry);
    viewCache.put(holder, track);
    return track;
  }

  /**
   * The host view and index are used only when the tracker is first created; later calls return
   * the cached one and ignore them.
   */
  final ViewTreeRoot getObjectTracker(Object object, View hostView, Integer index) {
    scheduler.checkStarted();
    ViewTreeRoot track = objectCache.get(object);
    if (track != null) {
      return track;
    }

    track = ViewTreeRoot.createForObject(object, hostView, index, matchSet, trackerRegistry);
    objectCache.put(object, track);
    return track;
  }

  /**
   * Get-or-create of the activity's chain, rooted at an attribute map built from the activity's
   * class; activate and deactivate act on this list.
   */
  final List<AttributeMap> getActivityListeners(Activity activity) {
    scheduler.checkActivity(activity);
    scheduler.checkStarted();
    List<AttributeMap> listeners = activityCache.getList(activity);
    if (listeners != null) {
      return listeners;
    }

    AttributeMap rootComponent = AttributeMaps.create(KEYS[2], activity.getClass(), null);
    listeners = new ComponentChain(this, rootComponent);
    activityCache.putList(activity, listeners);
    return listeners;
  }

  private List<AttributeMap> getViewListeners(Activity activity, ValueHolder holder) {
    scheduler.checkStarted();
    List<AttributeMap> listeners = viewCache.getList(holder);
    if (listeners != null) {
      return listeners;
    }

    // The root of a view's chain is built from the class of the held view and the class of its
    // activity.
    AttributeMap rootComponent = AttributeMaps.create(KEYS[1], holder.getValue().getClass(), activity.getClass());
    listeners = new ComponentChain(this, rootComponent);
    viewCache.putList(holder, listeners);
    return listeners;
  }

  private List<AttributeMap> getObjectListeners(Object object, Integer index) {
    scheduler.checkStarted();
    List<AttributeMap> listeners = objectCache.getList(object);
    if (listeners != null) {
      return listeners;
    }

    AttributeMap rootComponent = AttributeMaps.create(KEYS[0], object.getClass(), null, index);
    listeners = new ComponentChain(this, rootComponent);
    objectCache.putList(object, listeners);
    return listeners;
  }

  /**
   * Returns a new list with each value held by the cached view holders; objects and activities are
   * not included.
   */
  public List<Object> getTrackedObjects() {
    int flag = debugFlag;
    List<Object> result = new ArrayList<Object>();

    for (ValueHolder holder : viewCache.keys()) {
      result.add(holder.getValue());
      if (flag != 0) {
        break;
      }
    }

    return result;
  }

  /**
   * A fresh snapshot in the order activity trackers, view trackers, object trackers.
   */
  final List<ViewTreeRoot> getAllTrackers() {
    List<ViewTreeRoot> rv = new ArrayList<ViewTreeRoot>();
    rv.addAll(activityCache.values());
    rv.addAll(viewCache.values());
    rv.addAll(objectCache.values());
    return rv;
  }

  /**
   * Must be called on the runner's running thread; passes true so that the views are applied
   * again.
   */
  final void refreshTracking() {
    scheduler.checkUiThread();
    scheduleResume(true);
  }

  /**
   * scheduleNow runs the task at once when the runner is already running on this thread, and
   * otherwise queues it for the current activity.
   */
  final void scheduleUpdate() {
    scheduler.scheduleNow(new ReapplyChangeSetTask(this));
  }

  /**
   * A JSONException while reading the path array is logged and the resolve step is skipped, but
   * the screenshot manager is still refreshed. The trace id is set before either step. The current
   * first key of matchSet is captured for the callback together with the paths.
   */
  private void loadConfig(Activity activity, JSONObject metadata) {
    scheduler.checkActivity(activity);
    scheduler.checkStarted();
    String environmentId = metadata.optString(KEYS[4]);
    screenshotManager.setTraceId(environmentId);
    try {
      List<PathEntry> paths = PathEntry.fromJsonArray(metadata.getJSONArray(KEYS[5]));
      Integer key = matchSet.firstKey();
      flags.resolve(paths, new ConfigCallback(this, key, paths));
    } catch (JSONException err) {
      ApptimizeLog.logError(TAG, KEYS[3], err);
    }
    screenshotManager.refresh();
  }

  private void applyConfig(JSONObject json) {
    screenshotManager.apply(json);
  }

  /**
   * Layout and scroll listeners are added only when the view has a tree observer, and the change
   * set is applied only when a tracker was given. The refresh always runs.
   */
  private void attachLayoutListeners(ViewTreeRoot track, View rootView) {
    scheduler.checkStarted();
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    ViewTreeObserver.OnScrollChangedListener scrollListener = null;
    ViewTreeObserver observer = rootView.getViewTreeObserver();
    if (observer != null) {
      layoutListener = new LayoutListener(this);
      observer.addOnGlobalLayoutListener(layoutListener);
      scrollListener = new ScrollListener(this);
      observer.addOnScrollChangedListener(scrollListener);
    }
    if (track != null) {
      track.applyChangeSet(matchSet);
    }
    screenshotManager.refresh();
  }

  final void flush() {
    screenshotManager.refresh();
  }

  /**
   * The activity is made current on the runner first, so the ResumeTask dispatched next runs or
   * queues against it.
   */
  final void onActivityStarted(Activity activity) {
    scheduler.onResume(activity);
    scheduler.dispatch(new ResumeTask(this));
  }

  /**
   * Pausing only deactivates the chain; the runner keeps this activity current until
   * onActivityDestroyed clears it.
   */
  final void onActivityPaused(Activity activity) {
    List<AttributeMap> listeners = activityCache.getList(activity);
    if (listeners != null) {
      bindingStore.deactivate(listeners);
    }
  }

  private void onActivityDestroyed(Activity activity) {
    scheduler.onPause(activity);
  }

  private void trackObjectActivity(Object object, Activity activity) {
    objectStates.put(object, isTrackable(activity));
  }

  private void activateObject(Object object) {
    List<AttributeMap> listeners = objectCache.getList(object);
    if (listeners != null) {
      bindingStore.activate(listeners);
    }
  }

  private void scheduleObjectUpdate(Object object, View view, Integer index) {
    scheduler.scheduleNow(new FragmentUpdateTask(this, object, view, index));
  }

  private void deactivateObject(Object object) {
    List<AttributeMap> listeners = objectCache.getList(object);
    if (listeners != null) {
      bindingStore.deactivate(listeners);
    }
  }

  private void onViewAttached(ValueHolder holder, View view) {
    scheduler.dispatch(new ViewAttachTask(this, holder, view));
  }

  /**
   * The chain is deactivated at once on the calling thread, before the detach task is dispatched.
   */
  private void onViewDetached(ValueHolder holder) {
    List<AttributeMap> listeners = viewCache.getList(holder);
    if (listeners != null) {
      bindingStore.deactivate(listeners);
    }
    scheduler.dispatch(new ViewDetachTask(this, holder));
  }

  /**
   * With no visibility check required every activity is trackable; otherwise only those
   * AppUtils.isExplicitlyEnabled reports.
   */
  private boolean isTrackable(Activity activity) {
    return !requiresVisibilityCheck || AppUtils.isExplicitlyEnabled(activity);
  }

  // Each constant is XOR-decoded with a five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 57;
          break;
        case 1:
          key = 46;
          break;
        case 2:
          key = 112;
          break;
        case 3:
          key = 9;
          break;
        default:
          key = 47;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String KEYS[] = new String[]{
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
  };

  /**
   * Read at the start of the constructor and of the loops. When it is nonzero, those loops stop
   * after their first entry and construction toggles FlowState.enabled.
   */
  public static int debugFlag;
}
