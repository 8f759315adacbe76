/*
 * Drives a ViewTracker over a started Robolectric activity whose content is a LinearLayout with
 * two text views. setUp builds that tree, creates the tracker with an in-test BindingStore whose
 * getAll returns the running path entries, and calls every lifecycle listener the tracker
 * registered with activityResumed, so the tracker follows the views. Tests then call apply, which
 * replaces the running entries, runs the callbacks the tracker passed to addCallback, and idles
 * the main looper so posted view changes happen before the assertions. View paths come from the
 * tracker registry through pathOf, so they exist only after that resume step.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A visual experiment on the views of a started activity, through the view tracker: the store's path entries
 * change the properties of the views their selectors match, and the originals come back when an entry stops
 * matching or its view leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewExperimentTest {
    private Activity activity;
    private LinearLayout root;
    private TextView first;
    private TextView second;
    private ActivityTaskRunner runner;
    private ViewTracker tracker;
    private ViewTrackerRegistry registry;
    /**
     * apply replaces this list wholesale; getAll hands out a new copy, so a list the tracker
     * already holds does not change when apply clears this one later.
     */
    private final List<PathEntry> running = new ArrayList<>();
    /**
     * Tasks the tracker passed to addCallback; apply runs them to report that the running entries
     * changed.
     */
    private final List<SdkTask> storeCallbacks = new ArrayList<>();

    // The experiment store as the view tracker sees it: the path entries of the running variants.
    private final BindingStore store = new BindingStore() {
        @Override
        public List<PathEntry> getAll() {
            return new ArrayList<>(running);
        }

        @Override
        public void bind(List<AttributeMap> scope) {
        }

        @Override
        public void unbind(List<AttributeMap> scope) {
        }

        @Override
        public CachedState getState() {
            return null;
        }

        @Override
        public void addCallback(SdkTask callback) {
            storeCallbacks.add(callback);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before the test's own tree
        // replaces its content view; the looper is idled so work posted by that change runs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        first = new TextView(activity);
        first.setText("first");
        second = new TextView(activity);
        second.setText("second");
        root.addView(first);
        root.addView(second);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        runner = new ActivityTaskRunner();
        // Collects the listeners the tracker adds to the host, so setUp can call activityResumed
        // on them itself.
        List<LifecycleListener> lifecycle = new ArrayList<>();
        LifecycleHost host = new LifecycleHost() {
            @Override
            public void addListener(LifecycleListener listener) {
                lifecycle.add(listener);
            }

            @Override
            public void setCallback(ViewListener callback) {
            }
        };
        tracker = new ViewTracker(getClass().getClassLoader(), host, null, new TaskRunner(null, new TimerFactory(), null), store,
                runner, new ResourceLoader(activity.getResources(), null, runner), false);
        registry = tracker.trackerRegistry;
        // the activity comes to the front: the tracker follows its views
        for (LifecycleListener listener : lifecycle) {
            listener.activityResumed(activity);
        }
        // Idling again lets any work posted while handling the resume run before a test reads view
        // paths.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps a lambda as an SdkTask, because runGuarded takes an SdkTask rather than a Runnable.
     */
    private void inRunner(Runnable body) {
        runner.runGuarded(new SdkTask() {
            @Override
            public void run() {
                body.run();
            }
        });
    }

    // The store's running variants change to these path entries, and it tells the tracker.
    private void apply(PathEntry... entries) {
        // The entries are updated before the callbacks run, so a callback that calls getAll
        // already sees the new set; the final idle runs any view updates they post.
        running.clear();
        running.addAll(Arrays.asList(entries));
        for (SdkTask callback : storeCallbacks) {
            callback.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<AttributeMap> pathOf(View view) {
        // The last selector in the returned path describes the view itself; several tests copy the
        // path and edit only that last element.
        return registry.getTracker(view).getViewPath();
    }

    private static PathEntry change(List<AttributeMap> path, String key, Object value) {
        // Builds one path entry with a single Attribute item that sets key to value on whatever
        // view the path matches.
        return new PathEntry(path, Collections.<Item>singletonList(new Attribute(null, key, value)));
    }

    @Test
    public void equalSelectorsAreOneKeyInAHashSet() {
        AttributeMap selector = new AttributeMap(Collections.<String, Object>singletonMap("text", "first"));
        AttributeMap same = new AttributeMap(Collections.<String, Object>singletonMap("text", "first"));
        // Two selectors built from equal maps must be equal and hash alike, or the set would hold
        // two elements.
        assertEquals(1, new HashSet<>(Arrays.asList(selector, same)).size());
    }

    @Test
    public void matchingEntryChangesItsViewAndOthersStay() throws Exception {
        // Builds a path that matches no view: it copies the path of the second view and sets the
        // first key of its last selector to 7, so the "nowhere" entry below must change nothing.
        List<AttributeMap> nowhere = new ArrayList<>(pathOf(second));
        JSONObject last = nowhere.remove(nowhere.size() - 1).toJson();
        last.put(last.keys().next(), 7);
        nowhere.add(new AttributeMap(last));

        apply(change(pathOf(first), "text", "changed"),
                change(pathOf(first), "visibility", View.INVISIBLE),
                change(pathOf(first), "highlightColor", 0xff00ff00),
                change(pathOf(first), "gravity", Gravity.RIGHT),
                change(nowhere, "text", "nowhere"));

        assertEquals("changed", first.getText().toString());
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertEquals(0xff00ff00, first.getHighlightColor());
        // Only the horizontal bits are compared, because setting RIGHT leaves the vertical part of
        // the gravity as it was.
        assertEquals(Gravity.RIGHT, first.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("second", second.getText().toString());
        assertEquals(View.VISIBLE, second.getVisibility());
    }

    @Test
    public void entryThatStopsMatchingRestoresTheOriginals() {
        // The original gravity is saved so that the complete restore after apply() with no entries
        // can be checked.
        int gravity = first.getGravity();
        apply(change(pathOf(first), "text", "changed"), change(pathOf(first), "gravity", Gravity.RIGHT));

        // The text entry is dropped and the gravity entry kept: the text goes back to "first"
        // while the gravity stays RIGHT.
        apply(change(pathOf(first), "gravity", Gravity.RIGHT));
        assertEquals("first", first.getText().toString());
        assertEquals(Gravity.RIGHT, first.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        apply();
        assertEquals(gravity, first.getGravity());
    }

    @Test
    public void viewThatLeavesTheTreeGetsItsOriginalBack() {
        apply(change(pathOf(second), "text", "changed"));
        assertEquals("changed", second.getText().toString());

        // The view is removed, and the node task runs on the parent's tracker so the tracker
        // notices the child is gone.
        root.removeView(second);
        // what the hook engine runs after the app removes a child from a tracked group
        inRunner(() -> new NodeRunTask(null, registry.getTracker(root)).run());
        // the restore is posted to the view: it runs once the view is shown again, here deeper in the tree
        FrameLayout holder = new FrameLayout(activity);
        // Re-adding the view one level deeper and idling the looper runs the posted restore; the
        // first view, which no entry changed, keeps its text.
        holder.addView(second);
        root.addView(holder);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("second", second.getText().toString());
        assertEquals("first", first.getText().toString());
    }

    @Test
    public void appOverwritingAChangedPropertyGetsTheChangeBack() throws Exception {
        // The entry sets "changed"; the app then writes "app", and invoking the proxy handler with
        // the real setter applies the experiment's value again.
        apply(change(pathOf(first), "text", "changed"));

        // what the hook engine calls after the app's own setText
        first.setText("app");
        // The property and its setter Method are taken from the registry, so the handler is
        // invoked with the same method the tracker wraps.
        ViewProperty<?, ?, ?> text = registry.getPropertyRegistry().findFor(first, "text");
        Method setText = text.getAccessor().getSetterMethod();
        new MethodProxyHandler(registry, text, setText).invoke(setText, first, new Object[]{"app"});
        assertEquals("changed", first.getText().toString());

        // the app's value is the new original
        apply();
        assertEquals("app", first.getText().toString());
    }

    @Test
    public void selectorKeyOutsideTheViewsSelectorMatchesItsCurrentValueAndTheMoreSpecificEntryWins() throws Exception {
        // whenFirst adds text=first to the first view's last selector, a key that matches the
        // view's current text; whenOther requires text=other on the second view, which it does not
        // have.
        List<AttributeMap> whenFirst = new ArrayList<>(pathOf(first));
        JSONObject last = whenFirst.remove(whenFirst.size() - 1).toJson();
        whenFirst.add(new AttributeMap(last.put("text", "first")));
        List<AttributeMap> whenOther = new ArrayList<>(pathOf(second));
        JSONObject otherLast = whenOther.remove(whenOther.size() - 1).toJson();
        whenOther.add(new AttributeMap(otherLast.put("text", "other")));

        // Two entries set highlightColor on the first view; the one with the extra text key is
        // more specific and wins, so the colour is 0xff0000ff and not 0xffff0000.
        apply(change(whenFirst, "highlightColor", 0xff0000ff),
                change(pathOf(first), "highlightColor", 0xffff0000),
                change(whenOther, "text", "not applied"));

        assertEquals(0xff0000ff, first.getHighlightColor());
        assertEquals("second", second.getText().toString());
    }

    @Test
    public void changeNamingAResourceWaitsUntilTheResourceIsCached() throws Exception {
        URI image = new URI("https://example.com/banner.png");
        // Installing a cache store makes a value that names a URI wait until bytes for that URI
        // are cached: with nothing stored the text stays "first", and after put the same entry
        // applies.
        ResourceCacheHolder.install(new UriStore(activity.getCacheDir()));
        try {
            apply(change(pathOf(first), "text", image.toString()));
            assertEquals("first", first.getText().toString());

            ResourceCacheHolder.store.put(image, new byte[]{1});
            apply(change(pathOf(first), "text", image.toString()));
            assertEquals(image.toString(), first.getText().toString());
        } finally {
            // The holder is static, so it is reset to null in finally to keep it from affecting
            // later tests.
            ResourceCacheHolder.install(null);
        }
    }

    @Test
    public void anInterruptedWaitForAResourceEndsAndKeepsTheInterrupt() throws Exception {
        // awaitLoad blocks on a URI that is never loaded; the interrupt must end that wait, and
        // the interrupted flag must still be set afterwards.
        UriLoadTracker loads = new UriLoadTracker(new Flags(activity.getResources(), null, runner), null);
        AtomicBoolean interrupted = new AtomicBoolean();
        Thread waiter = new Thread(() -> {
            loads.awaitLoad(URI.create("https://example.com/never.png"));
            interrupted.set(Thread.currentThread().isInterrupted());
        });
        // The thread is a daemon and join waits at most 2000 ms, so a thread still stuck in the
        // wait neither hangs the test nor keeps the JVM alive; isAlive then reports it.
        waiter.setDaemon(true);
        waiter.start();
        waiter.interrupt();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
        assertTrue(interrupted.get());
    }
}
