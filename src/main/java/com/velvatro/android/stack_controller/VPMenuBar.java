/*
 * A bottom bar that stacks an optional mini audio player above a tab bar. The tab bar is built in
 * init and starts hidden, while the mini player is only created the first time showMiniPlayer
 * runs. Show and hide methods change visibility and request layout; onMeasure then sizes the
 * visible children to fixed dimension resources. Whenever the resulting height changes, onMeasure
 * posts it through EventBusUtils. Tab taps forward the tab's action to VPAppDelegate.handleUrl.
 */
package com.velvatro.android.stack_controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.normelia.maine.tfrepo.tf_views.tabbar.TabBarItemView;
import com.normelia.maine.tfrepo.tf_views.tabbar.TabBarView;
import com.normelia.maine.tfrepo.util.Logger;
import com.velvatro.android.EventBusUtils;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.audioplayer.MiniPlayerView;
import com.velvatro.android.audioplayer.session.VPAudioSession;
import com.velvatro.android.style.StyleCache;

import works.lifted.strain.R;

public class VPMenuBar extends ViewGroup implements TabBarView.TabDelegate {

    private MiniPlayerView miniPlayer;
    private TabBarView tabBar;
    /**
     * The last height posted. It starts at 0, so the first measure with any child visible posts a
     * value.
     */
    private int currentHeight;

    public VPMenuBar(Context context) {
        super(context);
        currentHeight = 0;
        init(context);
    }

