package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Converts Drawables to and from URIs.
 */
public interface DrawableUriMapper {

    /**
     * Get a URI corresponding to a Drawable object.
     */
    URI toUri(Drawable drawable) throws URISyntaxException;

    /**
     * Release a Drawable object.
     */
    void release(Drawable drawable);

    /**
     * Get a Drawable object corresponding to a URI.
     */
    Drawable fromUri(URI uri);

    /**
     * @return the resources object used by this mapper.
     */
    Resources getResources();
}
