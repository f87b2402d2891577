/*
 * An image button that can be drawn turned by a fixed angle. When the rotation is non-zero,
 * onMeasure swaps the measured width and height, and draw shifts and rotates the canvas around the
 * parent's drawing.
 */
package com.belritra.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;

@SuppressLint("ViewConstructor")
public class RotatedImageButton extends StateImageButton {

  /**
   * Angle in degrees handed to Canvas.rotate; 0 leaves measuring and drawing exactly as the parent
   * does them.
   */
  private int rotation = 0;

  public RotatedImageButton(Context context, com.belritra.base.geometry.Placement rect, int rotation) {
    super(context, rect);
    this.rotation = rotation;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (rotation != 0) {
      // Rotated button: swap height and width
      setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
  }

  @Override
  public void draw(Canvas canvas) {

    if (rotation != 0) {
      canvas.save();
      // The shift uses the already-swapped width before rotating about the top-left corner, and
      // save/restore keep the transform from reaching later drawing.
      canvas.translate(0, getWidth());
      canvas.rotate(rotation, 0, 0);
    }

    super.draw(canvas);

    if (rotation != 0) {
      canvas.restore();
    }
  }
}
