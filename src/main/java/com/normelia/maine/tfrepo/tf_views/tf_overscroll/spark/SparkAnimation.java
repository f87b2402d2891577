/*
 * Draws one spark, a single straight line segment, and fades its alpha over time. The line is
 * stored relative to its own midpoint, so the caller must move the canvas to `center` (plus any
 * offset) before calling draw. The fade is driven by the platform `Animation` machinery: startFade
 * sets the alpha endpoints and restarts, and each `getTransformation` call the host makes runs
 * applyTransformation, which writes the interpolated alpha into the paint used by draw.
 */
package com.normelia.maine.tfrepo.tf_views.tf_overscroll.spark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Random;

public class SparkAnimation extends Animation {
    public PointF center;
    public float drift;
    public int index;
    private final Paint paint;
    private PointF startVector, endVector;
    private float startAlpha = 1.0f, endAlpha = 0.4f;

    public SparkAnimation(int sparkIndex, PointF linePoint1, PointF linePoint2, int strokeColor, int strokeWidth) {
        this.paint = new Paint();
        this.index = sparkIndex;
        // The midpoint becomes the spark's anchor, and both endpoints are kept as offsets from it,
        // so rotating or scaling the canvas about the origin turns the line about its middle.
        center = new PointF((linePoint1.x + linePoint2.x) / 2, (linePoint1.y + linePoint2.y) / 2);
        startVector = new PointF(linePoint1.x - center.x, linePoint1.y - center.y);
        endVector = new PointF(linePoint2.x - center.x, linePoint2.y - center.y);
        setColor(strokeColor);
        setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * nextInt(maxX) gives 0..maxX-1, so drift lands in 1..maxX (for maxX = 540, n = 0 gives 540
     * and n = 539 gives 1). maxX must be positive, or nextInt throws.
     */
    public void randomizeDrift(int maxX) {
        Random r = new Random();
        drift = (-r.nextInt(maxX)) + maxX;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the two endpoints, e.g. 1.0 to 0.4 at time 0.5 gives 0.7.
        setAlpha(startAlpha + (endAlpha - startAlpha) * interpolatedTime);
    }

    public void startFade(float from, float to) {
        startAlpha = from;
        endAlpha = to;
        start();
    }

    public void setAlpha(float alpha) {
        // Maps 0..1 to the paint's 0..255 range; 0.4 becomes 102.
        paint.setAlpha((int) (alpha * 255));
    }

    public void draw(Canvas c) {
        c.drawLine(startVector.x, startVector.y, endVector.x, endVector.y, paint);
    }
}
