/*
 * Draws the viewfinder as a horizontal scan line bitmap across the viewfinder, white when
 * highlighted and blue otherwise. The viewfinder rect is narrowed to a band around its vertical
 * center, and the line is drawn rotated in landscape. A tint is passed to the drawer only when the
 * color differs from the default.
 */
package com.belritra.barcodepicker.internal.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.belritra.base.display.ResourceLookup;
import com.belritra.base.graphics.BitmapDrawer;
import com.belritra.base.widget.StateImage;

public class ScanLineViewfinder extends ViewfinderBase {
  private final StateImage blueLine;
  private final StateImage whiteLine;

  public ScanLineViewfinder(Context context, boolean fullscreen, ViewfinderBase previous) {
    super(context, fullscreen, previous);
    blueLine = new StateImage(ResourceLookup.getResourceId
        (context, "scan_line_blue", "raw"));
    whiteLine = new StateImage(ResourceLookup.getResourceId
        (context, "scan_line_white", "raw"));
  }

  protected Rect computeViewfinderRect() {
    Rect r = super.computeViewfinderRect();
    // The band is twice this tall; with a scale factor of 3 it is 90 px high, centered on the
    // original rect.
    int scanLineHalfHeight = scale(15);
    return new Rect(r.left, r.centerY() -
                    scanLineHalfHeight, r.right, r.centerY() +
                    scanLineHalfHeight);
  }

  @Override
  void drawOverlay(Context context, Canvas canvas, Rect targetRect) {
    Bitmap bitmapToDraw = null;
    int color = 0;

    if (isHighlighted()) {
      bitmapToDraw = whiteLine.getBitmap(context);
      // A tint is passed only when the color differs from the default teal, which is the same
      // value as BarcodeOutline's default; otherwise 0 is passed.
      if (getColor() != Color.rgb(57, 192, 204)) {
        color = getColor();
      }
    } else {
      bitmapToDraw = blueLine.getBitmap(context);
      // For the blue line the getAlpha value is the tint unless it equals opaque white.
      if (getAlpha() != 0xFFFFFFFF) {
        color = getAlpha();
      }
    }

    // The bitmap spans the full rect width and 14 scaled units of height centered on the rect,
    // rotated 270 degrees in landscape.
    BitmapDrawer.drawBitmap(context, canvas, bitmapToDraw,
        targetRect.left, targetRect.centerY() - scale(7), targetRect.right -
        targetRect.left, scale(14), false, isLandscape() ? 270 : 0, color);
  }
}
