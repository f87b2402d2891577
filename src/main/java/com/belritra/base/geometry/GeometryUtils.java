/*
 * Returns a new rectangle of the input's size centred on a point, leaving the input unchanged.
 * E.g. a 10×4 rect at (5, 5) gives (0, 3, 10, 7).
 */
package com.belritra.base.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

public class GeometryUtils {

    public static RectF centerRectAt(RectF rect, PointF position) {
        float width = (rect.right - rect.left) / 2.0f;
        float height = (rect.bottom - rect.top) / 2.0f;
        RectF oMarker = new RectF(position.x - width, position.y - height,
                position.x + width, position.y + height);
        return oMarker;
    }

}
