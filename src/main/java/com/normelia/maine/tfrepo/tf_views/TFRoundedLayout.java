/*
 * LinearLayout whose background is a filled rounded rectangle with a 3-pixel gray ring drawn over
 * its edge. The fill is white unless a bg_color attribute is given. Each constructor sets white
 * first, keeps the context, reads that attribute when an AttributeSet is present, and only then
 * builds the background, so the color is settled before applyBackground uses it.
 */
package com.normelia.maine.tfrepo.tf_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.normelia.maine.tfrepo.Resources2;

public class TFRoundedLayout extends LinearLayout {

    /**
     * Kept for obtainStyledAttributes in readAttributes.
     */
    private Context context;
    private int bgColor;

    public TFRoundedLayout(Context context) {

        super(context);
        bgColor = Color.WHITE;
        this.context = context;

        applyBackground();
    }

    public TFRoundedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgColor = Color.WHITE;
        this.context = context;

        readAttributes(attrs);
        applyBackground();

    }

    @SuppressLint("NewApi")
    public TFRoundedLayout(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

        bgColor = Color.WHITE;
        this.context = context;

        readAttributes(attrs);
        applyBackground();

    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                Resources2.Styleable.RoundedStyle);

        // Only attributes actually set in XML are visited, so a missing bg_color leaves the white
        // default in place.
        final int N = attributes.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = attributes.getIndex(i);
            if (attr == Resources2.Styleable.RoundedStyle_bg_color) {
                bgColor = attributes.getColor(attr, Color.WHITE);
            }
        }
        // Releases the TypedArray once the color has been copied out.
        attributes.recycle();
    }

    @SuppressLint("NewApi")
    private void applyBackground() {

        //Get background
        PaintDrawable bgShape = new PaintDrawable();
        // Bottom layer is the fill, with corners of radius 10.
        bgShape.getPaint().setColor(bgColor);
        bgShape.setCornerRadius(10.0F);
        float[] outerRadius = {10, 10, 10, 10, 10, 10, 10, 10};
        RectF inset = new RectF(3,3,3,3);
        float[] innerRadius = {10,10,10,10,10,10,10,10};
        // With an inset, RoundRectShape draws only the ring between the outer rounded edge and an
        // inner one 3 pixels in. Drawn above the fill, it forms the gray border.
        ShapeDrawable stroke = new ShapeDrawable(new RoundRectShape(outerRadius, inset, innerRadius));
        stroke.getPaint().setColor(Color.GRAY);

        Drawable[] layers = {bgShape, stroke};
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // setBackground exists only from API 16; older versions use setBackgroundDrawable, which
        // applies the same drawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            this.setBackground(layerDrawable);
        } else {
            this.setBackgroundDrawable(layerDrawable);
        }

    }
}
