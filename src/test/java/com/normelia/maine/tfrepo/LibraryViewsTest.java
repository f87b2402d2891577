/*
 * Exercises the library's custom views directly inside a plain Robolectric activity, with no app
 * or server involved. Each test builds a view, lays it out at a fixed size with the layout helper,
 * and drives it through its public methods or with synthetic touch streams from touch. Tab bars
 * are built from JSON by tabBar, whose delegate appends each reported action to a list the test
 * reads afterwards. Assertions check visible state such as text colours, child positions,
 * translation and the image matrix.
 */
package com.normelia.maine.tfrepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.normelia.maine.tfrepo.tf_views.TFImageView;
import com.velvatro.android.AppTestSupport;
import com.normelia.maine.tfrepo.tf_views.slide.DualDeckLayout;
import com.normelia.maine.tfrepo.tf_views.tabbar.TabBarData;
import com.normelia.maine.tfrepo.tf_views.tabbar.TabBarItemView;
import com.normelia.maine.tfrepo.tf_views.tabbar.TabBarView;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.RefreshListener;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.TFOverScrollLayout;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.spark.SparkView;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.TFToolbar;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.TextItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly set-up
     * activity to use as the views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Views made here have no parent to lay them out, so this forces an exact measure and a layout
     * at the origin. Reading any position or size depends on it.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        // Every event gets a down time of 0, the current uptime as its event time, and no meta
        // state, so only the action and coordinates differ between events.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Builds a bar of items titled "Tab 0", "Tab 1" and so on, with actions "tab0", "tab1", plus a
     * More item, and lays it out at 480 by 80. Reported selections are appended to the caller's
     * list by action, and the context key is always "main".
     */
    private TabBarView tabBar(int items, final List<String> selected) throws Exception {
        JSONArray bar = new JSONArray();
        for (int i = 0; i < items; i++) {
            bar.put(new JSONObject().put("title", "Tab " + i).put("action", "tab" + i));
        }
        TabBarData data = new TabBarData(new JSONObject().put("bar_items", bar).put("background_color", "#FF102030")
                .put("more_item", new JSONObject().put("title", "More")));
        TabBarView tabBar = new TabBarView(activity);
        tabBar.setDelegate(new TabBarView.TabDelegate() {
            @Override
            public void onTabSelected(TabBarItemView item) {
                selected.add(item.getItemData().action);
            }

            @Override
            public String getContextKey(TabBarView view) {
                return "main";
            }
        });
        tabBar.setMenuStyle(data);
        layout(tabBar, 480, 80);
        return tabBar;
    }

    private static TabBarItemView item(TabBarView bar, int index) {
        // The asserts treat the bar's first two children as non-item views, with child 1 the
        // accent line, so item n is child n + 2.
        return (TabBarItemView) bar.getChildAt(index + 2);
    }

    /** An item shows itself selected by its title in the selection font's colour. */
    private static boolean selected(TabBarItemView item) {
        // findText returns null when the title isn't shown, and that fails here with a
        // NullPointerException rather than returning false.
        return AppTestSupport.findText(item, item.getItemData().title).getCurrentTextColor() == item.getItemStyle().selectionFont.color;
    }


    @Test
    public void tabBarSelectsReportsAndShowsBadges() throws Exception {
        List<String> selected = new ArrayList<>();
        TabBarView bar = tabBar(3, selected);
        // Three items fit, so all three show, and item 0 starts selected.
        assertEquals(3, bar.getCurrentNumberOfItems());
        assertTrue(selected(item(bar, 0)));

        // A click reports the item's action to the delegate and moves the highlight, so only one
        // item stays highlighted.
        item(bar, 2).performClick();
        assertEquals("tab2", selected.get(0));
        assertTrue(selected(item(bar, 2)));
        assertFalse(selected(item(bar, 0)));

        // The badge is written into the bar's own style data. That same data is then set again so
        // the items are rebuilt from it, and the bar is laid out again before positions are read.
        bar.getMenuStyle().setBadgeValueAt(1, "7");
        bar.setMenuStyle(bar.getMenuStyle());
        layout(bar, 480, 80);
        assertTrue("the selection is kept per context", selected(item(bar, 2)));
        assertTrue(texts(item(bar, 1)).contains("7"));
        // the accent line stays, at the top of the bar below the badge area
        View accent = bar.getChildAt(1);
        // The accent line's top must equal the items' badge offset, and its height must equal the
        // library's accent dimension.
        assertEquals(item(bar, 1).getBadgeOffset(), accent.getTop());
        assertEquals(bar.getResources().getDimensionPixelSize(Resources2.Dimen.tf_accent_height), accent.getHeight());
    }

    @Test
    public void tabBarPutsItemsPastFiveBehindMore() throws Exception {
        // Seven items exceed the five the bar shows, so it shows four items plus the More item at
        // index 4.
        TabBarView bar = tabBar(7, new ArrayList<String>());
        assertEquals(5, bar.getCurrentNumberOfItems());
        assertTrue(item(bar, 4).isMoreItem());
        // Index 6 is hidden behind More, so selecting it highlights the More item.
        bar.setSelectedIndex(6);
        assertTrue(selected(item(bar, 4)));
    }

    /**
     * Collects the text of every TextView under the view, depth-first in child order. Other leaf
     * views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void toolbarShowsTitleAndReportsItemClicks() {
        TFToolbar toolbar = new TFToolbar(activity);
        toolbar.setTitle("Venue");
        final List<String> clicks = new ArrayList<>();
        TextItem done = new TextItem("Done");
        // Clicks are recorded by name, so the final list shows which items fired and in what
        // order.
        done.setClickListener(v -> clicks.add("done"));
        TextItem light = new TextItem("Light");
        light.setClickListener(v -> clicks.add("light"));
        toolbar.setLeftItem(done);
        toolbar.addRightItem(light);
        layout(toolbar, 480, 96);

        assertEquals("Venue", toolbar.getTitle());
        List<String> shown = texts(toolbar);
        assertTrue(shown.contains("Venue") && shown.contains("Done") && shown.contains("Light"));
        assertEquals(1, toolbar.getRightItems().size());
        AppTestSupport.findText(toolbar, "Light").performClick();
        // Only the right item was clicked, so the left item's listener must not have fired.
        assertEquals(java.util.Collections.singletonList("light"), clicks);
        toolbar.clearRightItems();
        assertTrue(toolbar.getRightItems().isEmpty());
    }

    @Test
    public void pullPastTheHeaderRefreshesUntilStopped() throws InterruptedException {
        // The layout is set as the activity's content so it has a window during both the drag and
        // the later scroll-in.
        TFOverScrollLayout layout = new TFOverScrollLayout(activity);
        final int[] refreshes = {0};
        layout.setDelegate(new RefreshListener() {
            @Override
            public void onRefresh(TFOverScrollLayout view) {
                refreshes[0]++;
            }
        });
        layout.setContentView(new View(activity));
        SparkView header = new SparkView(activity);
        header.setPath("LOADING...");
        layout.setHeaderView(header);
        activity.setContentView(layout);
        layout(layout, 480, 800);

        // The drag starts at y 100 and moves in 10 px steps to 700, a 600 px pull. On release this
        // must start exactly one refresh.
        touch(layout, MotionEvent.ACTION_DOWN, 200, 100);
        for (int y = 110; y <= 700; y += 10) {
            touch(layout, MotionEvent.ACTION_MOVE, 200, y);
        }
        touch(layout, MotionEvent.ACTION_UP, 200, 700);
        assertEquals(1, refreshes[0]);
        assertTrue(layout.isRefreshing());

        // the header stays at least a second (clock time) before the refresh ends
        Thread.sleep(1100);
        // stopRefreshing alone is not asserted. The refresh is expected to be over only after
        // refreshCompleteDelayed has also run.
        layout.stopRefreshing();
        layout.refreshCompleteDelayed();
        assertFalse(layout.isRefreshing());

        // a refresh the app starts scrolls the header in, then begins
        AppTestSupport.idle();
        // The padding gives the header a height to scroll in by, and the layout is redone so the
        // new size takes effect.
        header.setPadding(0, 200, 0, 200);
        layout(layout, 480, 800);
        layout.setRefreshing();
        // idle advances the clock one frame per task, which lets the scroll-in finish and the
        // refresh begin.
        AppTestSupport.idle();
        assertTrue(layout.isRefreshing());
    }

    @Test
    public void contentDeckOpensOverTheRightDeckAndCloses() {
        DualDeckLayout deck = new DualDeckLayout(activity);
        layout(deck, 480, 800);
        // With animation off, open and close take effect once the looper runs, which idleFor does
        // here.
        deck.getContentLayout().animationEnabled = false;

        deck.getContentLayout().open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(deck.isContentOpen());
        // In the 480 px wide deck, the content is expected at a translation of 150 - 480 = -330
        // px, that is, moved left.
        assertEquals(150 - 480, (int) deck.getContentLayout().getTranslationX());

        deck.closeContent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(deck.isContentOpen());

        // a tap while it slides open does not send it back
        deck.getContentLayout().animationEnabled = true;
        // With animation back on, the down and up events arrive while the open is still running.
        // After a second of looper time the deck must still end up open.
        deck.getContentLayout().open();
        touch(deck.getContentLayout(), MotionEvent.ACTION_DOWN, 300, 400);
        touch(deck.getContentLayout(), MotionEvent.ACTION_UP, 300, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(deck.isContentOpen());
    }

    @Test
    public void imageViewPansZoomsAndReportsASingleTap() {
        TFImageView image = new TFImageView(activity);
        final int[] taps = {0};
        image.setSingleTapHandler(new TFImageView.TapHandler() {
            @Override
            public boolean onSingleTap() {
                taps[0]++;
                return true;
            }
        });
        // A 300 by 400 bitmap goes into a 600 by 800 view and is centred first, so the matrix
        // starts from a known state.
        image.setImageBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        layout(image, 600, 800);
        image.centerImage();
        // Copied so the matrix after the drag can be compared with the centred state.
        Matrix centered = new Matrix(image.getImageMatrix());

        // A drag of 60 px right and 40 px down must change the matrix.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 160, 140);
        touch(image, MotionEvent.ACTION_UP, 160, 140);
        assertNotEquals(centered, image.getImageMatrix());

        touch(image, MotionEvent.ACTION_DOWN, 300, 300);
        touch(image, MotionEvent.ACTION_UP, 300, 300);
        // The tap count is read only after a second of looper time with no second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, taps[0]);

        // a double tap zooms to twice the size
        long now = SystemClock.uptimeMillis();
        // A down, an up 50 ms later, and a second down 150 ms after the first, all at one point,
        // make a double tap. The scale is read right after the second down with no idling, so the
        // zoom must already be applied by then.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now + 150, now + 150, MotionEvent.ACTION_DOWN, 300, 300, 0));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
    }
}
