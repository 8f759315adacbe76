/*
 * Converts between Android drawables and the plain values a view property is stored as, with
 * wrapDrawable classifying each drawable. toSource wraps a drawable and returns JSON null, a
 * colour int, a URI string from the mapper, or the wrapped form itself. toTarget turns each of
 * those forms back into a drawable. The mapper handles both directions of the URI case and
 * supplies the Resources that a wrapped form needs to rebuild itself.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * A drawable property's value and the Drawable it stands for: a number is a colour, a string the URI of an image
 * that the mapper (the resource loader) holds, JSON null no drawable; any other drawable the layer serves keeps its
 * custom form (wrapDrawable), which turns back into the drawable it describes.
 */
public class DrawableConverter implements Converter<Object, Drawable> {
  /**
   * Used by both directions: it maps drawables to URIs and back, and it supplies the Resources for
   * CustomDrawable.toDrawable.
   */
  private final DrawableUriMapper mapper;

  public DrawableConverter(DrawableUriMapper mapper) {
    this.mapper = mapper;
  }

  @Override
  public Object toSource(Drawable value) throws ViewPropertyException {
    // Wrapping first settles a null drawable before the mapper is asked, and a drawable whose
    // inner type can't be classified ends here with a DrawableException.
    CustomDrawable custom = wrapDrawable(value);
    if (custom instanceof EmptyCustomDrawable) {
      return JSONObject.NULL;
    }
    // This tests the outer value, so a ColorDrawable wrapped in an inset is not returned as a bare
    // colour and goes on to the mapper instead.
    if (value instanceof ColorDrawable) {
      return ((ColorCustomDrawable) custom).color;
    }
    try {
      URI uri = mapper.toUri(value);
      // When the mapper has no URI for the drawable, the wrapped form is returned so toTarget can
      // still rebuild it.
      return uri == null ? custom : uri.toString();
    } catch (URISyntaxException e) {
      throw new ViewPropertyException(e.toString());
    }
  }

  @Override
  public Drawable toTarget(Object value) throws ViewPropertyException {
    // Numbers are checked first and narrowed by intValue, so a Double of 2.9 becomes the colour
    // int 2.
    if (value instanceof Number) {
      return new ColorDrawable(((Number) value).intValue());
    }
    if (value instanceof CustomDrawable) {
      return ((CustomDrawable) value).toDrawable(mapper.getResources());
    }
    if (JSONObject.NULL.equals(value)) {
      return null;
    }
    try {
      // Only a String is parsed. Any other type, or a URI the mapper can't resolve, leaves image
      // null and falls through to the exception.
      Drawable image = value instanceof String ? mapper.fromUri(new URI((String) value)) : null;
      if (image != null) {
        return image;
      }
    } catch (URISyntaxException e) {
      // not an image's URI
    }
    throw new ViewPropertyException(String.valueOf(value));
  }

  @Override
  public Class<Object> getSourceType() {
    return Object.class;
  }

  @Override
  public Class<Drawable> getTargetType() {
    return Drawable.class;
  }

  /**
   * SneakyThrows lets the checked ViewPropertyException below escape although the method declares
   * no exceptions.
   */
  @SneakyThrows
  public static CustomDrawable wrapDrawable(Drawable source) {
    if (source == null) {
      return new EmptyCustomDrawable();
    }

    // Insets are read from the outer drawable before unwrapping, so the wrapper keeps them while
    // the type checks run on the inner drawable.
    DrawableInsets insets = DrawableInsets.fromDrawable(source);
    Drawable sourceInner = DrawableInsets.unwrapInset(source);

    if (sourceInner instanceof BitmapDrawable) {
      return new BitmapCustomDrawable(insets, (BitmapDrawable)sourceInner);
    }

    if (sourceInner instanceof ColorDrawable) {
      // ColorDrawable.getColor exists only from API level 11 (Honeycomb), so older platforms can't
      // report the colour and throw instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        ColorDrawable colorDrawable = (ColorDrawable)sourceInner;
        return new ColorCustomDrawable(insets, colorDrawable.getColor());
      } else {
        throw new ViewPropertyException(ERROR_MESSAGE);
      }
    }

    if (sourceInner instanceof StateListDrawable) {
      StateListDrawable converted = (StateListDrawable)sourceInner;
      return new StateListCustomDrawable(insets, converted, new ArrayList<>());
    }

    throw new DrawableException(sourceInner);
  }

  // The constant is XOR-decoded with a five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    // Each char is XORed with the key picked by its index modulo 5, so index 7 uses the third key.
    // The result is interned, which returns the pooled String.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 55;
          break;
        case 1:
          key = 87;
          break;
        case 2:
          key = 30;
          break;
        case 3:
          key = 77;
          break;
        default:
          key = 72;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String ERROR_MESSAGE = decode("");
}
