/*
 * Drives the app through the root page's JsBridge as the page's script would, against the local
 * venue server, and checks the effects on app state, views and pages. Effects on pages are read
 * back as the javascript: messages each web view was told to load. rootBridge launches the app and
 * stores the controller and root page in fields, so every test calls it first, and messages counts
 * on that root page. Calls that change the UI post work to the main thread, so tests idle before
 * asserting.
 */
package com.velvatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.normelia.maine.tfrepo.Resources2;
import com.normelia.maine.tfrepo.tf_views.colorpicker.HexEditText;
import com.normelia.maine.tfrepo.tf_views.slide.DualDeckLayout;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.TFOverScrollLayout;
import com.velvatro.android.stack_controller.JsBridge;
import com.velvatro.android.stack_controller.VPStackController;
import com.velvatro.android.stack_controller.WebViewFragment;
import com.velvatro.android.style.StyleCache;
import com.velvatro.android.views.VPToolbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import works.lifted.strain.R;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Set by rootBridge; null until that runs.
     */
    private VPStackController controller;
    private WebView page;

    /** The root page's bridge, as its script sees it: the "ch" interface. */
    private JsBridge rootBridge() {
        controller = AppTestSupport.launch();
        page = AppTestSupport.topWebView(controller);
        return (JsBridge) shadowOf(page).getJavascriptInterface("ch");
    }

    /**
     * Counts the messages to the root page that contain the given text.
     */
    private int messages(String event) {
        return AppTestSupport.messages(page, event).size();
    }

    @Test
    public void styleIsReadSetAndUpdatedFromThePage() throws Exception {
        JsBridge ch = rootBridge();
        // The style comes from the server, and three tab bar items mean it has arrived, so
        // main_context can now be read.
        AppTestSupport.await(() -> VPAppDelegate.defaultVenueStyle.getTabBarStyle().barItems.size() == 3);
        JSONObject main = new JSONObject(ch.getCommunityStyle("main_context"));
        assertEquals("Strain", main.getString("name"));
        // An unknown context gives null rather than an empty style.
        assertNull(ch.getCommunityStyle("nowhere"));

        // setCommunityStyle replaces the club style as a whole, while updateCommunityStyle changes
        // only the given keys of main_context. That change must reach both the root view's
        // background and the toolbar tint.
        ch.setCommunityStyle("club", new JSONObject().put("id", "club").put("name", "Club Two").put("nav_bar_font", new JSONObject().put("size", 31))
                .put("audio_player_style", new JSONObject().put("miniplayer_bg_color", "#FF445566")).toString());
        ch.updateCommunityStyle("main_context", new JSONObject().put("main_background_rgb", "#FF336699").put("toolbar_tint_rgb", "#FF112233").toString());
        AppTestSupport.idle();
        assertEquals("Club Two", StyleCache.getStyleMap().get("club").getName());
        assertEquals(0xFF336699, VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
        View root = controller.findStackFragment().getView().findViewById(R.id.rootView);
        assertEquals(0xFF336699, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(0xFF112233, ((VPToolbar) controller.findStackFragment().getView().findViewById(R.id.toolbarLayout)).getBarTintColor());

        // The JSON the bridge returns must read back with the same nav bar font and mini player
        // colour.
        ch.setCommunityStyle("club", ch.getCommunityStyle("club"));
        AppTestSupport.idle();
        assertEquals("a style read and set back keeps its font", 31f, StyleCache.getStyleMap().get("club").getNavBarFont().size, 0f);
        assertEquals(0xFF445566, StyleCache.getStyleMap().get("club").getAudioPlayerStyle().miniplayerBgColor);

        // Malformed JSON is dropped, and the earlier club style stays.
        ch.setCommunityStyle("club", "{not json");
        AppTestSupport.idle();
        assertEquals("a malformed style changes nothing", "Club Two", StyleCache.getStyleMap().get("club").getName());

        assertTrue("no tab bar menu: the tab bar shows", StyleCache.getStyleMap().get("club").getShowsTabBar());
        // A tab_bar_menu holding only shows_tab_bar, with no bar items, must still set the flag to
        // false.
        ch.setCommunityStyle("club", new JSONObject().put("id", "club").put("tab_bar_menu", new JSONObject().put("shows_tab_bar", false)).toString());
        AppTestSupport.idle();
        assertFalse("a menu without a bar style keeps its setting", StyleCache.getStyleMap().get("club").getShowsTabBar());
    }

    @Test
    public void tabBarAndMiniPlayerAreDrivenFromThePage() {
        JsBridge ch = rootBridge();
        // The root page starts with the tab bar shown.
        assertTrue(ch.isTabBarShowing());
        ch.hideTabBar();
        AppTestSupport.idle();
        assertFalse(ch.isTabBarShowing());
        ch.showTabBar();
        // Both indexes are zero-based, and the badge is written into the main context's tab bar
        // style.
        ch.setSelectedTabBarIndex(2);
        ch.setTabBarItemBadge("main_context", 1, "5");
        AppTestSupport.idle();
        assertTrue(ch.isTabBarShowing());
        assertEquals("5", VPAppDelegate.defaultVenueStyle.getTabBarStyle().barItems.get(1).getBadgeValue());

        // The mini player stays hidden until the page asks for it.
        assertFalse(ch.isMiniPlayerShowing());
        ch.showMiniPlayer();
        AppTestSupport.idle();
        assertTrue(ch.isMiniPlayerShowing());
        ch.hideMiniPlayer();
        AppTestSupport.idle();
        assertFalse(ch.isMiniPlayerShowing());
    }

    @Test
    public void toolbarItemsAreAddedListedTappedAndRemoved() throws Exception {
        JsBridge ch = rootBridge();
        // An icon URL with the chassets scheme and an empty icon URL are both accepted.
        ch.addBarButtonItem(new JSONObject().put("identifier", "share").put("icon_url", "chassets://venue_logo.png").toString());
        ch.addBarButtonItem(new JSONObject().put("identifier", "search").put("icon_url", "").toString());
        // Unparseable JSON adds nothing, so two items remain, listed in the order they were added.
        ch.addBarButtonItem("{broken");
        AppTestSupport.idle();
        JSONArray items = new JSONArray(ch.getBarButtonItems());
        assertEquals(2, items.length());
        assertEquals("search", items.getJSONObject(1).getString("identifier"));

        WebViewFragment fragment = controller.findStackFragment();
        // The test passes null as the view. The click is reported to the page with the item's
        // identifier.
        fragment.getBarButtonItems().get(0).getClickListener().onClick(null);
        assertEquals(1, messages("'ch.didClickBarButtonItem', 'share'"));

        ch.removeAllBarButtonItems();
        AppTestSupport.idle();
        // The list comes back as a JSON array, empty after removal.
        assertEquals("[]", ch.getBarButtonItems());
    }

    @Test
    public void pullToRefreshIsEnabledReportedAndEnded() {
        JsBridge ch = rootBridge();
        // Pull-to-refresh is off until the page enables it.
        assertFalse(ch.isPullToRefreshEnabled());
        ch.enablePullToRefresh();
        AppTestSupport.idle();
        assertTrue(ch.isPullToRefreshEnabled());

        TFOverScrollLayout layout = controller.findStackFragment().getView().findViewById(R.id.overScrollWvLayout);
        // All events share time 0. The drag goes from y 50 to 600 in 10 px steps, a 550 px pull,
        // which must start one refresh and report it to the page once.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 600; y += 10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 600, 0));
        assertEquals(1, messages("ch.didActivatePTR"));
        assertTrue(ch.isRefreshing());

        // Removal turns pull-to-refresh off again after a looper run.
        ch.removePullToRefresh();
        AppTestSupport.idle();
        assertFalse(ch.isPullToRefreshEnabled());
    }

    @Test
    public void sideMenuShowsHidesRefreshesAndEvaluates() {
        JsBridge ch = rootBridge();
        // The deck is the parent of the content deck view. Its right deck's first child is the
        // side menu's web view, already loaded with the venue's menu page.
        DualDeckLayout deck = (DualDeckLayout) ((View) controller.findViewById(R.id.vp_content_deck)).getParent();
        WebView menu = (WebView) deck.getRightDeckLayout().getChildAt(0);
        String menuUrl = "http://127.0.0.1:18080/mobile/venues/main/menu";
        assertEquals(menuUrl, AppTestSupport.page(menu));

        ch.showSideMenu();
        AppTestSupport.idle();
        assertTrue(deck.isContentOpen());
        // The script reaches the menu as a javascript: URL. The refresh loads the menu page again,
        // so the page appears twice among the loads.
        ch.evalStringInSideMenu("highlight('home')");
        ch.refreshSideMenu();
        ch.hideSideMenu();
        AppTestSupport.idle();
        assertFalse(deck.isContentOpen());
        assertTrue(AppTestSupport.loaded(menu).contains("javascript:highlight('home')"));
        // Only exact matches count, so messages that merely contain the URL don't add to the
        // count.
        assertEquals(2, AppTestSupport.loaded(menu).stream().filter(menuUrl::equals).count());
    }

    @Test
    public void colourPickerReportsColoursAndIsDismissedByDone() {
        JsBridge ch = rootBridge();
        assertEquals("1.0", ch.getColorPickerVersion());
        // Opening the picker places its fragment, tagged color_frag, inside the content deck view.
        ch.showColorPicker("#FF0000", true);
        AppTestSupport.idle();
        Fragment picker = controller.getFragmentManager().findFragmentByTag("color_frag");
        assertNotNull(picker);
        assertEquals(controller.findViewById(R.id.vp_content_deck), picker.getView().getParent());

        // After the type button is pressed, the hex text 00FF0080 is reported as #8000FF00, its
        // last two digits moved to the front as alpha. Done reports the colour once and removes
        // the fragment.
        picker.getView().findViewById(Resources2.Id.colorTypeButton).performClick();
        ((HexEditText) picker.getView().findViewById(Resources2.Id.hexEditText)).setText("00FF0080");
        picker.getView().findViewById(Resources2.Id.colorDoneButton).performClick();
        AppTestSupport.idle();
        assertEquals(1, messages("'ch.didPickColor', '#8000FF00'"));
        assertNull(controller.getFragmentManager().findFragmentByTag("color_frag"));
    }

    @Test
    public void messagesReachEveryPageAndTheBridgeConnects() throws Exception {
        JsBridge ch = rootBridge();
        // The pushed page's URL is percent-encoded as one parameter. The push runs asynchronously,
        // so the test waits until the stack has left its root level.
        VPAppDelegate.handleUrl("app://push?venue=main&url=" + android.net.Uri.encode("http://127.0.0.1:18080/mobile/venues/main/menu"));
        AppTestSupport.await(() -> !controller.isRootLevel());
        WebView pushed = AppTestSupport.topWebView(controller);
        assertEquals(1, AppTestSupport.messages(pushed, "ch.viewDidAppear").size());

        // A propagated message reaches every page on the stack, root and pushed alike, as a
        // trigger call with "ch." before the event name.
        ch.propagateMessage("cartChanged", "{\"count\":2}");
        AppTestSupport.idle();
        assertEquals(1, messages("trigger('ch.cartChanged', {\"count\":2})"));
        assertEquals(1, AppTestSupport.messages(pushed, "trigger('ch.cartChanged', {\"count\":2})").size());

        shadowOf(pushed).getWebViewClient().shouldOverrideUrlLoading(pushed, "bridge://connect");
        assertEquals(1, AppTestSupport.messages(pushed, "ch.bridgeReady").size());
        // Only checked not to throw.
        ch.hideKeyboard();

        VPAppDelegate.handleUrl("app://pop");
        // The pop is asynchronous; after idling, the pushed page must have had exactly one
        // viewDidDisappear.
        AppTestSupport.idle();
        assertEquals(1, AppTestSupport.messages(pushed, "ch.viewDidDisappear").size());
    }

    @Test
    public void locationIsReportedWithGpsStateAndDenial() {
        JsBridge ch = rootBridge();
        LocationManager manager = (LocationManager) controller.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off, and no location permission has been granted yet.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(ch.isGPSEnabled());
        ch.currentUserLocation();
        AppTestSupport.idle();
        // The reply holds two flags, then latitude and longitude, which are 0.0 while no fix is
        // reported.
        assertEquals(1, messages("'ch.gotUserLocation', [false, true, 0.0, 0.0]"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        shadowOf(manager).simulateLocation(fix);
        assertTrue(ch.isGPSEnabled());
        ch.currentUserLocation();
        AppTestSupport.idle();
        // With permission granted, GPS on and a fix simulated, the flags flip to true and false,
        // and the fix's coordinates follow.
        assertEquals(1, messages("'ch.gotUserLocation', [true, false, 52.5, 13.4]"));

        ch.openGpsSettings();
        // The settings screen is not opened; its intent is only recorded as a started activity and
        // read back here.
        Intent settings = shadowOf(controller).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}
