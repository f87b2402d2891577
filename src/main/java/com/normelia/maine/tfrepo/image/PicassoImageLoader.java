/*
 * Wraps one Picasso instance to load image uris into ImageViews. Each load method skips a null or
 * blank uri and leaves the view untouched; otherwise it starts an asynchronous request. The
 * variants can add a placeholder that is also shown on error, a completion callback, or both.
 * setPicasso swaps in another instance but ignores null, so the field always holds the instance
 * made in the constructor or a later non-null one.
 */
package com.normelia.maine.tfrepo.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PicassoImageLoader {
    private Picasso picasso = null;

    public PicassoImageLoader(Context context) {
        picasso = Picasso.with(context);
    }

    public void setPicasso(Picasso picasso) {
        if (null != picasso)
            this.picasso = picasso;
    }

    public void load(String uri, ImageView imageView) {
        // A whitespace-only string such as "  " is skipped just like null.
        if (uri != null && uri.trim().length() != 0)
            picasso.load(uri).into(imageView);
    }

    public void loadWithResourcePlaceholder(String uri, ImageView imageView, int resourceId) {
        if (uri != null && uri.trim().length() != 0)
            picasso.load(uri).placeholder(resourceId).error(resourceId).into(imageView);
    }

    public void loadWithDrawablePlaceholder(String uri, ImageView imageView,
                                            Drawable placeHolder, Callback target) {
        if (uri != null && uri.trim().length() != 0)
            picasso.load(uri).placeholder(placeHolder).error(placeHolder).into(imageView, target);
    }

    public void loadWithCallback(String uri, ImageView imageView, Callback callback) {
        if (uri != null && uri.trim().length() != 0)
            picasso.load(uri).into(imageView, callback);
    }
}
