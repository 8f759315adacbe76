package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registry of view trackers keyed by view.
 */
public class ViewTrackerRegistry {

    private static final String tagName = ViewTrackerRegistry.class.getSimpleName();

    private static final String[] strings = {decode(""), decode("")};

    public static boolean debugEnabled = false;

    private final PropertyBindingRegistry propertyRegistry;
    private final ActivityTaskRunner eventBus;
    private final ActionDispatcher actionDispatcher;
    private final TrackerFactory trackerFactory;
    private final AdapterHelper adapterHelper;
    private final ViewHelper viewHelper;
    private final AddViewHookInstaller groupHelper;
    private final RemoveViewHookInstaller listHelper;
    private final TaskRunner sdkContext;

    private final Map<View, TrackedViewNode> trackerMap = new WeakHashMap<View, TrackedViewNode>();

    public ViewTrackerRegistry(
            ClassLoader classLoader,
            PropertyBindingRegistry propertyRegistry,
            ActivityTaskRunner eventBus,
            ActionDispatcher actionDispatcher,
            TaskRunner sdkContext) {
        boolean debug = debugEnabled;
        this.propertyRegistry = propertyRegistry;
        this.eventBus = eventBus;
        this.actionDispatcher = actionDispatcher;
        this.adapterHelper = new AdapterHelper(this, sdkContext);
        this.viewHelper = new ViewHelper(sdkContext);
        this.groupHelper = new AddViewHookInstaller(this);
        this.listHelper = new RemoveViewHookInstaller(this);
        this.trackerFactory = new TrackerFactory(this, classLoader, sdkContext);
        this.sdkContext = sdkContext;
        if (SdkTask.flag != 0) {
            debugEnabled = !debug;
        }
    }

    /**
     * Returns the tracker registered for the view, updating its owner and index,
     * or creates, registers and initializes a tracker matching the view's kind.
     */
    public TrackedViewNode getOrCreateTracker(View view, ViewReference trackerOwner, Integer index) {
        boolean debug = debugEnabled;
        this.trackerFactory.prepareView(view);
        TrackedViewNode tracker = getTracker(view);
        if (tracker == null) {
            if (view instanceof AdapterView) {
                tracker = new AdapterViewTracker((AdapterView) view, trackerOwner, index, this);
                adapterHelper.register((AdapterView) view, (AdapterViewTracker) tracker);

                if (!debug)
                    return addTracker(view, tracker);
            }

            if (ViewHelper.isTrackableGroup(view)) {
                tracker = new ChildViewCollector((ViewGroup) view, trackerOwner, index, this);

                if (!debug)
                    return addTracker(view, tracker);
            }

            if (TrackerFactory.isCompound(view)) {
                tracker = new ReflectiveChildCollector(view, trackerOwner, index, this);

                if (!debug)
                    return addTracker(view, tracker);
            }

            tracker = new ViewNode(view, trackerOwner, index, this);
            return addTracker(view, tracker);
        }
        else {
            tracker.rebind(trackerOwner, index);
        }
        return tracker;
    }

    /**
     * Returns the existing base tracker of the view with updated owner and index,
     * or creates and registers a new base tracker.
     * @param view View to track.
     * @param trackerOwner Owner to attach to the tracker.
     * @param index Index under which tracker is created.
     * @return view tracker
     */
    public TrackedViewNode attachTracker(View view, ViewReference trackerOwner, Integer index) {
        TrackedViewNode tracker = getTracker(view);
        if (tracker == null || !(tracker instanceof ViewBinding)) {
            if (view instanceof AdapterView || ViewHelper.isTrackableGroup(view)) {
                sdkContext.getStore().record(EventType.VIEW_GROUP_BASE_TRACKER);
            }
            tracker = new ViewBinding(view, trackerOwner, index, this);
            return addTracker(view, tracker);
        } else {
            tracker.rebind(trackerOwner, null);
            ((ViewBinding)tracker).setValue(index);
            return tracker;
        }
    }

    /**
     * Stores the tracker for the view in {@link #trackerMap} and initializes it.
     */
    private TrackedViewNode addTracker(View view, TrackedViewNode tracker) {
        putTracker(view, tracker);
        tracker.initialize();
        return tracker;
    }

    /**
     * Sets {@link #trackerMap} item with key "view" to corresponding view tracker
     */
    public synchronized void putTracker(View view, TrackedViewNode tracker) {
        trackerMap.put(view, tracker);
    }

    public synchronized TrackedViewNode getTracker(View view)
    {
        return trackerMap.get(view);
    }

    /**
     * Returns true when the looked-up class is missing or the view is not an instance of it.
     */
    public boolean isUnsupportedView(View view) {
        try {
            Class<?> supportedClass = Class.forName(strings[1]);
            return !supportedClass.isInstance(view);
        } catch (ClassNotFoundException e) {
            ApptimizeLog.logLocalDebug(tagName, strings[0], e);
            return true;
        }
    }

    public PropertyBindingRegistry getPropertyRegistry() {
        return propertyRegistry;
    }

    public ActivityTaskRunner getActivityRunner() {
        return eventBus;
    }

    public ActionDispatcher getActionDispatcher() {
        return actionDispatcher;
    }

    public TrackerFactory getTrackerFactory() {
        return trackerFactory;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 115;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }
    
}
