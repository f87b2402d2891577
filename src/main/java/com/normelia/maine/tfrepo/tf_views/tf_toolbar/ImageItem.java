/*
 * Toolbar item shown as an image. getOrCreateImageView builds a single `TFScalingImageView` on
 * first use and calls bindView, which pushes the color and click listener stored in the base
 * class. Before that, applyColor and applyClickListener do nothing, so values set early are
 * applied at creation.
 */
package com.normelia.maine.tfrepo.tf_views.tf_toolbar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.normelia.maine.tfrepo.tf_views.TFScalingImageView;

public class ImageItem extends ToolbarItem<ImageView> {

    private TFScalingImageView imageView = null;

    @Override
    public ImageView createView(Context context) {
        return getOrCreateImageView(context);
    }

    @Override
    protected void applyColor(int color) {
        if (imageView != null) {
            imageView.setTintColor(color);
        }
    }

    @Override
    protected void applyClickListener(View.OnClickListener clickListener) {
        if (imageView != null) {
            imageView.setOnClickListener(clickListener);
        }
    }

    /**
     * Later calls return the same instance, so bindView runs only once per item.
     */
    public ImageView getOrCreateImageView(Context context) {
        if (imageView == null) {
            imageView = new TFScalingImageView(context);
            bindView(imageView);
        }
        return imageView;
    }
}
