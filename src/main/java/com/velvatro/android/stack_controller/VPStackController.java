/*
 * Hosts the app's fragment stack inside a two-deck slide layout: the content deck holds the root
 * layout with the fragment frame and menu bar, and the right deck holds the side-menu web page
 * with a JavaScript bridge. Fragments are tagged with their stack depth as a string ("0" for the
 * root web page, "1" for the first push, and so on), and back-stack entries use the same names, so
 * lookups and pops go by depth. Each back-stack change calls updateMenuBar, which resyncs the
 * depth, the context id and the bars with the top fragment. Intents can load URLs into the nearest
 * web page fragment or queue them until one attaches, and a keyboard listener hides or restores
 * the bars.
 */
package com.velvatro.android.stack_controller;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.tf_views.colorpicker.ColorPickerFragment;
import com.normelia.maine.tfrepo.tf_views.colorpicker.ColorPickerView;
import com.normelia.maine.tfrepo.tf_views.slide.DualDeckLayout;
import com.normelia.maine.tfrepo.util.Logger;
import com.normelia.maine.tfrepo.util.TaskExecutor;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.VPWebViewClient;
import com.velvatro.android.activities.ChatFragment;
import com.velvatro.android.activities.VPBaseActivity;
import com.velvatro.android.audioplayer.session.VPAudioSession;
import com.velvatro.android.BooleanEvent;
import com.velvatro.android.MenuBarHeightEvent;
import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.network.UrlHandler;
import com.velvatro.android.style.StyleCache;
import com.velvatro.android.style.VenueConfig;

import java.util.concurrent.TimeUnit;

import works.lifted.strain.R;

public class VPStackController extends VPBaseActivity {

    private DualDeckLayout contentView = null;
    private VPMenuBar menuBar = null;
    private FrameLayout rootFrameLayout = null;
    /**
     * Depth of the top fragment, which is also its tag; it is refreshed from the back-stack entry
     * count in updateMenuBar, and pushes use it + 1 as the new tag.
     */
    private int backStackIndex = 0;
    /**
     * URL from a load_url intent that arrived while no web page fragment existed; onAttachFragment
     * loads it into the next WebViewFragment and clears it.
     */
    private String pendingUrl = null;
    /**
     * Relative path queued the same way. Empty means nothing is queued, and it is reset to empty
     * once used; an intent without the extra can also leave it null, which the checks accept.
     */
    private String pendingPath = "";
    private TwitterLoginButton twitterLoginButton = null;
    private WebView sideMenuView = null;

    public VPMenuBar getMenuBar() {
        return menuBar;
    }

    public void onHomeLoaded() {

    }

    public void onStackChanged() {

    }

    public void closeContentDeck() {
        contentView.closeContent();
    }

    /* Side menu: a page with its own bridge in the right deck, shown by sliding the content away */

    public void showSideMenu() {
        contentView.getContentLayout().open();
    }

    public void hideSideMenu() {
        closeContentDeck();
    }

    public void refreshSideMenu() {
        sideMenuView.loadUrl(StyleCache.getCurrentStyle().getSideMenuUrl());
    }

    public void evalStringInSideMenu(String jsString) {
        sideMenuView.loadUrl("javascript:" + jsString);
    }

    public void onBackPressedRoot() {

    }

    public StackFragment getCurrentFragment() {
        // Looks up the top fragment by its depth tag; the cast fails if a fragment other than a
        // StackFragment sits at that tag.
        return (StackFragment) getFragmentManager().findFragmentByTag("" + getBackStackIndex());
    }

    /**
     * Searches from the top of the stack down to the root and returns the nearest web page
     * fragment, or null if the stack holds none.
     */
    public WebViewFragment findStackFragment() {
        for (int i = getBackStackIndex(); i >= 0; i--) {
            Fragment fragment = getFragmentManager().findFragmentByTag("" + i);
            if (fragment instanceof WebViewFragment) {
                return (WebViewFragment) fragment;
            }
        }
        return null;
    }

    public boolean isRootLevel() {
        return getBackStackIndex() == 0;
    }

    private void setBackStackIndex(int value) {
        backStackIndex = value;
    }

    private int getBackStackIndex() {
        return backStackIndex;
    }

