/*
 * Holds the image for one button state: either a bitmap handed in, or a drawable resource decoded
 * on request. getBitmap prefers the given bitmap. Otherwise loadBitmap reuses a softly referenced
 * decode, which the garbage collector may drop under memory pressure, forcing a fresh decode on
 * the next call. When the logo flag is set, the resource is also decoded unscaled and its middle
 * pixel row is checked against the stored checksum, throwing on a mismatch or a missing resource.
 */
package com.belritra.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;

@SuppressLint("ViewConstructor")
public class StateImage {

  private int resourceId = 0;

  private Bitmap bitmap = null;

  private int checksum = 0;

  private boolean isLogo = false;

  private SoftReference<Bitmap> cachedBitmap = null;

  public StateImage(int _resourceId) {
    resourceId = _resourceId;
  }

  public StateImage(int _resourceId, int _checksum) {
    resourceId = _resourceId;
    checksum = _checksum;
    isLogo = false;
  }

  public StateImage(Bitmap _bitmap) {
    bitmap = _bitmap;
  }

  public void setResourceId(int _resourceId) {
    resourceId = _resourceId;
  }

  public Bitmap getBitmap(Context context) {
    // A supplied bitmap always wins over the resource id, even if both are set.
    return bitmap != null ? bitmap : loadBitmap(context, resourceId);
  }

  public void setBitmap(Bitmap _bitmap) {
    bitmap = _bitmap;
    // Dropping the soft cache keeps a later load from returning a decode made before this change.
    cachedBitmap = null;
  }

  private Bitmap loadBitmap(Context context, int resourceId) {
    Bitmap result;
    if (cachedBitmap != null && cachedBitmap.get() != null) {
      result = cachedBitmap.get();
    } else if (resourceId > 0) {
      if (isLogo) {
        // Provide protection against simple changing of the logo.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false; // Disable Density specific resource loading.
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        // The check runs on a separate unscaled decode, so the pixel row is the same on every
        // screen density.
        verifyChecksum(logo);
      }
      result = BitmapFactory.decodeResource(context.getResources(), resourceId);
      cachedBitmap = new SoftReference<Bitmap>(result);
    } else if (isLogo) {
      throw new RuntimeException("Invalid logo image");
    } else {
      result = null;
    }
    return result;
  }

  private void verifyChecksum(Bitmap logo) {
    int width = logo.getWidth();
    int height = logo.getHeight();
    int[] pixels = new int[width];
    // Only one row is read, at height / 2 (row 50 of a 101-pixel image), into a buffer one row
    // wide.
    logo.getPixels(pixels, 0, width, 0, height / 2, width, 1);
    int calculatedChecksum = computeChecksum(pixels);
    if (calculatedChecksum != checksum) {
      throw new RuntimeException("Invalid logo image");
    }
  }

  private int computeChecksum(int[] pixels) {
    int result = 0;
    for (int pixel : pixels) {
      // Int overflow wraps silently, so the sum stays 32-bit and does not depend on pixel order.
      result += pixel * -1640531535;
    }
    return result;
  }
}
