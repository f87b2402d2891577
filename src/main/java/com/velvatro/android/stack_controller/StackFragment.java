/*
 * Base for fragments that carry a community key and flags saying whether to show the nav bar and
 * the tab bar. getCommunity looks the key up in StyleCache on every call, so it reflects the
 * latest stored style. Subclasses opt into the event bus by overriding isEventBusEnabled. The base
 * class registers in onCreate and unregisters in onDestroy.
 */
package com.velvatro.android.stack_controller;

import android.app.Fragment;
import android.os.Bundle;

import com.velvatro.android.EventBusUtils;
import com.velvatro.android.style.StyleCache;
import com.velvatro.android.style.VenueConfig;

/**
 * Base fragment class that associates a fragment with a config.
 */
public abstract class StackFragment extends Fragment {

    /* ------------------ *
     * Fragment Utilities *
     * ------------------ */

    protected boolean isEventBusEnabled(){
        // Subclasses that override this must return the same value for the whole lifecycle, or
        // registration and unregistration will not match.
        return false;
    }

    /* ----------------------- *
     * Fragment Initialization *
     * ----------------------- */

    private String communityKey = null;
    /**
     * Both flags default to true until a setter changes them.
     */
    private boolean showNavBar = true;
    private boolean showTabBar = true;

    /**
     * Gets the community associated with this fragment.
     *
     * @return
     */
    public VenueConfig getCommunity(){
        // A null key returns null without a lookup. A key not found in the cache gives whatever
        // the style map returns for it.
        return communityKey == null ? null : StyleCache.getStyleMap().get(communityKey);
    }

    /**
     * Sets the community key associated with this fragment.
     *
     * @param key
     */
    public void setCommunityKey(final String key){ communityKey = key; }

    /**
     * Gets the community key associated with this fragment.
     */
    public String getCommunityKey(){ return communityKey; }

    /**
     * Sets whether this fragment should show the nav bar.
     *
     * @param showNavBar
     */
    public void setShowNavBar(final boolean showNavBar){
        this.showNavBar = showNavBar;
    }

    /**
     * Returns true if the fragment should request the nav bar to show.
     *
     * @return
     */
    public boolean isShowNavBar(){
        return showNavBar;
    }

    /**
     * Sets whether this fragment should show the tab bar.
     *
     * @param showTabBar
     */
    public void setShowTabBar(final boolean showTabBar){
        this.showTabBar = showTabBar;
    }

    /**
     * Returns true if the fragment should request the tab bar to show.
     *
     * @return
     */
    public boolean isShowTabBar(){
        return showTabBar;
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        if (isEventBusEnabled()) {
            EventBusUtils.register(this);
        }
    }

    @Override
    public void onDestroy()
    {
        if (isEventBusEnabled()) {
            // Unregisters before super.onDestroy, so no bus event reaches the fragment during
            // teardown.
            EventBusUtils.unregister(this);
        }
        super.onDestroy();
    }

}
