/*
 * Holds four corner points in the fixed order top-left, top-right, bottom-right, bottom-left, the
 * order the constructor takes them; the fields are final, but the PointF objects stay mutable.
 */
package com.belritra.recognition;

import android.graphics.PointF;

/**
 * Four corners in frame pixels.
 */
public class Quadrilateral {
    public final PointF topLeft;
    public final PointF topRight;
    public final PointF bottomRight;
    public final PointF bottomLeft;

    public Quadrilateral(PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }
}
