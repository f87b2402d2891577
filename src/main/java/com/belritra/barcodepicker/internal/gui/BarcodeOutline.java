/*
 * Draws the outline of a detected barcode as a closed, stroked four-sided path. setDetectedCode
 * rebuilds the path from the quadrilateral's corners, and draw strokes it only while the outline
 * is visible. Corner coordinates are used as given, so the caller's canvas transform decides where
 * they land on screen. The constructor sets up the paint and the default style before the first
 * draw.
 */
package com.belritra.barcodepicker.internal.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.belritra.base.display.DisplayUtils;
import com.belritra.recognition.Quadrilateral;

class BarcodeOutline {
  private Paint paint;
  private Path path;

  private int color;
  private int strokeWidth;
  private boolean visible;

  private float scaleFactor = 0;

  Quadrilateral detectedCode;

  public BarcodeOutline(Context context) {
    // Pixels per dp: DisplayUtils.dpToPx of 100 divided by 100, so scale(n) maps dp to pixels; if
    // 100 dp were 300 px, scale(1) would be 3.
    scaleFactor = DisplayUtils.dpToPx(context, 100) * 0.01f;

    visible = true;

    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);

    path = new Path();

    // With detectedCode still null this only resets the path, so an outline drawn before any code
    // is set strokes nothing.
    updatePath();
    resetStyle();
  }

  protected int scale(int value) {
    return Math.round(scaleFactor * value);
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void resetStyle() {
    this.setColor(Color.rgb(57, 192, 204));
    this.setLineWidth(1);
  }

  public void setColor(int color) {
    this.color = color;
    paint.setColor(color);
  }

  public void setLineWidth(int width) {
    // The stored width is already in pixels; with a scale factor of 3, setLineWidth(1) gives a 3
    // px stroke.
    strokeWidth = scale(width);
    paint.setStrokeWidth(strokeWidth);
  }

  public void setDetectedCode(Quadrilateral barcode) {
    detectedCode = barcode;
    updatePath();
  }

  private void updatePath() {
    // Reset first so a previous quadrilateral never remains; a null code leaves the path empty.
    path.reset();

    if (detectedCode != null) {
      path.moveTo(detectedCode.topLeft.x, detectedCode.topLeft.y);
      path.lineTo(detectedCode.topRight.x, detectedCode.topRight.y);
      path.lineTo(detectedCode.bottomRight.x, detectedCode.bottomRight.y);
      path.lineTo(detectedCode.bottomLeft.x, detectedCode.bottomLeft.y);
      path.close();
    }
  }

  public final void draw(Canvas canvas) {
    if (visible) {
      canvas.drawPath(path, paint);
    }
  }
}
