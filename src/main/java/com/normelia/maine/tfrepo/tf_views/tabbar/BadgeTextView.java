/*
 * A text view whose background is a filled rounded rectangle with a corner radius of half its
 * height, giving pill-shaped badges; the shape is rebuilt on each size change.
 */
package com.normelia.maine.tfrepo.tf_views.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.widget.TextView;

import com.normelia.maine.tfrepo.util.FontStyle;

public class BadgeTextView extends TextView {
    private int backgroundColor = Color.RED;
    private ShapeDrawable background = null;

    public BadgeTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The height is unknown at construction, so corners start square until the first size
        // change supplies the real height.
        applyBackground(0);
        setPadding(15, 5, 15, 5);
    }

    /**
     * Replaces the whole background drawable, using the pre-API-16 setter on older platforms.
     */
    @SuppressWarnings("deprecation")
    private void applyBackground(int height) {
        float radius = height/2.0f;
        RoundRectShape rectShape = new RoundRectShape(new float[]{radius,radius,radius,radius,radius,radius,radius,radius}, null, null);
        background = new ShapeDrawable(rectShape);
        background.getPaint().setColor(backgroundColor);
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height , int oldWidth , int oldHeight){
        applyBackground(height);
        super.onSizeChanged(width,height,oldWidth,oldHeight);
    }

    /**
     * The colour is only stored here; it is applied when applyBackground next runs, which happens
     * on a size change.
     */
    public void applyStyle(TextStyle style) {
        backgroundColor = style.color;
        FontStyle.applyTo(style.font, this);
    }
}
