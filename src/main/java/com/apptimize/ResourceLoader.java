package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The resources (images) that the variants' view changes name by URI: they are downloaded into the disk cache
 * ({@link UriStore}, as {@link ResourceCacheHolder} holds it) before the changes are applied, and each stored one is told
 * to the registered listener (the preview session). As the drawable properties' mapper it makes the stored images
 * into drawables and knows each such drawable's URI.
 */
class ResourceLoader implements DrawableUriMapper {
    static final String TAG = ResourceLoader.class.getSimpleName();

    private final Resources resources;
    private final ApiClient client;
    private final ActivityTaskRunner executor;
    volatile UriLoadListener loadListener;
    private final Map<Drawable, URI> imageUris = new WeakHashMap<Drawable, URI>();

    ResourceLoader(Resources resources, ApiClient client, ActivityTaskRunner executor) {
        this.resources = resources;
        this.client = client;
        this.executor = executor;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    // The URI of an image this loader made into the drawable, else null.
    @Override
    public URI toUri(Drawable drawable) {
        return imageUris.get(drawable);
    }

    @Override
    public void release(Drawable drawable) {
        imageUris.remove(drawable);
    }

    // The stored image of the URI as a drawable; null when the cache does not hold it as an image.
    @Override
    public Drawable fromUri(URI uri) {
        UriStore store = ResourceCacheHolder.store;
        Bitmap bitmap = store == null || !store.contains(uri) ? null : BitmapFactory.decodeFile(store.fileFor(uri).getPath());
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = new BitmapDrawable(resources, bitmap);
        imageUris.put(drawable, uri);
        return drawable;
    }

    void registerListener(UriLoadListener listener) {
        this.loadListener = listener;
    }

    // True when every resource that the entries name is in the cache.
    boolean hasAllResources(List<PathEntry> entries) {
        return allStored(urisOf(entries));
    }

    // Downloads in the background what the entries name; once all are stored, runs the callback on the runner.
    void load(final List<PathEntry> entries, final SdkTask callback) {
        ExecutorHolder.pool.execute(new Runnable() {
            @Override
            public void run() {
                if (fetchAll(urisOf(entries))) {
                    executor.scheduleNow(callback);
                }
            }
        });
    }

    // Before new metadata (FRESH) is applied its resources are downloaded; metadata read back from the cache
    // (CACHED) goes with what the cache holds. The callback, if any, is told whether all are there.
    void request(MetadataSource kind, MetadataRoot source, EvalContext context, Callback callback) {
        Set<URI> uris = source == null ? Collections.<URI>emptySet() : urisOf(source.getActions());
        boolean ready = kind == MetadataSource.CACHED ? allStored(uris) : fetchAll(uris);
        if (callback != null) {
            if (ready) {
                callback.onDone();
            } else {
                callback.onFailure();
            }
        }
    }

    private boolean allStored(Set<URI> uris) {
        UriStore store = ResourceCacheHolder.store;
        for (URI uri : uris) {
            if (store == null || !store.contains(uri)) {
                return false;
            }
        }
        return true;
    }

    private boolean fetchAll(Set<URI> uris) {
        UriStore store = ResourceCacheHolder.store;
        boolean all = true;
        for (URI uri : uris) {
            if (store != null && store.contains(uri)) {
                continue;
            }
            byte[] body = download(uri);
            if (store == null || body == null) {
                ApptimizeLog.logWarning(TAG, uri.toString());
                all = false;
                continue;
            }
            store.put(uri, body);
            UriLoadListener listener = loadListener;
            if (listener != null) {
                listener.onLoaded(uri);
            }
        }
        return all;
    }

    private byte[] download(URI uri) {
        final AtomicReference<byte[]> body = new AtomicReference<byte[]>();
        client.fetchResource(uri.toString(), new ResponseCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result, HttpURLConnection connection) {
                body.set(result);
            }

            @Override
            public void onNotModified() {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onSkipped() {
            }
        });
        return body.get();
    }

    // The http(s) URIs among the values of the entries' attribute changes.
    static Set<URI> urisOf(List<PathEntry> entries) {
        Set<URI> uris = new LinkedHashSet<URI>();
        if (entries != null) {
            for (PathEntry entry : entries) {
                for (Item item : entry.items) {
                    if (item instanceof Attribute) {
                        collect(((Attribute) item).getValue(), uris);
                    }
                }
            }
        }
        return uris;
    }

    private static void collect(Object value, Set<URI> uris) {
        if (value instanceof String) {
            try {
                URI uri = new URI((String) value);
                if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                    uris.add(uri);
                }
            } catch (URISyntaxException e) {
                // not a URI: a plain value
            }
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                collect(json.opt(keys.next()), uris);
            }
        } else if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            for (int i = 0; i < json.length(); i++) {
                collect(json.opt(i), uris);
            }
        }
    }
}
