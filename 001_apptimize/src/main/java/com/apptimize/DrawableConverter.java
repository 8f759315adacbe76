package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.util.ArrayList;

import lombok.SneakyThrows;

public class DrawableConverter {
  @SneakyThrows
  public static CustomDrawable wrapDrawable(Drawable source) {
    if (source == null) {
      return new EmptyCustomDrawable();
    }

    DrawableInsets padding = DrawableInsets.fromDrawable(source);
    Drawable sourceInner = DrawableInsets.unwrapInset(source);

    if (sourceInner instanceof BitmapDrawable) {
      return new BitmapCustomDrawable(padding, (BitmapDrawable)sourceInner);
    }

    if (sourceInner instanceof ColorDrawable) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        ColorDrawable colorDrawable = (ColorDrawable)sourceInner;
        return new ColorCustomDrawable(padding, colorDrawable.getColor());
      } else {
        throw new ApptimizeException2(ERROR_MESSAGE);
      }
    }

    if (sourceInner instanceof StateListDrawable) {
      StateListDrawable converted = (StateListDrawable)sourceInner;
      return new StateListCustomDrawable(padding, converted, new ArrayList<>());
    }

    throw new DrawableException(sourceInner);
  }

  // The constant is XOR-decoded with a five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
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
