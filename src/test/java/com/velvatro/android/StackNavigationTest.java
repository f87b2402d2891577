package com.velvatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.normelia.maine.tfrepo.tf_views.tabbar.TabBarView;

import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.stack_controller.JsBridge;
import com.velvatro.android.stack_controller.VPStackController;
import com.velvatro.android.stack_controller.WebViewFragment;
import com.velvatro.android.style.StyleCache;
import com.velvatro.android.views.VPToolbar;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import works.lifted.strain.R;

@RunWith(RobolectricTestRunner.class)
public class StackNavigationTest {

    private static final String CLUB = "http://127.0.0.1:18080/mobile/venues/club/home";

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    private static WebViewFragment top(VPStackController controller) {
        // Throws ClassCastException if the current screen is not a WebViewFragment.
        return (WebViewFragment) controller.getCurrentFragment();
    }

    private static VPStackController pushClub() {
        VPStackController controller = AppTestSupport.launch();
        VPAppDelegate.handleUrl("app://push?venue=club&title=Club+night&url=" + Uri.encode(CLUB));
        // Both conditions are needed: a WebViewFragment alone could still be the root page, so the
        // stack must also have left root level.
        AppTestSupport.await(() -> controller.getCurrentFragment() instanceof WebViewFragment && !controller.isRootLevel());
        return controller;
    }

    @Test
    public void pushFetchesTheVenueStyleThenShowsItsPage() throws Exception {
        VPStackController controller = pushClub();
        WebViewFragment page = top(controller);
        assertEquals(CLUB, AppTestSupport.page(page.getWebView()));
        assertEquals("club", VPAppDelegate.getContextId());
        assertEquals("The Club", StyleCache.getStyleMap().get("club").getName());
        VPToolbar toolbar = page.getView().findViewById(R.id.toolbarLayout);
        assertEquals("Club night", toolbar.getTitle());
        // The same ARGB value on the toolbar and on the tab bar shows that both took the club
        // venue's style.
        assertEquals(0xFF7A1F3D, toolbar.getBarTintColor());
        assertEquals("the tab bar follows the page's venue", 0xFF7A1F3D, tabBar(controller).getMenuStyle().backgroundColor);

        JsBridge ch = (JsBridge) shadowOf(page.getWebView()).getJavascriptInterface("ch");
        // The stored style is read as JSON, only toolbar_tint_rgb is changed and the whole style
        // is written back, so the rest stays as it was; "#FF224466" must then show up as
        // 0xFF224466.
        ch.setCommunityStyle("club", new JSONObject(ch.getCommunityStyle("club")).put("toolbar_tint_rgb", "#FF224466").toString());
        AppTestSupport.idle();
        assertEquals("a new style reaches the toolbar", 0xFF224466, toolbar.getBarTintColor());

        // Both the down and the up event are sent, as a back press is that pair; the pop is only
        // checked after idling.
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
        assertTrue("back pops the page", controller.isRootLevel());
        assertFalse(controller.isFinishing());
        // Leaving the pushed page clears the venue context and puts the tab bar back on another
        // background, 0xFF1E3A5F.
        assertNull(VPAppDelegate.getContextId());
        assertEquals(0xFF1E3A5F, tabBar(controller).getMenuStyle().backgroundColor);
    }

    private static TabBarView tabBar(VPStackController controller) {
        // The tab bar is taken to be the menu bar's first child.
        return (TabBarView) controller.getMenuBar().getChildAt(0);
    }

    @Test
    public void anUnknownVenuePushesNothing() {
        VPStackController controller = AppTestSupport.launch();
        // An unknown venue name pushes nothing, even though the url is valid.
        VPAppDelegate.handleUrl("app://push?venue=nowhere&url=" + Uri.encode(CLUB));
        AppTestSupport.idle();
        assertTrue(controller.isRootLevel());
        assertFalse(VPAppDelegate.handleUrl("app://fly?to=moon"));
        assertFalse(VPAppDelegate.handleUrl("http://127.0.0.1:18080/"));
    }

    @Test
    public void popAndReloadReloadsThePageBelow() {
        VPStackController controller = pushClub();
        int loadsBefore = AppTestSupport.loaded(controller.findStackFragment().getWebView()).size();
        // The root page's load count is taken before pop_reload, so a higher count afterwards
        // proves it loaded again.
        WebViewFragment root = (WebViewFragment) controller.getFragmentManager().findFragmentByTag("0");
        int rootLoads = AppTestSupport.loaded(root.getWebView()).size();

        VPAppDelegate.handleUrl("app://pop_reload");
        AppTestSupport.idle();
        assertTrue(controller.isRootLevel());
        // After the pop the root shows the network's default url.
        assertEquals(TFNetwork.getInstance().getDefaultUrl(), AppTestSupport.page(root.getWebView()));
        assertTrue(AppTestSupport.loaded(root.getWebView()).size() > rootLoads);
        // Only checked to be positive, which shows the pushed page had loaded before it was
        // popped.
        assertTrue(loadsBefore > 0);
    }

    @Test
    public void popToRootAndLoadTopLevelLoadOnTheRootPage() {
        VPStackController controller = pushClub();
        // With a url, pop_to_root both pops to the root and loads that url there.
        VPAppDelegate.handleUrl("app://pop_to_root?title=Home&url=" + Uri.encode("http://127.0.0.1:18080/mobile/venues/main/menu"));
        AppTestSupport.idle();
        assertTrue(controller.isRootLevel());
        assertEquals("http://127.0.0.1:18080/mobile/venues/main/menu", AppTestSupport.page(top(controller).getWebView()));

        VPAppDelegate.handleUrl("app://load_top?path=" + Uri.encode("/news"));
        AppTestSupport.idle();
        // load_top does not load a new url; the path reaches the root page as exactly one
        // ch.changePath message.
        assertTrue(AppTestSupport.messages(top(controller).getWebView(), "ch.changePath', '/news'").size() == 1);
    }

    @Test
    public void intentsToTheRootActivityLoadPages() {
        VPStackController controller = AppTestSupport.launch();
        WebViewFragment root = top(controller);

        // newIntent delivers the intent to the running activity, and the page already shows CLUB
        // without an idle.
        AppTestSupport.controller.newIntent(new Intent("load_url").putExtra("url", CLUB));
        assertEquals(CLUB, AppTestSupport.page(root.getWebView()));

        // A VIEW link is not opened as is: the root loads the default url, with the link carried
        // in its universal_link_url query parameter.
        AppTestSupport.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://strain.example/event/7")));
        AppTestSupport.idle();
        Uri loaded = Uri.parse(AppTestSupport.page(root.getWebView()));
        assertEquals("https://strain.example/event/7", loaded.getQueryParameter("universal_link_url"));
        assertTrue(loaded.toString().startsWith(TFNetwork.getInstance().getDefaultUrl()));

        // pop_to_root with a path turns into one ch.changePath message on the root page.
        AppTestSupport.controller.newIntent(new Intent("pop_to_root").putExtra("path", "/tickets"));
        assertEquals(1, AppTestSupport.messages(root.getWebView(), "ch.changePath', '/tickets'").size());

        // a path that comes with the launch reaches the page once it is made
        VPStackController launched = Robolectric.buildActivity(VPStackController.class, new Intent("load_url").putExtra("path", "/lineup")).setup().get();
        AppTestSupport.idle();
        assertEquals(1, AppTestSupport.messages(top(launched).getWebView(), "ch.changePath', '/lineup'").size());
    }
}
