package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Visual experiments through setup: the metadata's root variant holds a path item that changes a property of the
 * text view of {@link Screen}; the view tracker that setup starts applies it to each such screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewSessionTest {

    /**
     * The device app; Robolectric's activities tell their lifecycle to its own application, so the app hands that
     * one the library's callbacks.
     */
    static class Device extends SessionJobsTest.Device {
        @Override
        public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callback);
        }
    }

    public static class Screen extends Activity {
        TextView text;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            text = new TextView(this);
            text.setText("own");
            setContentView(text);
        }
    }

    @Before
    public void start() throws Exception {
        SessionJobsTest.start(new Device());
    }

    /** Lets the engine's steps, its notices on the pool and the main-thread callbacks run. */
    private static void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            SessionJobsTest.settle();
            while (ExecutorHolder.pool.getActiveCount() > 0 || !ExecutorHolder.pool.getQueue().isEmpty()) {
                Thread.sleep(10);
            }
        }
        SessionJobsTest.settle();
    }

    private static Screen screen() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        settle();
        return screen;
    }

    /** The metadata as a finished sync hands it to the session's engine: a root variant with the items, if any. */
    private static void load(VariantItem... items) throws Exception {
        ExperimentConfig tree = SessionJobsTest.make(ExperimentConfig.class, 4, "config", 1, Collections.<String>emptyList(),
                Collections.singletonList("k"), FilterSet.EMPTY, RuleSet.DEFAULT, Collections.<Trigger>emptyList(),
                Collections.<Bucket>emptyList(), Collections.<ServiceSpec>emptyList(),
                items.length == 0 ? Collections.<VariantSpec>emptyList()
                        : Collections.singletonList(SessionJobsTest.gate(SessionJobsTest.variant(11, 1, items))));
        // metadata with another content comes with another etag
        Apptimize.session.getStore().processMetadata(tree, "urls", "etag" + items.length);
        settle();
    }

    private static PathItem change(Screen screen, String key, Object value) {
        List<AttributeMap> path = Apptimize.views.trackerRegistry.getTracker(screen.text).getViewPath();
        return new PathItem(new PathEntry(path, Collections.<Item>singletonList(new Attribute(null, key, value))));
    }

    @Test
    public void afterAResetOnlyTheNewSessionsVariantsChangeViews() throws Exception {
        Screen first = screen();
        load(change(first, "text", "changed"));
        assertEquals("changed", first.text.getText().toString());

        Apptimize.reset();
        load();
        assertEquals("own", screen().text.getText().toString());
        assertEquals("own", first.text.getText().toString());
    }

    @Test
    public void aVariantSetsTheBackgroundColourAndTheOriginalComesBack() throws Exception {
        Screen screen = screen();
        load(change(screen, "background", 0xff00ff00));
        assertEquals(0xff00ff00, ((ColorDrawable) screen.text.getBackground()).getColor());

        load();
        assertNull(screen.text.getBackground());
    }

    @Test
    public void aVariantSetsAnImageTheResourceLoaderHoldsAndTheAppsColourComesBack() throws Exception {
        Screen screen = screen();
        screen.text.setBackgroundColor(0xff0000ff);
        URI image = new URI("https://example.com/background.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ResourceCacheHolder.install(new UriStore(screen.getCacheDir()));
        try {
            ResourceCacheHolder.store.put(image, png.toByteArray());
            load(change(screen, "background", image.toString()));
            assertEquals(1, ((BitmapDrawable) screen.text.getBackground()).getBitmap().getWidth());

            load();
            assertEquals(0xff0000ff, ((ColorDrawable) screen.text.getBackground()).getColor());
        } finally {
            ResourceCacheHolder.install(null);
        }
    }
}
