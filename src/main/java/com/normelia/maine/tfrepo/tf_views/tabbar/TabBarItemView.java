/*
 * Lays out one tab as a custom ViewGroup. A title is pinned to the bottom edge, a square icon sits
 * below the top padding, and an optional badge straddles the icon's top-right corner. onMeasure
 * sizes the icon from the height left over after the title and stores badgeOffset, which onLayout
 * reads to push the icon down by half the badge's height. Selection changes and the constructor
 * run refreshViews, which swaps font, icon URL and tint, then creates or removes the badge view
 * depending on the item's badge value.
 */
package com.normelia.maine.tfrepo.tf_views.tabbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelia.maine.tfrepo.Resources2;
import com.normelia.maine.tfrepo.image.PicassoImageLoader;
import com.normelia.maine.tfrepo.util.FontStyle;

/**
 * View representing a single tab bar item with icon, title and optional badge.
 */
public class TabBarItemView extends ViewGroup
{
    private TextView titleView = null;
    private ImageView iconView = null;
    private BadgeTextView badgeView = null;

    private TabItemData itemData = null;
    private boolean selected = false;
    private boolean moreItem = false;

    private PicassoImageLoader imageLoader = null;
    /**
     * Written in onMeasure and read in onLayout, so it reflects the last measure pass; it is 0
     * when there is no badge view.
     */
    private int badgeOffset = 0;


    public TabBarItemView(Context context, TabItemData itemData, boolean moreItem, PicassoImageLoader picasso)
    {
        super(context);

        // Must happen before refreshViews, which loads the icon through getPicasso. A null loader
        // is replaced lazily there.
        setPicasso(picasso);
        setPadding(0, getResources().getDimensionPixelSize(Resources2.Dimen.tab_bar_top_padding), 0, 0);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        addView(titleView);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView);

        badgeView = new BadgeTextView(context);
        badgeView.setText("5"); // Placeholder; replaced or removed in refreshViews().
        addView(badgeView);

        this.itemData = itemData;
        this.moreItem = moreItem;

        // Runs after itemData is assigned; it also removes the placeholder badge when the item has
        // no badge value.
        refreshViews();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int height = bottom - top;
        int width = right - left;

        int top2 = getPaddingTop();
        int h = titleView.getMeasuredHeight();
        // The title spans the full width, with its bottom on the view's bottom edge.
        titleView.layout(0, height - h, width, height);

        int size = iconView.getMeasuredHeight();
        // The icon's measured height is used as its width to centre it. For example, width 100 and
        // size 40 give left 30 and right 70.
        int left2 = (width - size) / 2;
        int right2 = left2 + iconView.getMeasuredWidth();
        iconView.layout(left2, badgeOffset+top2, right2, badgeOffset+top2+size);

        if (badgeView != null)
        {
            // The badge's left edge is half its width before the icon's right edge. With icon
            // right 70 and badge width 20, the badge spans 60 to 80, starting at the top padding.
            left2 = right2 - badgeView.getMeasuredWidth()/2;
            int w2 = badgeView.getMeasuredWidth();
            int h2 = badgeView.getMeasuredHeight();

            badgeView.layout(left2, top2, left2+w2, top2+h2);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        titleView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST));

        // icon is placed below top-padding, above title and squared.
        int padding = getPaddingTop();
        // With an unspecified height the icon is 30dp; otherwise it takes what remains after the
        // title and top padding. For example, height 56, title 16 and padding 4 give 36.
        int spacing = (heightMode == MeasureSpec.UNSPECIFIED) ? (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()) : heightSize - (titleView.getMeasuredHeight()+padding);
        iconView.measure(MeasureSpec.makeMeasureSpec(spacing, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(spacing, MeasureSpec.EXACTLY));

        if (badgeView != null)
        {
            badgeView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST));
            badgeOffset = (int)(badgeView.getMeasuredHeight()/2.0f);
        }
        else { badgeOffset = 0; }

        // Width is the spec size in every mode. Height sums badgeOffset, title, icon and padding;
        // for an exact spec that is heightSize plus badgeOffset.
        setMeasuredDimension(widthSize, badgeOffset + titleView.getMeasuredHeight() + iconView.getMeasuredHeight() + getPaddingTop());
    }


    public int getBadgeOffset() { return badgeOffset; }


    public boolean isMoreItem() { return moreItem; }


    /**
     * Creates a loader from this view's context on first use if none was supplied.
     */
    public PicassoImageLoader getPicasso()
    {
        if (imageLoader == null) { imageLoader = new PicassoImageLoader(getContext()); }
        return imageLoader;
    }


    public void setPicasso(PicassoImageLoader picasso) { imageLoader = picasso; }


    @Override
    public void setSelected(boolean selected)
    {
        // Skips refreshViews when the state is unchanged, so the icon is not reloaded.
        if (this.selected != selected)
        {
            this.selected = selected;
            refreshViews();
        }
    }


    public void setBadgeValue(String value)
    {
        if (itemData.setBadgeValueIfChanged(value))
        {
            updateBadge();
        }
    }


    private void updateBadge()
    {
        // A value that is empty after trimming counts as no badge.
        boolean hasBadge = (itemData.getBadgeValue() != null && itemData.getBadgeValue().trim().length() > 0);

        if (hasBadge)
        {
            // The badge view is recreated on demand after a removal, and its style and text are
            // reapplied on every update.
            if (badgeView == null)
            {
                badgeView = new BadgeTextView(getContext());
                addView(badgeView);
            }

            badgeView.applyStyle(itemData.getStyle().badgeStyle);
            badgeView.setText(itemData.getBadgeValue());
        }
        else
        {
            if (badgeView != null)
            {
                // Nulling the field makes onMeasure and onLayout skip the badge and sets
                // badgeOffset to 0.
                removeView(badgeView);
                badgeView = null;
            }
        }
    }


    public TabItemData getItemData() { return itemData; }


    public TabItemStyle getItemStyle() { return itemData.getStyle(); }


    private void refreshViews()
    {
        titleView.setText(itemData.title);
        FontStyle.applyTo(selected ? itemData.getStyle().selectionFont : itemData.getStyle().font, titleView);
        getPicasso().load(selected ? itemData.selectionIconUrl : itemData.iconUrl, iconView);
        // MULTIPLY multiplies the icon's colors by the tint color.
        iconView.setColorFilter(selected ? itemData.getStyle().selectionIconTintColor : itemData.getStyle().iconTintColor, PorterDuff.Mode.MULTIPLY);

        updateBadge();
    }
}
