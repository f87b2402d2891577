/*
 * Draws the viewfinder as a stroked rounded rectangle and leaves a gap in its bottom edge for a
 * logo when the logo fits. drawOverlay rebuilds the path only when the target rect changes;
 * setCornerRadius and setShowLogo clear the cached bounds to force a rebuild. Corners are drawn as
 * cubic curves that approximate quarter circles.
 */
package com.belritra.barcodepicker.internal.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class RoundedViewfinder extends ViewfinderBase {
  private Paint paint;

  private Path path;

  private Rect lastBounds = null;

  public RoundedViewfinder(Context context, boolean isLandscape, ViewfinderBase previous) {
    super(context, isLandscape, previous);
  }

  public RoundedViewfinder(Context context, boolean isLandscape) {
    this(context, isLandscape, null);
  };

  protected void resetDefaults() {
    // A new path and paint replace any earlier ones before the base defaults are applied.
    path = new Path();

    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);

    super.resetDefaults();
  }

  @Override
  public void setAlpha(int alpha) {
    super.setAlpha(alpha);
    // The value is applied as the full ARGB paint color.
    paint.setColor(alpha);
  }

  @Override
  public void setStrokeWidth(int width) {
    super.setStrokeWidth(width);
    // The base keeps the width in dp and the paint gets it in pixels.
    paint.setStrokeWidth(scale(width));
  }

  @Override
  public void setCornerRadius(int radius) {
    super.setCornerRadius(radius);
    // Clearing the cached bounds forces drawOverlay to rebuild the path with the new radius.
    lastBounds = null;
  }

  @Override
  void setShowLogo(boolean showLogo) {
    super.setShowLogo(showLogo);
    lastBounds = null;
  }

  @Override
  public boolean shouldShowLogo() {
    // The logo fits only if the viewfinder is wider than logo width plus logo height plus two
    // corner radii, and taller than scale(6); for example a 60x20 logo with radius 10 needs more
    // than 100 px of width.
    int requiredWidth = mLogo.getLogoWidth()
        + mLogo.getLogoHeight()
        + (getCornerRadius() * 2);
    int requiredHeight = scale(6);

    Rect r = computeViewfinderRect();
    return super.shouldShowLogo() && requiredWidth < r.width() && requiredHeight < r.height();
  }

  @Override
  void drawOverlay(Context context, Canvas canvas, Rect targetRect) {
    // The path is rebuilt only when the target rect differs from the last one or the corner radius
    // or logo visibility has changed.
    if (lastBounds == null || !lastBounds.equals(targetRect)) {
      path.reset();

      int logoWidth = mLogo.getLogoWidth();
      int logoHeight = mLogo.getLogoHeight();
      int logoMargin = scale(2);

      boolean shouldShowLogo = shouldShowLogo();
      if (!shouldShowLogo) {
        // Zero sizes make the gap disappear, so the bottom edge closes fully.
        logoWidth = logoHeight = logoMargin = 0;
      }

      // The radius is capped at half of each side; a 200x40 rect with a scaled radius of 30 gets
      // 20.
      int radius = Math.min(targetRect.height() / 2,
          Math.min(targetRect.width() / 2, scale(getCornerRadius())));

      if (!shouldShowLogo) {
        path.moveTo(targetRect.right - radius, targetRect.bottom);
      } else {
        // The stroke starts to the left of the logo gap; with right 500, a 60x20 logo and margin 4
        // it starts at x 412, runs round the rect and stops at x 480, leaving a 68 px gap.
        path.moveTo(targetRect.right - logoWidth - logoMargin * 2 - logoHeight, targetRect.bottom);
      }
      path.lineTo(targetRect.left + radius, targetRect.bottom);
      cubicCorner(targetRect.left + radius, targetRect.bottom,
          targetRect.left, targetRect.bottom,
          targetRect.left, targetRect.bottom - radius);
      path.lineTo(targetRect.left, targetRect.top + radius);
      cubicCorner(targetRect.left, targetRect.top + radius,
          targetRect.left, targetRect.top,
          targetRect.left + radius, targetRect.top);
      path.lineTo(targetRect.right - radius, targetRect.top);
      cubicCorner(targetRect.right - radius, targetRect.top,
          targetRect.right, targetRect.top,
          targetRect.right, targetRect.top + radius);
      path.lineTo(targetRect.right, targetRect.bottom - radius);
      cubicCorner(targetRect.right, targetRect.bottom - radius,
          targetRect.right, targetRect.bottom,
          targetRect.right - radius, targetRect.bottom);
      if (!shouldShowLogo) {
        path.lineTo(targetRect.right - radius, targetRect.bottom);
      } else {
        path.lineTo(targetRect.right - logoHeight, targetRect.bottom);
      }


      // Stores the same Rect object that was passed in, which later calls compare with equals.
      lastBounds = targetRect;
    }

    canvas.drawPath(path, paint);
  }

  // This constant seems to provide an approximation of a circular arc
  // using a cubic bezier curve.
  private final static float CUBIC_CORNER_AMOUNT = 0.55222845f;

  /**
   * Each control point moves from an end point toward the corner by the constant fraction; from
   * (10,0) through corner (0,0) to (0,10) the control points are (4.48,0) and (0,4.48).
   */
  private void cubicCorner(float pX, float pY, float cX, float cY, float eX, float eY) {
    float c1X = pX + (cX - pX) * CUBIC_CORNER_AMOUNT;
    float c1Y = pY + (cY - pY) * CUBIC_CORNER_AMOUNT;
    float c2X = eX + (cX - eX) * CUBIC_CORNER_AMOUNT;
    float c2Y = eY + (cY - eY) * CUBIC_CORNER_AMOUNT;
    path.cubicTo(c1X, c1Y, c2X, c2Y, eX, eY);
  }
}
