/*
 * Base for toolbar items: it stores the item's color and click listener, and subclasses apply them
 * to their own view. Setters store a value and then call the subclass hook. bindView replays both
 * stored values, so a subclass must assign its view field before calling bindView, or the hooks
 * find no view.
 */
package com.normelia.maine.tfrepo.tf_views.tf_toolbar;

import android.content.Context;
import android.view.View;

public abstract class ToolbarItem<T extends View> {

    private int color = 0;
    private View.OnClickListener clickListener = null;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        applyColor(this.color);
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        applyClickListener(this.clickListener);
    }

    public abstract T createView(Context context);

    protected abstract void applyColor(int color);

    protected abstract void applyClickListener(View.OnClickListener clickListener);

    protected void bindView(T view) {
        // The view argument is not used here; the hooks act on the subclass's own field.
        applyColor(getColor());
        applyClickListener(getClickListener());
    }
}