    public VPMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentHeight = 0;
        init(context);
    }

    public VPMenuBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentHeight = 0;
        init(context);
    }

    /**
     * Every constructor runs this once. Each call adds a new TabBarView child and replaces the
     * tabBar field.
     */
    public void init(Context context) {

        // MiniPlayer is created lazily
        tabBar = new TabBarView(context);
        tabBar.setPicasso(VPAppDelegate.getImageLoader());
        tabBar.setDelegate(this);
        tabBar.setVisibility(GONE);
        addView(tabBar);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        // Children are anchored to opposite edges: the mini player to the top and the tab bar
        // flush with the bottom. If the bar's measured height exceeds the space left below the
        // mini player, the two overlap.
        if (isMiniPlayerVisible()) {
            miniPlayer.layout(0, 0, width, miniPlayer.getMeasuredHeight());
        }

        if (isTabBarVisible()) {
            tabBar.layout(0, height - tabBar.getMeasuredHeight(), width, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = 0;
        int adjustedHeight = 0;
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Each child gets the parent's width spec and an exact height from resources, so the
        // parent's height spec is not used.
        if (isMiniPlayerVisible()) {
            int miniPlayerHeight = getResources().getDimensionPixelSize(R.dimen.mini_player_height);
            miniPlayer.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(miniPlayerHeight, MeasureSpec.EXACTLY));
            measuredHeight += miniPlayer.getMeasuredHeight();
            adjustedHeight += miniPlayer.getMeasuredHeight();
        }

        if (isTabBarVisible()) {
            int tabBarHeight = getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
            tabBar.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(tabBarHeight, MeasureSpec.EXACTLY));
            // With the mini player above it, the tab bar adds its calculated height instead of its
            // full measured height.
            if (isMiniPlayerVisible()) {
                measuredHeight += tabBar.getCalculatedHeight();
            } else {
                measuredHeight += tabBar.getMeasuredHeight();
            }
            // The posted height always uses the calculated tab bar height. With mini 60, tab
            // measured 56 and calculated 50, both visible give 110 measured and 110 posted; tab
            // alone gives 56 measured but 50 posted.
            adjustedHeight += tabBar.getCalculatedHeight();
        }

        setMeasuredDimension(measuredWidth, measuredHeight);

        // If the height of the MenuBar changes notify any listeners
        if (adjustedHeight != currentHeight) {
            currentHeight = adjustedHeight;
            // This is posted from inside onMeasure, so listeners hear of the change during a
            // layout pass.
            EventBusUtils.postMenuBarHeight(currentHeight);
        }
    }

    /**
     * Returns the currently visible height of this view.
     */

    public int getCurrentHeight() {
        // Holds the value from the last measure, 0 before any measure. It is not recomputed here.
        return currentHeight;
    }

    // Mini Player Methods

    private void createMiniPlayer() {

        Logger.log("Menu Bar", "Create MiniPlayer");
        miniPlayer = new MiniPlayerView(getContext());
        // Index 0 places the mini player before the tab bar in child order, so the tab bar draws
        // over it.
        addView(miniPlayer, 0);
    }

    public void showMiniPlayerIfPlaying() {
        VPAudioSession audioSession = VPAppDelegate.getAudioSession();
        // A missing audio session counts as not playing, and nothing is hidden here.
        if (audioSession != null && audioSession.isPlaying()) {
            showMiniPlayer();
        }
    }

    public void showMiniPlayer() {

        // If it's not visible then show it
        if (miniPlayer == null || miniPlayer.getVisibility() != VISIBLE) {
            Logger.log("Menu Bar", "Show Mini Player");

            if (miniPlayer != null) {
                miniPlayer.setVisibility(VISIBLE);
            } else {
                createMiniPlayer();
            }

            // Icon, colors and info are refreshed on every show, whether the view is new or
            // reused.
            miniPlayer.updatePlayPauseIcon();
            miniPlayer.updateColors();
            miniPlayer.updateInfo();

            requestLayout();
            // requestLayout leads to onMeasure, which is where the new height gets posted.
            invalidate();
        }
    }

    public void hideMiniPlayer() {

        // If it's not hidden then hide it
        if (miniPlayer != null && miniPlayer.getVisibility() != GONE) {
            Logger.log("Menu Bar", "Hide Mini Player");
            // The view is kept rather than removed, so a later show reuses it without building a
            // new one.
            miniPlayer.setVisibility(GONE);

            requestLayout();
            invalidate();
        }
    }

    public boolean isMiniPlayerVisible() {
        return miniPlayer != null && miniPlayer.getVisibility() == VISIBLE;
    }

    public void refreshMiniPlayer() {
        // refreshMiniPlayer updates the track info and updateMiniPlayer only the play/pause icon.
        // Both do nothing before the mini player exists.
        if (miniPlayer != null) {
            miniPlayer.updateInfo();
        }
    }

    public void updateMiniPlayer() {
        if (miniPlayer != null) {
            miniPlayer.updatePlayPauseIcon();
        }
    }

    // Tab Bar Methods

    public boolean isTabBarVisible() {
        // tabBar is set in init, so this needs no null check.
        return tabBar.getVisibility() == VISIBLE;
    }

    public void showTabBar() {

        // If it's not visible then show it
        if (tabBar.getVisibility() != VISIBLE) {
            Logger.log("Menu Bar", "Show Tab Bar");
            tabBar.setVisibility(VISIBLE);

            requestLayout();
            invalidate();
        }
    }

    public void hideTabBar() {

        // If it's not hidden then hide it
        if (tabBar.getVisibility() != GONE) {
            Logger.log("Menu Bar", "Hide Tab Bar");
            tabBar.setVisibility(GONE);

            requestLayout();
            invalidate();
        }
    }

    public void applyMenuStyle() {

        // Requires StyleCache to have a current style. No layout is requested, so TabBarView must
        // redraw itself.
        tabBar.setMenuStyle(StyleCache.getCurrentStyle().getTabBarStyle());
    }

    public void setTabBarSelectedIndex(int index) {
        tabBar.setSelectedIndex(index);
    }

    public void setTabBarBadge(String contextName, int count) {
        // The badge count is stored under contextName through putCachedIndex.
        tabBar.putCachedIndex(contextName, count);
    }

    // Tab Controller Delegate methods

    @Override
    public void onTabSelected(TabBarItemView item) {
        // The tab's action string goes through the app's URL handling.
        VPAppDelegate.handleUrl(item.getItemData().action);
    }

    @Override
    public String getContextKey(TabBarView tabBarView) {
        // The tab bar keys its state on the current context id from VPAppDelegate.
        return VPAppDelegate.getContextId();
    }
}
