/*
 * Grid view that tracks whether its content sits flush against its top and bottom edges, for
 * callers that poll isAtTop and isAtBottom. The constructor registers the grid as its own scroll
 * listener, so each onScroll call recomputes both flags from the first and last visible children.
 */
package com.normelia.maine.tfrepo.tf_views;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.GridView;

public class TFEdgeGridView extends GridView implements AbsListView.OnScrollListener, OverScrollable {

    private boolean atTop = false;
    private boolean atBottom = false;

    public TFEdgeGridView(Context context) {
        super(context);
        attachListener();
    }

    private void attachListener() {
        this.setOnScrollListener(this);
    }

    public boolean isAtTop() {
        return atTop;
    }

    public boolean isAtBottom() {
        return atBottom;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // With no visible children the grid counts as being at both edges, which also keeps the
        // getChildAt calls below from running on an empty grid.
        if (visibleItemCount == 0) {
            atTop = true;
            atBottom = true;
            return;
        }
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // Even when the last item is showing, this is the bottom only once that child's bottom
            // edge lies inside the bottom padding.
            atBottom = (view.getChildAt(view.getChildCount() - 1).getBottom() <= (view.getHeight() - view.getPaddingBottom()));
        } else {
            atBottom = false;
        }
        if (firstVisibleItem == 0) {
            // The top is reached only when the first child starts exactly at the top padding.
            atTop = (view.getChildAt(0).getTop() - this.getPaddingTop()) == 0;
        } else {
            atTop = false;
        }

    }
}
