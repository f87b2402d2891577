/*
 * ImageView that scales its drawable to fill the view height and centers it horizontally. The fit
 * matrix is recomputed whenever a new image is set and after every measure pass, so it follows
 * size changes. scaleType starts at FIT_HEIGHT and is only read here.
 */
package com.normelia.maine.tfrepo.tf_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class TFScalingImageView extends ImageView {

    /**
     * Under FIT_WIDTH no matrix is applied at all.
     */
    private TFScaleType scaleType = TFScaleType.FIT_HEIGHT;

    public static enum TFScaleType {
        FIT_WIDTH,
        FIT_HEIGHT
    }

    /**
     * 0 until setTintColor is called, and no color filter is set before then.
     */
    private int tintColor = 0;

    public TFScalingImageView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setScaleType(ImageView.ScaleType.MATRIX);
        applyFitMatrix();
    }

    public int getTintColor() {
        return tintColor;
    }

    public void setTintColor(int tintColor) {

        this.tintColor = tintColor;
        // MULTIPLY darkens each pixel channel by the tint; white would leave the image unchanged.
        this.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
    }

    private void applyFitMatrix() {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            int dWidth = drawable.getIntrinsicWidth();
            int dHeight = drawable.getIntrinsicHeight();
            int vWidth = getCurrentWidth();
            int vHeight = getCurrentHeight();

            // FIT_WIDTH leaves the image matrix unchanged
            if (scaleType == TFScaleType.FIT_HEIGHT){

                // For example, a 300x200 view and a 100x50 drawable give scale 4, a 400-wide
                // image, and an X offset of (300-400)/2 = -50, cropping 50 pixels on each side.
                float scale = (float) vHeight / (float) dHeight;
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate((vWidth - (dWidth * scale)) / 2, 0);
                setImageMatrix(matrix);
            }


        } else {
            // Without a drawable the matrix is reset to identity.
            setImageMatrix(new Matrix());
        }
    }

    private int getCurrentHeight() {

        int vHeight = getHeight();

        // Before layout getHeight is 0, so the size from the last measure pass is used.
        if (vHeight <= 0) {
            vHeight = getMeasuredHeight();
        }
        return vHeight;
    }

    private int getCurrentWidth() {
        int vWidth = getWidth();

        if (vWidth <= 0) {
            vWidth = getMeasuredWidth();
        }
        return vWidth;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyFitMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyFitMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyFitMatrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after super.onMeasure so the measured size the fit depends on is available.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyFitMatrix();
    }
}
