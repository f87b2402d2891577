/*
 * A tab bar that splits its width evenly between item views and aligns them to the bottom, so
 * items with larger badge offsets reach higher. A background view and an accent line sit under the
 * badge area. Selection is saved as an index per context key, taken from the delegate or a
 * fallback key. The index is restored after the items are rebuilt. A list of more than five items
 * is cut to four plus a More item.
 */
package com.normelia.maine.tfrepo.tf_views.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.normelia.maine.tfrepo.Resources2;
import com.normelia.maine.tfrepo.image.PicassoImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class TabBarView extends ViewGroup implements View.OnClickListener {
    TabBarData menuStyle = null;
    TabDelegate delegate = null;

    ArrayList<TabBarItemView> items = new ArrayList<>();
    /**
     * Remembers the selected index per context key, so each context reopens with its own tab.
     */
    HashMap<String, Integer> indexByContext = new HashMap<>();

    View backgroundView = null;
    View accentView = null;

    int accentHeight = 0;

    public interface TabDelegate {
        void onTabSelected(TabBarItemView item);
        String getContextKey(TabBarView tabBarView);
    }

    private PicassoImageLoader picasso = null;

    public TabBarView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setPadding(0,0,0,0);

        backgroundView = new View(context);
        backgroundView.setBackgroundColor(Color.BLACK); //default
        addView(backgroundView);
        accentView = new View(context);
        accentView.setBackgroundColor(Color.LTGRAY);
        addView(accentView);
        accentHeight = getResources().getDimensionPixelSize(Resources2.Dimen.tf_accent_height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int width = right - left;
        // Each item is as tall as the bar minus the difference between the largest badge offset
        // and its own; with a height of 120 and offsets 20 and 0, the first item is 120 tall from
        // top 0, the second 100 tall from top 20.
        int badgebounds = getMaxBadgeOffset();
        // Math.max avoids dividing by zero when there are no items; the integer division leaves
        // any remainder unused at the right, for example 1000/3 gives 333 per item.
        int itemWidth = width / Math.max(items.size(), 1);
        for (int i = 0; i < items.size(); i++ ) {
            TabBarItemView item = items.get(i);
            int barHeight = Math.max(height - (badgebounds - item.getBadgeOffset()), 0); //calculating height of all tab bar items
            int offset = i * itemWidth;
            item.layout(offset,height-barHeight, itemWidth+offset, height); //setting up all the tab bar items
        }
        backgroundView.layout(0, badgebounds, width, height); //background behind the items, below the badge area
        accentView.layout(0,badgebounds,width,badgebounds + accentHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int itemWidth = width / Math.max(items.size(),1);
        int measuredHeight = height;
        for (TabBarItemView item : items) {
            // Items get an exact width and at most the given height; a taller item still raises
            // the measured height of the bar.
            item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            measuredHeight = Math.max(measuredHeight, item.getMeasuredHeight());
        }
        // The background is measured to the bar height minus the badge strip, matching where
        // onLayout puts it.
        backgroundView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight - getMaxBadgeOffset(), MeasureSpec.EXACTLY));
        accentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(accentHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, measuredHeight);
    }

    private int getMaxBadgeOffset() {
        int bottom = 0;
        for (TabBarItemView item : items) {
            bottom = Math.max(item.getBadgeOffset(), bottom);
        }
        return bottom;
    }

    /**
     * Height of the bar excluding the badge strip, never below 0.
     */
    public int getCalculatedHeight() {
        return Math.max(getMeasuredHeight() - getMaxBadgeOffset(), 0);
    }

    private String getCurrentContextFromDelegate() {
        final String nullContext = "main_context";
        if (delegate != null) {
            String delegateContext = delegate.getContextKey(this);
            if (delegateContext != null) {
                return delegateContext;
            }
        }
        return nullContext;
    }

    /**
     * A null item saves -1, meaning no selection, and an item not in the list saves 0.
     */
    private void setSelectedTab(TabBarItemView item) {
        int index = -1;
        if (item != null) {
            index = items.indexOf(item);
            if (index == -1) {
                index = 0;
            }
        }
        saveIndex(index);
    }

    private void saveIndex(int index) {
        String context = getCurrentContextFromDelegate();
        putCachedIndex(context, index);
    }

    /**
     * Public so callers can preset a context's index; null contexts are ignored.
     */
    public void putCachedIndex(String context, int index) {
        if (context != null) {
            indexByContext.put(context, index);
        }
    }

    /**
     * Contexts never saved default to the first tab.
     */
    private int getCachedIndex() {
        int index = 0;
        String context = getCurrentContextFromDelegate();
        if (indexByContext.containsKey(context)) {
            index = indexByContext.get(context);
        }
        return index;
    }

    private void restoreSelection() {
        int index = getCachedIndex();
        setSelectedIndex(index);
    }

    /**
     * Colours only the background view, leaving the badge strip above it uncovered.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundView.setBackgroundColor(color);
    }

    public void setMenuStyle(TabBarData menuStyle) {
        applyStyle(menuStyle, true);
    }

    public void applyStyle(TabBarData menuStyle, boolean restorePrevious) {
        this.menuStyle = menuStyle;

        setBackgroundColor(this.menuStyle.backgroundColor);
        accentView.setBackgroundColor(this.menuStyle.accentColor);

        // With restorePrevious, setItems restores the selection, and it is restored once more
        // after it returns.
        setItems(this.menuStyle.createBarItemViews(getContext() , getPicasso()), restorePrevious);
        if (restorePrevious) {
            restoreSelection();
        }
    }

    public TabBarData getMenuStyle() {
        return menuStyle;
    }

    public void setItems(ArrayList<TabBarItemView> items, boolean restorePrevious)
    {
        // menuStyle must already be set, as applyStyle does, because it builds the More item;
        // seven items, for example, become the first four plus More.
        if (items.size() > 5) {
            this.items = new ArrayList<>(items.subList(0, 4));
            this.items.add(menuStyle.createMoreItemView(getContext() , getPicasso())); //remaining items go behind a More item
        }
        else {
            this.items = items;
        }

        // Removing all views also removes the background and accent views, so they are added back
        // at fixed indices before the items.
        removeAllViews(); //remove everything already stored in view to view the updated view
        // Index 0 keeps the background drawn behind the items, the accent line above it.
        addView(backgroundView, 0);
        addView(accentView, 1);

        // onLayout positions the items itself and does not read these params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f); //Setting up parameters for height and width of view
        for (int i = 0; i < this.items.size(); i++) {
            TabBarItemView item = this.items.get(i);
            item.setOnClickListener(this);
            addView(item, params); //adding these items to the view
        }

        if (restorePrevious) {
            restoreSelection();
        }

        requestLayout(); //after everything is set, layout to be viewed
        invalidate(); //and finally refreshing the view
    }

    /**
     * A negative index clears the selection, an in-range index selects that item, and a larger
     * index, such as a cached 6 with five items, falls to the More item.
     */
    public void setSelectedIndex(int index) {
        TabBarItemView selectedItem = null;
        if (index < 0) {
            setSelectedItem(selectedItem);
        }
        else if (index < items.size()) {
            selectedItem = items.get(index); //getting the Tab at the index
            setSelectedItem(selectedItem);
        }
        else { //index beyond the visible items: select the More item
            refreshSelection();
        }
    }

    /**
     * Clears every item first, so at most the given item remains selected, then saves its index
     * for the current context.
     */
    private void setSelectedItem(TabBarItemView selectedItem) {
        for (int i = 0; i < items.size(); i++) { //deselect all items so only one stays selected
            items.get(i).setSelected(false);
        }
        if (selectedItem != null) {
            selectedItem.setSelected(true);
        }

        setSelectedTab(selectedItem);
    }

    /**
     * Selects every item that reports isMoreItem and saves its index; with no such item, all items
     * end up deselected and nothing is saved.
     */
    public void refreshSelection() {
        for (int i = 0; i < items.size(); i++) {
            TabBarItemView item = items.get(i); //get the Tab
            item.setSelected(false); //unselecting all of them
            if (item.isMoreItem()) {
                item.setSelected(true); //select the More item
                saveIndex(i); //remember its index for the current context
            }
        }
    }

    public int getCurrentNumberOfItems() {
        return this.items.size();
    }

    public void setDelegate(TabDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) { //clicks on the tab bar items
        // Without a delegate, clicks are ignored and the selection does not change.
        if ((v instanceof TabBarItemView) && this.delegate != null) {
            TabBarItemView item = (TabBarItemView)v;
            setSelectedItem(item); //select the clicked Tab
            delegate.onTabSelected(item); //notify the delegate
        }
    }

    /**
     * Created on first use; setPicasso can supply a loader beforehand.
     */
    public PicassoImageLoader getPicasso() {
        if (picasso == null) {
            picasso = new PicassoImageLoader(getContext());
        }
        return picasso;
    }

    public void setPicasso(PicassoImageLoader picasso) {
        this.picasso = picasso;
    }
}
