package com.velvatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.normelia.maine.tfrepo.tf_views.tf_overscroll.TFOverScrollLayout;
import com.velvatro.android.activities.ChatFragment;
import com.velvatro.android.activities.VPChildBrowserActivity;
import com.velvatro.android.activities.VPVideoViewerActivity;
import com.velvatro.android.stack_controller.GalleryFragment;
import com.velvatro.android.stack_controller.ImageViewerFragment;
import com.velvatro.android.stack_controller.VPStackController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import works.lifted.strain.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The address the test server is expected to answer on; every expected URL below is built from
     * it.
     */
    private static final String BASE = "http://127.0.0.1:18080";

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    private static GridView openGallery(VPStackController controller, String id) {
        // The gallery URL is encoded so its colon and slashes stay inside the single url
        // parameter.
        VPAppDelegate.handleUrl("app://gallery?url=" + Uri.encode(BASE + "/mobile/galleries/" + id));
        // Waits both for the gallery fragment and for its overscroll layout to stop refreshing, so
        // the grid's adapter already holds what the server returned.
        AppTestSupport.await(() -> controller.getCurrentFragment() instanceof GalleryFragment
                && !((TFOverScrollLayout) controller.getCurrentFragment().getView().findViewById(R.id.overScrollGallery)).isRefreshing());
        TFOverScrollLayout layout = controller.getCurrentFragment().getView().findViewById(R.id.overScrollGallery);
        // The grid is found by type among the layout's direct children; if none of them is a
        // GridView, the test fails with "no grid".
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof GridView) {
                return (GridView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no grid");
    }

    @Test
    public void galleryOpensAnImageThatPagesAndShares() {
        VPStackController controller = AppTestSupport.launch();
        GridView grid = openGallery(controller, "main");
        // At least three images are needed for the paging below.
        assertTrue(grid.getAdapter().getCount() >= 3);

        // Position 1 is the second item, so the viewer opens on image2 and its comments page.
        grid.performItemClick(null, 1, 1);
        AppTestSupport.idle();
        assertTrue(controller.getCurrentFragment() instanceof ImageViewerFragment);
        View viewer = controller.getCurrentFragment().getView();
        WebView comments = viewer.findViewById(R.id.commentsWebView);
        assertEquals(BASE + "/mobile/galleries/main/comments/image2", AppTestSupport.page(comments));

        // Next moves to image3, and two steps back then reach image1; the comments web view
        // follows every move.
        viewer.findViewById(R.id.nextImageButton).performClick();
        assertEquals(BASE + "/mobile/galleries/main/comments/image3", AppTestSupport.page(comments));
        viewer.findViewById(R.id.previousImageButton).performClick();
        viewer.findViewById(R.id.previousImageButton).performClick();
        assertEquals(BASE + "/mobile/galleries/main/comments/image1", AppTestSupport.page(comments));

        viewer.findViewById(R.id.shareImageButton).performClick();
        // Sharing starts a chooser that wraps the share intent, whose text is the URL of the image
        // on screen, image1 after the paging.
        Intent chooser = shadowOf(controller).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(BASE + "/images/image1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEmptyGalleryShowsNoImagesAndItsAddButton() {
        VPStackController controller = AppTestSupport.launch();
        GridView grid = openGallery(controller, "empty");
        // The empty gallery's adapter has no items, yet its Add button still starts the upload
        // screen with that gallery's uploads URL.
        assertEquals(0, grid.getAdapter().getCount());
        TextView add = AppTestSupport.findText(controller.getCurrentFragment().getView(), "Add");
        add.performClick();
        Intent upload = shadowOf(controller).getNextStartedActivity();
        assertEquals(BASE + "/mobile/galleries/empty/uploads", upload.getStringExtra("upload_url"));
    }


    @Test
    public void chatSendsItsButtonsToThePageAndCloses() {
        VPStackController controller = AppTestSupport.launch();
        String chatUrl = BASE + "/mobile/venues/main/home";
        // Title and room id travel as query parameters, and the page URL is encoded as one value.
        VPAppDelegate.handleUrl("app://chat?title=Lounge&id=room1&url=" + Uri.encode(chatUrl));
        AppTestSupport.idle();
        assertTrue(controller.getCurrentFragment() instanceof ChatFragment);
        View chat = controller.getCurrentFragment().getView();
        WebView page = chat.findViewById(R.id.webView);
        assertEquals(chatUrl, AppTestSupport.page(page));
        assertEquals("Lounge", ((TextView) chat.findViewById(R.id.chatTitleTextView)).getText().toString());

        ((EditText) chat.findViewById(R.id.textFeild)).setText("hello 'all'");
        // The send button must be visible once the field holds text.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sendButton).getVisibility());
        chat.findViewById(R.id.sendButton).performClick();
        // The left and gear buttons each send their own message to the page; both are checked
        // below together with the posted text.
        chat.findViewById(R.id.leftButton).performClick();
        chat.findViewById(R.id.chatGearButton).performClick();
        // The typed text was hello 'all', and the page must receive each single quote escaped as
        // \' so the quoted JavaScript argument stays intact.
        assertEquals(1, AppTestSupport.messages(page, "'ch.chatPostMessage', 'hello \\'all\\''").size());
        assertEquals(1, AppTestSupport.messages(page, "'chatSelectImage'").size());
        assertEquals(1, AppTestSupport.messages(page, "'chatGearButtonPress'").size());

        ((EditText) chat.findViewById(R.id.textFeild)).setText("draft");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "chat://closeChat");
        AppTestSupport.idle();
        assertTrue(controller.isRootLevel());

        // Reopening the same room must show the draft that was typed before closing.
        VPAppDelegate.handleUrl("app://chat?title=Lounge&id=room1&url=" + Uri.encode(chatUrl));
        AppTestSupport.idle();
        EditText input = controller.getCurrentFragment().getView().findViewById(R.id.textFeild);
        assertEquals("the draft is kept for the next open", "draft", input.getText().toString());
    }

    @Test
    public void childBrowserLoadsClosesAndPopsOut() {
        VPStackController controller = AppTestSupport.launch();
        String url = BASE + "/mobile/venues/club/home";
        VPAppDelegate.handleUrl("app://browser?url=" + Uri.encode(url));
        // The browser is a separate activity, so the test takes the started intent and builds the
        // activity from it.
        Intent started = shadowOf(controller).getNextStartedActivity();
        assertEquals(VPChildBrowserActivity.class.getName(), started.getComponent().getClassName());

        VPChildBrowserActivity browser = Robolectric.buildActivity(VPChildBrowserActivity.class, started).setup().get();
        WebView page = browser.findViewById(R.id.childBrowserWebView);
        assertEquals(url, AppTestSupport.page(page));
        // Pop-out hands the same URL to an ACTION_VIEW intent for another app, and Done finishes
        // the browser.
        browser.findViewById(R.id.popoutButton).performClick();
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(url, outside.getDataString());
        browser.findViewById(R.id.doneButton).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void videoViewerKeepsItsPositionAcrossARotation() {
        VPStackController controller = AppTestSupport.launch();
        VPAppDelegate.handleUrl("app://video?url=" + Uri.encode(BASE + "/videos/intro.mp4"));
        Intent started = shadowOf(controller).getNextStartedActivity();
        // setup takes the activity to resumed; recreate then destroys and rebuilds it the way a
        // rotation would.
        ActivityController<VPVideoViewerActivity> video = Robolectric.buildActivity(VPVideoViewerActivity.class, started).setup();
        VideoView view = video.get().findViewById(R.id.videoView);
        assertEquals(BASE + "/videos/intro.mp4", shadowOf(view).getVideoURIString());
        // The video is moved to 4200 ms, and the rebuilt activity's new VideoView must report that
        // same position.
        view.seekTo(4200);

        video.recreate();
        VideoView rotated = video.get().findViewById(R.id.videoView);
        assertEquals(4200, rotated.getCurrentPosition());
    }
}
