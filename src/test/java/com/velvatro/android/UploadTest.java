/*
 * Follows photo and video uploads from the page's request through TFImageUploadActivity to the
 * results the page gets back. selectPhoto launches the app, has the page call showSelectPhoto
 * through the "ch" bridge and builds the upload activity from the intent the controller started;
 * its dialogs are then answered with press, and each screen it starts is answered with answer.
 * Results reach the page as ch.fileUploadDidFinish messages whose first three values follow the
 * UploadCallback order seen in aVideoIsUploaded: cancelled, success, isPhoto, then the url. Two
 * tests queue background AsyncTask work in a list to run it by hand, and must restore the executor
 * in finally.
 */
package com.velvatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.network.UploadManager;
import com.velvatro.android.stack_controller.JsBridge;
import com.velvatro.android.stack_controller.VPStackController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private static final String TARGET = "http://127.0.0.1:18080/mobile/galleries/main/uploads";

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** Granted, so no screen asks for them (the root page asks for location and accounts). */
    @Before
    public void permissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The device's picker, which the photo chooser offers. */
    @Before
    public void picker() {
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "com.android.documentsui.DocumentsActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker);
    }

    private VPStackController controller;
    private WebView page;

    /** The page asks for a photo; the upload screen opens on its first dialog. */
    private Activity selectPhoto(int aspectX, int aspectY) {
        controller = AppTestSupport.launch();
        page = AppTestSupport.topWebView(controller);
        JsBridge ch = (JsBridge) shadowOf(page).getJavascriptInterface("ch");
        // The two numbers are the crop aspect ratio: with 0, 0 the picked photo goes straight to
        // upload, with 4, 3 a crop screen and then the editor follow.
        ch.showSelectPhoto(TARGET, false, false, aspectX, aspectY);
        // The controller only starts the upload screen; building and setting it up here runs its
        // start-up, which shows the first dialog.
        Intent started = shadowOf(controller).getNextStartedActivity();
        return Robolectric.buildActivity(TFImageUploadActivity.class, started).setup().get();
    }

    private static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 64x48 JPEG so the upload has a decodable file behind the uri.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static void answer(Activity activity, int resultCode, Intent data) {
        // Takes the next screen the given activity started and returns the result to that same
        // activity.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(asked, resultCode, data);
    }

    private static void press(int button) {
        // Always acts on the newest alert dialog, so callers must press in the order the dialogs
        // appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppTestSupport.idle();
    }

    @Test
    public void aPickedPhotoIsUploadedAndThePageGetsTheServersAnswer() throws Exception {
        Activity upload = selectPhoto(0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        answer(upload, Activity.RESULT_OK, new Intent().setData(picture("picked.jpg")));
        // The upload screen finishes once it has the photo, while the upload itself runs on, so
        // the finish message has to be awaited.
        assertTrue(upload.isFinishing());
        AppTestSupport.await(() -> AppTestSupport.messages(page, "ch.fileUploadDidFinish").size() == 1);
        assertEquals(1, AppTestSupport.messages(page, "ch.fileUploadDidStart").size());
        String finish = AppTestSupport.messages(page, "ch.fileUploadDidFinish").get(0);
        // "[false, true, true, url]" reads as not cancelled, succeeded, a photo, then the server's
        // url.
        assertTrue(finish, finish.contains("[false, true, true, 'http://127.0.0.1:18080/images/image"));
    }

    @Test
    public void withAnAspectRatioThePhotoIsCroppedAndEditedFirst() throws Exception {
        Activity upload = selectPhoto(4, 3);
        press(DialogInterface.BUTTON_POSITIVE);
        answer(upload, Activity.RESULT_OK, new Intent().setData(picture("wide.jpg")));

        // With 4, 3 the picked photo first goes to a crop screen, which receives the ratio as
        // aspect_x and aspect_y.
        Intent crop = shadowOf(upload).getNextStartedActivity();
        assertEquals(4, crop.getIntExtra("aspect_x", 0));
        assertEquals(3, crop.getIntExtra("aspect_y", 0));
        Uri cropped = picture("cropped.jpg");
        // The crop answers with the cropped file in MediaStore.EXTRA_OUTPUT, not in the intent's
        // data.
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cropped));

        Intent editor = shadowOf(upload).getNextStartedActivity();
        // Only after the crop does the editor open, on the cropped uri; the editor's result is
        // what gets uploaded.
        assertEquals(AdobeImageIntent.ACTION_EDIT, editor.getAction());
        assertEquals(cropped, editor.getData());
        shadowOf(upload).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(picture("edited.jpg")));
        AppTestSupport.await(() -> AppTestSupport.messages(page, "ch.fileUploadDidFinish").size() == 1);
        assertTrue(AppTestSupport.messages(page, "ch.fileUploadDidFinish").get(0).contains("[false, true, true, 'http://"));
    }

    @Test
    public void cancelAtTheFirstDialogGivesTheCancelledResult() {
        Activity upload = selectPhoto(0, 0);
        press(DialogInterface.BUTTON_NEGATIVE);
        AppTestSupport.idle();
        assertTrue(upload.isFinishing());
        // A cancel gives "[true, false, true, '']": cancelled, no success, a photo, and an empty
        // url.
        assertEquals(1, AppTestSupport.messages(page, "'ch.fileUploadDidFinish', [true, false, true, '']").size());
    }

    @Test
    public void deniedPermissionsEndTheUploadWithAResult() {
        // Only CAMERA is denied; the permissions granted in the @Before stay granted. With a
        // rationale due, the positive press leads to a second dialog, whose negative button ends
        // the upload as cancelled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Activity upload = selectPhoto(0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(upload.isFinishing());
        assertEquals(1, AppTestSupport.messages(page, "'ch.fileUploadDidFinish', [true, false, true, '']").size());

        // denied for good: no rationale is due
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        upload = selectPhoto(0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        // 0 equals PERMISSION_GRANTED, so only the first requested permission comes back denied.
        upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        AppTestSupport.idle();
        assertTrue(upload.isFinishing());
        // A denial for good ends with "[false, false, true, '']", so unlike the rationale path it
        // is not reported as cancelled.
        assertEquals(1, AppTestSupport.messages(page, "'ch.fileUploadDidFinish', [false, false, true, '']").size());
    }

    @Test
    public void aVideoIsUploaded() throws Exception {
        controller = AppTestSupport.launch();
        final List<String> results = new ArrayList<>();
        VPAppDelegate.handleUrl("app://upload?url=" + Uri.encode(TARGET));
        // The callback is set after the link makes the controller start the upload screen and
        // before that screen is built, so the built screen reports to this list.
        TFImageUploadActivity.setUploadCallback(new TFImageUploadActivity.UploadCallback() {
            @Override
            public void onResult(boolean cancelled, boolean success, boolean isPhoto, String url) {
                results.add(success + " " + url);
            }

            @Override
            public void onUploadStarted() {
            }
        });
        Activity upload = Robolectric.buildActivity(TFImageUploadActivity.class, shadowOf(controller).getNextStartedActivity()).setup().get();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser is the video choice in this test; its answer carries clip.mp4.
        shadowOf(chooser).clickOnItem(1);
        answer(upload, Activity.RESULT_OK, new Intent().setData(picture("clip.mp4")));
        AppTestSupport.await(() -> results.size() == 1);
        // Each entry is "success url", so this checks a successful result with a server url.
        assertTrue(results.get(0), results.get(0).startsWith("true http://127.0.0.1:18080/images/image"));
    }

    @Test
    public void anUploadReportsItselfAndCanBeCancelled() throws Exception {
        final List<Runnable> background = new ArrayList<>();
        // AsyncTask work is queued in the list instead of run, so the upload stays in progress
        // while its state is read; the finally puts the default executor back for other tests.
        ShadowPausedAsyncTask.overrideExecutor((Executor) background::add);
        try {
            Activity upload = selectPhoto(0, 0);
            JsBridge ch = (JsBridge) shadowOf(page).getJavascriptInterface("ch");
            press(DialogInterface.BUTTON_POSITIVE);
            answer(upload, Activity.RESULT_OK, new Intent().setData(picture("held.jpg")));
            AppTestSupport.idle();
            assertTrue(ch.isUploadingFile());
            // Nothing has run yet, so progress is 0 and the size reads as the string "0".
            assertEquals(0, ch.currentFileUploadProgress());
            assertEquals("0", ch.currentFileUploadSize());

            ch.cancelFileUpload();
            // Running the queued task after cancelFileUpload must end in the cancelled result and
            // clear isUploadingFile.
            background.get(0).run();
            AppTestSupport.idle();
            assertFalse(ch.isUploadingFile());
            assertEquals(1, AppTestSupport.messages(page, "'ch.fileUploadDidFinish', [true, false, true, '']").size());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void aNewerUploadStaysCurrentWhenAnOlderOneEnds() {
        final List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor((Executor) background::add);
        try {
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            UploadManager.startImageUpload(photo, TARGET, new TFNetwork.UploadCallback() { });
            // Two uploads queue two tasks: index 0 belongs to the older, index 1 to the newer.
            UploadManager.startImageUpload(photo, TARGET, new TFNetwork.UploadCallback() { });
            background.get(0).run();
            AppTestSupport.idle();
            // Ending the older upload must leave the newer one current, so isUploading stays true;
            // only the newer one's end turns it false.
            assertTrue(UploadManager.isUploading());
            background.get(1).run();
            AppTestSupport.idle();
            assertFalse(UploadManager.isUploading());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }
}