    public void updateMenuBar() {

        // The depth is taken from the back-stack entry count, so the root fragment, which was
        // never added to the back stack, is depth 0 and its tag "0" matches.
        setBackStackIndex(getFragmentManager().getBackStackEntryCount());
        StackFragment fragment = getCurrentFragment();
        if (fragment != null) {

            // The app-wide context id is set to the top fragment's community id, or cleared when
            // it has none; each setter is called only when the value would change.
            VenueConfig community = fragment.getCommunity();
            if (community != null) {
                if (!community.getId().equals(VPAppDelegate.getContextId())) {
                    VPAppDelegate.setContextId(community.getId());
                }
            } else {
                if (VPAppDelegate.getContextId() != null) {
                    VPAppDelegate.setContextId(null);
                }
            }
            menuBar.applyMenuStyle();

            boolean show = false;
            boolean showMini = false;

            if (fragment instanceof StackFragment) {
                //if we're playing something then we show the bar!
                show = VPAppDelegate.getAudioSession() != null && VPAppDelegate.getAudioSession().getType() == VPAudioSession.VPAudioSession_Type.Live || fragment.isShowNavBar();
                showMini = fragment.isShowTabBar();

                if (fragment instanceof WebViewFragment) {
                }
            }

            if (show) {
                if (VPAppDelegate.defaultVenueStyle.getShowsTabBar()) {
                    menuBar.showTabBar();
                }
            } else {
                menuBar.hideTabBar();
            }

            if (showMini) {
                menuBar.showMiniPlayerIfPlaying();
            } else {
                menuBar.hideMiniPlayer();
            }

            // After a 200 ms delay a second task is posted that relayouts and redraws the bar, so
            // the redraw comes after the show and hide calls above have been applied.
            TaskExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    TaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            menuBar.requestLayout();
                            menuBar.invalidate();
                        }
                    });
                }
            }, 200L, TimeUnit.MILLISECONDS);
        }
    }

    public void popBackStack() {
        // Pops at once, so the back-stack listener has already run updateMenuBar and the depth is
        // current when this returns.
        getFragmentManager().popBackStackImmediate();
    }

    public void popAndReload(boolean shouldRefresh) {
        // The pop is immediate, so getCurrentFragment already resolves the page below, which is
        // reloaded only if asked and only if it is a web page.
        getFragmentManager().popBackStackImmediate();
        StackFragment fragment = getCurrentFragment();
        if (shouldRefresh && fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).reloadPage();
        }
    }

    public void popToRootAndLoad(String urlString, String relativePath, String title) {
        // Pops the entry named "1" and everything above it, leaving only the root fragment, which
        // was never on the back stack; the nearest web page is then the root page.
        getFragmentManager().popBackStackImmediate("1", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        WebViewFragment fragment = findStackFragment();
        // A non-empty relative path wins over the full URL, and the title is set in both cases.
        if (relativePath != null && !relativePath.equals("")) {
            fragment.loadRelativePath(relativePath);
        } else {
            fragment.loadUrl(urlString);
        }
        fragment.setTitle(title);
    }

    public void loadOnTopLevel(String urlString, String relativePath, String title) {

        // Walks down from the top to the first web page that shows the menu and pops every entry
        // above it by popping depth i + 1 inclusive, then loads the path or URL there. If no
        // fragment matches, nothing is popped or loaded.
        for (int i = getBackStackIndex(); i >= 0; i--) {
            Fragment fragment = getFragmentManager().findFragmentByTag("" + i);
            if (fragment instanceof WebViewFragment) {
                WebViewFragment webFragment = (WebViewFragment) fragment;

                if (webFragment.shouldShowMenu()) {
                    getFragmentManager().popBackStackImmediate("" + (i + 1), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    if (relativePath != null && !relativePath.equals("")) {
                        webFragment.loadRelativePath(relativePath);
                    } else {
                        webFragment.loadUrl(urlString);
                    }
                    webFragment.setTitle(title);
                    break;
                }
            }
        }
    }

    public void removeToGalleryRoot() {

        // Pops everything above the topmost stack fragment that has no community, leaving that
        // fragment on top.
        for (int i = getBackStackIndex(); i >= 0; i--) {
            Fragment fragment = getFragmentManager().findFragmentByTag("" + i);
            if (fragment instanceof StackFragment) {
                StackFragment stackFragment = (StackFragment) fragment;
                if (stackFragment.getCommunity() == null) {
                    getFragmentManager().popBackStackImmediate("" + (i + 1), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                }
            }
        }
    }

    public void pushWebPage(final String appId, final String urlString, final String title, final boolean shouldShowMenu, final int transitionStyle) {

        // The fragment is created only once the venue style has loaded, so the tag is worked out
        // from backStackIndex at that time and not when the push was asked for.
        StyleCache.loadStyle(appId, new StyleCache.StyleCallback() {
            @Override
            public void onLoaded(VenueConfig venueConfig) {


                WebViewFragment fragment = WebViewFragment.newInstance(appId, urlString, title, shouldShowMenu);
                String tag = "" + (backStackIndex + 1);

                // A positive transitionStyle gives a card-flip animation. The commit allows state
                // loss, so a style that loads after the activity has saved its state still pushes
                // the page.
                if (transitionStyle > 0) {
                    getFragmentManager().beginTransaction()
                            .addToBackStack(tag)
                            .setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out, R.animator.card_flip_right_in, R.animator.card_flip_right_out)
                            .add(R.id.rootFrameLayout, fragment, tag)
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction()
                            .addToBackStack(tag)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.rootFrameLayout, fragment, tag)
                            .commitAllowingStateLoss();
                }
            }
        });


    }

    public void showImageViewer(String communityKey, String url, String commentsUrl) {

        // Each push adds the new fragment over the others in the same frame and names the
        // back-stack entry with the same depth tag, so popping by name and finding by tag stay in
        // step.
        ImageViewerFragment fragment = ImageViewerFragment.newInstance(VPAppDelegate.getContextId(), communityKey, url, commentsUrl);
        String tag = "" + (getBackStackIndex() + 1);
        getFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.rootFrameLayout, fragment, tag)
                .commit();
    }

    public void showGallery(String url) {
        GalleryFragment fragment = GalleryFragment.newInstance(VPAppDelegate.getContextId(), url);
        String tag = "" + (getBackStackIndex() + 1);
        getFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.rootFrameLayout, fragment, tag)
                .commit();
    }

    public void showChat(String title, String msg, String jid) {
        ChatFragment chatFragment = ChatFragment.newInstance(VPAppDelegate.getContextId(), msg, jid, title);
        String tag = "" + (getBackStackIndex() + 1);
        getFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.rootFrameLayout, chatFragment, tag)
                .commit();
    }

    public void openPage(String identifier, String title) {

    }


    public void showColorPicker(int color, boolean includeAlpha, ColorPickerView.ColorChangeListener colorChangeListener) {
        // The picker is placed in the content deck under the fixed tag "color_frag" and is never
        // added to the back stack, so back presses do not remove it; removeColorFragment does so
        // by that tag.
        ColorPickerFragment colorFragment = ColorPickerFragment.newInstance(color, includeAlpha, menuBar.getCurrentHeight(), colorChangeListener);
        getFragmentManager().beginTransaction()
                .add(R.id.vp_content_deck, colorFragment, "color_frag")
                .commit();
    }

    public void removeColorFragment() {
        Fragment colorFragment = getFragmentManager().findFragmentByTag("color_frag");
        if (colorFragment != null) {
            getFragmentManager().beginTransaction()
                    .remove(colorFragment)
                    .commit();
        }
    }

    private boolean handleDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_LOCATION: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                break;
            }
            case DragEvent.ACTION_DRAG_ENTERED: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the open content deck, but only when the top fragment is a web page
        // that shows the menu; otherwise back pops one level, and at the root it falls through to
        // the default handling.
        Fragment fragment = getCurrentFragment();
        boolean showMenu = false;
        if (fragment instanceof WebViewFragment) {
            WebViewFragment webViewFragment = (WebViewFragment) fragment;
            showMenu = webViewFragment.shouldShowMenu();
        }

        if (showMenu) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // the menu key falls through to the default handling
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (contentView != null && contentView.isContentOpen()) {
                    contentView.closeContent();
                    return true;
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && !isRootLevel()) {
            popBackStack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it, not the one that launched the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A null action and the launched_from_root action are ignored.
        if (intent.getAction() != null && !intent.getAction().equals("launched_from_root")) {
            if (intent.getAction().equals("load_url")) {
                WebViewFragment fragment = findStackFragment();
                String urlString = intent.getStringExtra("url");
                String relativePath = intent.getStringExtra("path");
                // With no web page fragment yet, the URL and path are queued for onAttachFragment;
                // the path wins over the URL when both are present.
                if (fragment != null) {
                    if (relativePath != null && !relativePath.equals("")) {
                        fragment.loadRelativePath(relativePath);
                    } else {
                        fragment.loadUrl(urlString);
                    }
                } else {
                    pendingUrl = urlString;
                    pendingPath = relativePath;
                }
            } else if (intent.getAction().equals("pop_to_root")) {
                String urlString = intent.getStringExtra("url");
                String relativePath = intent.getStringExtra("path");
                String title = intent.getStringExtra("title");
                popToRootAndLoad(urlString, relativePath, title);
            } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {

                Uri data = intent.getData();

                // A viewed link is not opened directly: its full string is appended as the
                // universal_link_url query parameter of the default URL, and that URL is loaded on
                // the root page after popping to it. Nothing happens when no default URL is set.
                String defaultUrl = TFNetwork.getInstance().getDefaultUrl();
                if (defaultUrl != null && defaultUrl.length() > 0) {
                    Uri uri = Uri.parse(defaultUrl);

                    Uri.Builder builder = uri.buildUpon();

                    builder.appendQueryParameter("universal_link_url", data.toString());

                    uri = builder.build();

                    Logger.log("universal_link_url", data.toString());
                    Logger.log("deepLink", uri + "");

                    popToRootAndLoad(uri.toString(), null, null);

                }
            } else if (intent.getAction().equals("post_contacts")) {
            }
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    public void onEventMainThread(BooleanEvent event) {

        // Only an enabled event does anything: the menu style is reapplied and, at the root with
        // no gallery context, the default URL is routed through the app's own URL handling or
        // loaded into the page when the root page is still blank.
        if (event.isEnabled()) {
            menuBar.applyMenuStyle();
            if (VPAppDelegate.getContextId() == null && isRootLevel()) {
                // outside a gallery context, load the default page if nothing is loaded yet

                WebViewFragment fragment = findStackFragment();
                String url = fragment.getUrl();
                if (Logger.isEnabled()) {
                    Logger.log("current URL", url);
                    Logger.log("default URL", TFNetwork.getInstance().getDefaultUrl());
                }
                if (UrlHandler.isBlank(url)) {

                    String actualUrl = TFNetwork.getInstance().getDefaultUrl();
                    if (VPAppDelegate.isAppUrl(actualUrl)) {
                        VPAppDelegate.handleUrl(actualUrl);
                    } else {
                        fragment.loadUrl(actualUrl);
                    }

                }
            }
            onHomeLoaded();
        }
    }

    public void onEventMainThread(MenuBarHeightEvent event) {
        Logger.log("HandleMenuBarHeightChange", event.getMenuBarHeight() + "");
        updateMenuBarHeight();
    }

    private void updateMenuBarHeight() {
        // The fragment frame's bottom margin is set to the menu bar's current height, so page
        // content ends where the bar begins; the params object is changed in place.
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) rootFrameLayout.getLayoutParams());

        layoutParams.bottomMargin = menuBar.getCurrentHeight();
        menuBar.requestLayout();

    }

    // called while the soft keyboard is open: hides the tab bar and the mini player
    private void showMenuBar() {
        menuBar.hideTabBar();
        menuBar.hideMiniPlayer();
    }

    // called while the soft keyboard is closed: restores the bars for the current fragment
    private void hideMenuBar() {
        StackFragment fragment = getCurrentFragment();
        if (fragment != null) {
            VenueConfig community = fragment.getCommunity();
            boolean show = true;
            // Whether the tab bar is allowed comes from the top fragment's community style, or
            // from the default style when it has none; the fragment's own nav bar flag must also
            // be set.
            if (community != null) {
                show = community.getShowsTabBar();
            } else {
                show = VPAppDelegate.defaultVenueStyle.getShowsTabBar();
            }

            if (fragment.isShowNavBar() && show) {
                menuBar.showTabBar();
            }
            if (fragment.isShowTabBar()) {
                menuBar.showMiniPlayerIfPlaying();
            }
        }
    }

    @Override
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.setString("code base", VPAppDelegate.getVersionString());

        // Registers this activity with the app delegate before anything else, so code elsewhere
        // that reaches the controller through it finds this instance.
        VPAppDelegate.setStackController(this);

        final View view = getLayoutInflater().inflate(R.layout.root_activity_layout, null);

        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Keyboard height from the previous layout pass, starting at -1 so the first
                    // pass always applies the bars.
                    private int lastHeight = -1;

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        view.getWindowVisibleDisplayFrame(r);
                        int screenHeight = view.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;
                        // Only a change of the keyboard's height shows or hides the bars, so a
                        // page's own showTabBar / hideTabBar stays until the keyboard moves.
                        if (keypadHeight == lastHeight) {
                            return;
                        }
                        lastHeight = keypadHeight;


                        // The keyboard counts as open when more than 15% of the screen is covered.
                        // Example: with a 2000 px screen and r.bottom at 1400 the gap is 600,
                        // above 300, so the bars are hidden.
                        if (keypadHeight > screenHeight * 0.15) {
                            // keyboard is opened
                            showMenuBar();
                        } else {
                            // keyboard is closed
                            hideMenuBar();
                        }
                    }
                });

        // The inflated root layout goes into the content deck, and the deck becomes the activity's
        // content, so findViewById below can reach the menu bar and the frame inside it.
        contentView = new DualDeckLayout(this);
        contentView.getContentLayout().addView(view);
        //We need to manually shut off animations!
        contentView.getContentLayout().animationEnabled = false;
        setContentView(contentView);

        sideMenuView = new WebView(this);
        sideMenuView.getSettings().setJavaScriptEnabled(true);
        sideMenuView.setWebViewClient(new VPWebViewClient());
        // The side menu page can call into the app through the object exposed under the JavaScript
        // name "ch".
        sideMenuView.addJavascriptInterface(new JsBridge(sideMenuView), "ch");
        contentView.getRightDeckLayout().addView(sideMenuView);
        refreshSideMenu();

        contentView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return handleDrag(v, event);
            }
        });

        menuBar = (VPMenuBar) findViewById(R.id.menuBar);

        menuBar.applyMenuStyle();

        if (VPAppDelegate.defaultVenueStyle.getShowsTabBar()) {
            menuBar.showTabBar();
        }


        rootFrameLayout = (FrameLayout) findViewById(R.id.rootFrameLayout);

        // Sets the frame margin from the bar height once at start-up; later height changes arrive
        // as MenuBarHeightEvent.
        updateMenuBarHeight();
        onHomeLoaded();

        final WebViewFragment fragment = WebViewFragment.newInstance(null, TFNetwork.getInstance().getDefaultUrl(), "", true);
        // Registered before the root page is added, so every later push and pop resyncs the menu
        // bar.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateMenuBar();
            }
        });

        // The root web page is added with tag "0" and without addToBackStack, so back at the root
        // is never a fragment pop.
        getFragmentManager().beginTransaction()
                .add(R.id.rootFrameLayout, fragment, backStackIndex + "")
                .commit();

        // Handled after the commit above, which runs later, so a load_url intent here usually
        // finds no web page fragment yet and is queued for onAttachFragment.
        handleIntent(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        menuBar.showMiniPlayerIfPlaying();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (pendingUrl != null) {
            // A queued URL goes to the first web page fragment that attaches and is then cleared;
            // other fragment types leave it queued.
            if (fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).loadUrl(pendingUrl);
                pendingUrl = null;
            }
        }
        if (pendingPath != null && !pendingPath.equals("") && fragment instanceof WebViewFragment) {
            final WebViewFragment webViewFragment = (WebViewFragment) fragment;
            final String path = pendingPath;
            pendingPath = "";
            // its web view is made once it is attached
            TaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    webViewFragment.loadRelativePath(path);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode == 686) {
        } else if (requestCode == 140) {
            // Twitter login result
            if (twitterLoginButton != null) {
                twitterLoginButton.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onUrlChanged(String url) {

    }

    /**
     * One login button is created on first use and reused; each call replaces its callback and
     * clicks it to start login, and the result comes back through onActivityResult.
     */
    public void loginWithTwitter(Callback<TwitterSession> callback) {
        if (twitterLoginButton == null) {
            twitterLoginButton = new TwitterLoginButton(VPStackController.this);
        }
        twitterLoginButton.setCallback(callback);
        twitterLoginButton.performClick();
    }
}
