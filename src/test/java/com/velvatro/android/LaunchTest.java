/*
 * Launches the main stack controller activity against the local test server and checks what the
 * first screen shows, how location permission is asked for, and how the back key treats an open
 * side deck. Each test starts from a fresh launch. The permission test launches twice, so the
 * second launch already sees the rationale flag that was set between the two.
 */
package com.velvatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import android.view.KeyEvent;
import android.view.View;

import com.normelia.maine.tfrepo.tf_views.slide.DualDeckLayout;
import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.stack_controller.VPStackController;
import com.velvatro.android.stack_controller.WebViewFragment;
import com.velvatro.android.views.VPToolbar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import works.lifted.strain.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void launcherShowsTheRootPageWithTheVenueStyle() {
        VPStackController controller = AppTestSupport.launch();
        assertTrue(controller.getApplication() instanceof VPAppDelegate);
        // The venue style arrives after launch, so the test waits until its tab bar lists three
        // items before it checks the toolbar and the tab bar.
        AppTestSupport.await(() -> VPAppDelegate.defaultVenueStyle.getTabBarStyle().barItems.size() == 3);

        WebViewFragment root = controller.findStackFragment();
        assertEquals(TFNetwork.getInstance().getDefaultUrl(), root.getUrl());
        // Both the fragment's own URL and the page its web view was told to load must equal the
        // default URL.
        assertEquals(TFNetwork.getInstance().getDefaultUrl(), AppTestSupport.page(root.getWebView()));
        VPToolbar toolbar = root.getView().findViewById(R.id.toolbarLayout);
        assertEquals("Strain", toolbar.getTitle());
        assertEquals(0xFF1E3A5F, toolbar.getBarTintColor());
        assertTrue(controller.getMenuBar().isTabBarVisible());
    }

    @Test
    public void theRootPageAsksForItsPermissionsOnceAndAfterTheRationale() {
        VPStackController controller = AppTestSupport.launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller).getLastRequestedPermission();
        // Request code 100 marks the root page's permission request in both halves of this test.
        assertEquals(100, asked.requestCode);
        // denied: the activity resumes as the system prompt closes
        AppTestSupport.controller.pause().resume();
        // assertSame shows that resuming made no second request: the very same request object is
        // still the last one.
        assertSame(asked, shadowOf(controller).getLastRequestedPermission());

        // With a rationale due for coarse location, the next launch must show a dialog instead of
        // asking directly; the flag is set before that launch so the new activity sees it from the
        // start.
        shadowOf(controller.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        controller = AppTestSupport.launch();
        assertNull(shadowOf(controller).getLastRequestedPermission());
        // Only the dialog's positive button leads to the request, and the idle lets the click's
        // queued work run before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(100, shadowOf(controller).getLastRequestedPermission().requestCode);
    }

    @Test
    public void backKeyClosesAnOpenContentDeck() {
        VPStackController controller = AppTestSupport.launch();
        controller.showSideMenu();
        AppTestSupport.idle();
        // The deck is reached as the parent of the content deck view rather than by an id of its
        // own.
        DualDeckLayout deck = (DualDeckLayout) ((View) controller.findViewById(R.id.vp_content_deck)).getParent();
        assertTrue(deck.isContentOpen());

        // onKeyDown must return true, meaning the key was consumed by closing the deck, and the
        // stack fragment is still there afterwards.
        assertTrue(controller.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AppTestSupport.idle();
        assertFalse(deck.isContentOpen());
        assertNotNull(controller.findStackFragment());
    }
}
