/*
 * Plain View drawn as a white rounded rectangle with a 3-pixel gray ring border. Every constructor
 * installs the same fixed background, with no attribute or color option.
 */
package com.normelia.maine.tfrepo.tf_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

public class TFRoundedView extends View {


    public TFRoundedView(Context context) {

        super(context);
        applyBackground();
    }

    public TFRoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public TFRoundedView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        applyBackground();
    }

    @SuppressLint("NewApi")
    private void applyBackground() {

        //Get background
        PaintDrawable bgShape = new PaintDrawable();
        // Bottom layer is a white fill whose corners have radius 10.
        bgShape.getPaint().setColor(Color.WHITE);
        bgShape.setCornerRadius(10.0F);
        float[] outerRadius = {10, 10, 10, 10, 10, 10, 10, 10};
        RectF inset = new RectF(3,3,3,3);
        float[] innerRadius = {10,10,10,10,10,10,10,10};
        // The inset turns the shape into a ring 3 pixels wide that sits over the fill's edge.
        ShapeDrawable stroke = new ShapeDrawable(new RoundRectShape(outerRadius, inset, innerRadius));
        stroke.getPaint().setColor(Color.GRAY);

        Drawable[] layers = {bgShape, stroke};
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // setBackground exists only from API 16; older versions fall back to
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            this.setBackground(layerDrawable);
        } else {
            this.setBackgroundDrawable(layerDrawable);
        }

    }
}
