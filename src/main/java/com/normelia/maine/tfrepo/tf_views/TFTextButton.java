/*
 * TextView styled as a simple text button: every constructor applies 16sp black text, centered
 * both horizontally and vertically.
 */
package com.normelia.maine.tfrepo.tf_views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TFTextButton extends TextView {
    /**
     * A text button style
     */
    public TFTextButton(Context context) {
        super(context);
        initStyle();
    }

    public TFTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public TFTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    private void initStyle() {
        // setTextSize(float) uses scaled pixels, so the text follows the user's font size setting.
        this.setTextSize(16.0f);
        this.setTextColor(Color.BLACK);
        this.setGravity(Gravity.CENTER);
    }
}
