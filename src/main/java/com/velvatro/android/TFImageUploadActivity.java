/*
 * Runs a one-shot media upload: it asks the user for a photo or video, gets it through external
 * activities, optionally crops and edits a photo, then hands it to UploadManager and finishes.
 * onCreate builds the opening dialog from the launching intent's extras. Each external step
 * returns through onActivityResult, keyed by request code: 10 for the photo picker, 20 for video
 * capture, 40 for cropping and 30 for the editor. A photo goes picker, then crop and editor only
 * when both aspect values are nonzero, then upload; a video goes from capture straight to upload.
 * Outcomes reach a static UploadCallback that is cleared after each onResult, and URIs and aspect
 * values survive recreation through saved state.
 */
package com.velvatro.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.soundcloud.android.crop.Crop;
import com.normelia.maine.tfrepo.image.ImageUtils;
import com.normelia.maine.tfrepo.util.Logger;
import com.velvatro.android.activities.VPBaseActivity;
import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.network.UploadManager;
import com.velvatro.android.style.StyleCache;

public class TFImageUploadActivity extends VPBaseActivity {

    public static final String TAG = TFImageUploadActivity.class.getSimpleName();

    /**
     * Receives the outcome of a flow. In every onResult call made here, cancelled and success are
     * never both true, and resultString is the server result on success and empty otherwise.
     * retryable is true on photo, chooser and permission paths and false on video paths.
     * onUploadStarted may arrive before onResult and does not clear the callback.
     */
    public static abstract class UploadCallback {
        public abstract void onResult(boolean cancelled, boolean success,
                                      boolean retryable, String resultString);
        public abstract void onUploadStarted();
    }

    /**
     * Static, so uploads that keep running after finish() can still report to it. Each onResult
     * report sets it back to null, so later outcomes in the same flow go nowhere until
     * setUploadCallback is called again.
     */
    private static UploadCallback uploadCallback = null;
    /**
     * Matched in onRequestPermissionsResult; a result with any other request code is ignored
     * there.
     */
    private final int permissionRequestCode = 100;
    /**
     * Order matters: indexes 0 to 2 are checked one by one for a rationale in
     * requestMediaPermissions and onRequestPermissionsResult.
     */
    String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Upload target from the launching intent. It is set to null once an upload has been started,
     * and it is written to saved state only while non-null.
     */
    private String uploadUrl = "";
    /**
     * Output location handed to the image picker. onActivityResult falls back to it when the
     * returned Intent carries no data URI, as after a camera capture written to this location.
     */
    private Uri photoUri = null;
    /**
     * The photo currently moving through crop, edit or upload: first the picker's result, later
     * the editor's output with its scheme changed to file.
     */
    private Uri currentPhotoUri = null;
    /**
     * Capture location for video, used as the fallback when the capture result has no data URI; it
     * is cleared before the upload starts.
     */
    private Uri videoUri = null;
    /**
     * Crop aspect ratio from the launching intent. A 0 in either value means the photo skips both
     * crop and edit (see hasAspectRatio).
     */
    private int aspectWidth = 0;
    private int aspectHeight = 0;

    /**
     * Must be called before the activity starts for this flow's outcome to be reported. With no
     * callback set, the flow still runs but reports nothing.
     */
    public static void setUploadCallback(UploadCallback callback) {
        uploadCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the flow is already under way, so only state is restored and no dialog is
        // shown again. The pending external activity then returns its result to onActivityResult
        // on this new instance.
        if (savedInstanceState != null) {
            uploadUrl = savedInstanceState.getString("upload-url");
            String photoUriString = savedInstanceState.getString("photo-uri");
            if (photoUriString != null)
                photoUri = Uri.parse(photoUriString);
            else
                photoUri = null;
            String currentPhotoUriString = savedInstanceState.getString("current-photo-uri");
            if (currentPhotoUriString != null)
                currentPhotoUri = Uri.parse(currentPhotoUriString);
            else
                currentPhotoUri = null;

            String videoUriString = savedInstanceState.getString("video-uri");
            if (videoUriString != null)
                videoUri = Uri.parse(videoUriString);
            else
                videoUri = null;
            aspectWidth = savedInstanceState.getInt("aspect-width", 0);
            aspectHeight = savedInstanceState.getInt("aspect-height", 0);
        }
        else {
            // First start. Saved state above uses hyphenated keys, while the launching intent's
            // extras use underscored keys.
            Bundle arguments = getIntent().getExtras();
            uploadUrl = arguments.getString("upload_url");
            boolean selectPhoto = arguments.getBoolean("select_photo", Boolean.FALSE);
            boolean selectVideo = arguments.getBoolean("select_video", Boolean.FALSE);
            aspectWidth = arguments.getInt("aspect_width", 0);
            aspectHeight = arguments.getInt("aspect_height", 0);

            // Exactly one of select_photo and select_video gives a Yes/Cancel dialog for that
            // kind; both or neither give a two-item chooser. For example, select_photo=true with
            // select_video=false asks only about a photo.
            if (selectPhoto && !selectVideo) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Would you like to upload a photo?");
                // Not cancelable, so back or an outside tap cannot dismiss it; it ends only
                // through one of its two buttons, each of which either reports or continues the
                // flow.
                builder.setCancelable(false);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (uploadCallback != null) {
                            uploadCallback.onResult(true, false, true, "");
                            uploadCallback = null;
                        }
                        finishWithResult(RESULT_CANCELED);
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Goes through the permission check first, so the picker may open only
                        // after permissions are granted.
                        showPhotoIntentChooser();
                    }
                });

                AlertDialog photoAlertDialog = builder.create();
                photoAlertDialog.show();
            } else if (!selectPhoto && selectVideo) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Would you like to upload a video?");
                builder.setCancelable(false);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (uploadCallback != null) {
                            uploadCallback.onResult(true, false, false, "");
                            uploadCallback = null;
                        }
                        finishWithResult(RESULT_CANCELED);
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startVideoCapture();
                    }
                });

                AlertDialog videoAlertDialog = builder.create();
                videoAlertDialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Upload a photo or video?");
                // The item index maps to the action: 0 is photo and 1 is video. No other index can
                // arrive from a two-item list.
                builder.setItems(new CharSequence[]{"Choose photo..",
                        "Choose video..."},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        showPhotoIntentChooser();
                                        break;
                                    case 1:
                                        startVideoCapture();
                                        break;
                                }
                            }
                        });
                // This dialog stays cancelable, so dismissing it reports a cancel with retryable
                // true, even though it also offers video.
                builder.setOnCancelListener(new AlertDialog.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (uploadCallback != null) {
                            uploadCallback.onResult(true, false, true, "");
                            uploadCallback = null;
                        }
                        finishWithResult(RESULT_CANCELED);
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears both photo URIs before finishing, so any later onSaveInstanceState does not write
     * them; videoUri is left as it is.
     */
    private void finishWithResult(int result) {
        currentPhotoUri = null;
        photoUri = null;

        setResult(result);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each URI and the URL are stored only when non-null, so onCreate reads a missing key as
        // null. The aspect values are always stored.
        super.onSaveInstanceState(outState);
        if (currentPhotoUri != null)
            outState.putString("current-photo-uri", currentPhotoUri.toString());
        if (photoUri != null)
            outState.putString("photo-uri", photoUri.toString());
        if (videoUri != null)
            outState.putString("video-uri", videoUri.toString());
        if (uploadUrl != null)
            outState.putString("upload-url", uploadUrl);
        outState.putInt("aspect-width", aspectWidth);
        outState.putInt("aspect-height", aspectHeight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("Uploader requestCode", "" + requestCode);
        Logger.log("Uploader resultCode", "" + resultCode);

        // Photo picker result. When the Intent has no data URI, photoUri, the location given to
        // the picker, is used instead.
        if (requestCode == 10) {
            if (resultCode == RESULT_CANCELED) {
                if (uploadCallback != null) {
                    uploadCallback.onResult(true, false, true, "");
                    uploadCallback = null;
                }
                finishWithResult(RESULT_CANCELED);
            }
            // Requests a garbage collection, which the runtime need not perform, before the image
            // work that follows.
            System.gc();
            Uri resultUri = null;
            if (data != null) {
                Logger.log("Uploader Intent", data.toString());
                resultUri = data.getData();
            }
            if (resultUri == null) {
                resultUri = photoUri;
            }
            if (resultUri != null && resultCode == RESULT_OK) {
                currentPhotoUri = resultUri;
                Log.d(TAG, "Current Photo URl :" + currentPhotoUri);
                // With both aspect values set, the photo goes to crop (40) and then the editor
                // (30), and is uploaded from the editor's result. Otherwise it is uploaded as
                // picked.
                if (hasAspectRatio()) {
                    cropPhoto(resultUri);
                }
                else {
                    uploadPhoto(currentPhotoUri);
                }
            } else {
                Logger.log("uploader fail", "photo null result");
                if (uploadCallback != null) {
                    uploadCallback.onResult(false, false, true, "");
                    uploadCallback = null;
                }
                finishWithResult(RESULT_CANCELED);
            }
        } else if (requestCode == 20) {
            // Video capture result. It uses the same no-data fallback as photos, with videoUri as
            // the known output location, and retryable is false in every report.
            if (resultCode == RESULT_CANCELED) {
                if (uploadCallback != null) {
                    uploadCallback.onResult(true, false, false, "");
                    uploadCallback = null;
                }
                finishWithResult(RESULT_CANCELED);
            }
            System.gc();

            Uri resultUri = null;
            if (data != null) {
                resultUri = data.getData();
            }
            if (resultUri == null) {
                resultUri = videoUri;
            }
            if (resultUri != null && resultCode == RESULT_OK) {
                // Cleared so saved state no longer carries it; the local resultUri is what gets
                // uploaded.
                videoUri = null;
                uploadVideo(resultUri);
            }
            else {
                Logger.log("uploader fail", "video null result");
                if (uploadCallback != null) {
                    uploadCallback.onResult(false, false, false, "");
                    uploadCallback = null;
                }
                finishWithResult(RESULT_CANCELED);
            }
        }else if(requestCode == 30){
            if (resultCode == RESULT_OK) {
                Uri resultUri = data.getData();
                Log.d(TAG,"onActivity Result :"+resultUri.toString());
                Uri.Builder uriBuilder = resultUri.buildUpon();
                uriBuilder.scheme("file");
                Uri newUri = uriBuilder.build();
                currentPhotoUri = newUri;
                Logger.log("Aviary -- currentPhotoUrl",currentPhotoUri.toString());
                uploadPhoto(newUri);
            } else if (resultCode == RESULT_CANCELED) {
                Logger.log("upload fail", "photo edit cancelled");
                if (uploadCallback != null) {
                    uploadCallback.onResult(true, false, true, "");
                    uploadCallback = null;
                }
                finishWithResult(RESULT_CANCELED);
            } else {
                Logger.log("uploader fail", "photo edit fail");
                if (uploadCallback != null) {
                    uploadCallback.onResult(false, false, true, "");
                    uploadCallback = null;
                }
                finishWithResult(RESULT_CANCELED);
            }
        }
        else if (requestCode == 40) {
            // Crop.getOutput reads the cropped image's location from the returned Intent. A
            // successful crop moves on to the editor rather than straight to upload.
            if (resultCode == RESULT_OK) {
                Uri resultUri = null;

                if (data != null)
                    resultUri = Crop.getOutput(data);

                if (resultUri != null)
                    startAviaryEdit(resultUri);
                else {
                    Logger.log("uploader fail", "photo crop fail -- null result");
                    if (uploadCallback != null) {
                        uploadCallback.onResult(false, false, true, "");
                        uploadCallback = null;
                    }
                    finishWithResult(RESULT_CANCELED);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Logger.log("upload fail", "photo crop cancelled");
                if (uploadCallback != null) {
                    uploadCallback.onResult(true, false, true, "");
                    uploadCallback = null;
                }
                finishWithResult(RESULT_CANCELED);
            } else {
                Logger.log("uploader fail", "photo crop fail");
                if (uploadCallback != null) {
                    uploadCallback.onResult(false, false, true, "");
                    uploadCallback = null;
                }
                finishWithResult(RESULT_CANCELED);
            }
        }
    }

    /**
     * Opens the image editor on the given image with JPEG output and a preview size of 1024. Its
     * result returns as request 30, which uploads the edited image.
     */
    private void startAviaryEdit(Uri resultUri) {
        Log.d(TAG,"AVIARY URI :"+resultUri.toString());
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(resultUri)
                .withOutputFormat(Bitmap.CompressFormat.JPEG)
                .withNoExitConfirmation(false)
                .saveWithNoChanges(true)
                .withPreviewSize(1024)
                .build();
        startActivityForResult(imageEditorIntent, 30);
    }

    /**
     * Checks the camera and storage permissions first. If the check finds one missing, it requests
     * them, and onRequestPermissionsResult reopens this method once all are granted. Otherwise it
     * creates a new JPEG location in clubhouse-photos, keeps it in photoUri for the no-data
     * fallback, and starts the picker as request 10.
     */
    private void showPhotoIntentChooser()
    {
        Log.d(TAG,"Inside showPhotoIntentChooser");
        if ((Build.VERSION.SDK_INT >= 23 &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED))
                        ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                        ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED))
        {
            requestMediaPermissions();
        }
        else {
            Log.d(TAG,"Inside showPhotoIntentChooser with Permission Granted");
            photoUri = ImageUtils.getOutputMediaUri("clubhouse-photos", "jpg");
            Log.d(TAG,"File URI :"+photoUri);
            Intent intent = ImageUtils.createImagePickerIntent(photoUri, this);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * When the system says a rationale is due for any of the three permissions, an explanation
     * dialog comes first: Grant asks again and Cancel ends the flow as a cancel. Without a
     * rationale, the permissions are requested directly.
     */
    private void requestMediaPermissions(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])
                )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Need Multiple Permissions");
            builder.setMessage("This app needs Camera and External Storage permissions.");
            builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(TFImageUploadActivity.this, permissions, permissionRequestCode);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    cancelForPermissions();
                }
            });
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this,
                    permissions,
                    permissionRequestCode);
        }
    }

    /**
     * Reports a permission the user declined as a cancel with retryable true, then ends the
     * activity.
     */
    private void cancelForPermissions() {
        if (uploadCallback != null) {
            uploadCallback.onResult(true, false, true, "");
            uploadCallback = null;
        }
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case permissionRequestCode: {
                // Counts as granted only when every entry is PERMISSION_GRANTED. The loop stops at
                // the first denial, and an empty grantResults never enters the loop, so the flag
                // stays false.
                boolean permissionsGranted = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        permissionsGranted = false;
                        break;
                    }
                    else {
                        permissionsGranted = true;
                    }
                }
                if (permissionsGranted) {
                    showPhotoIntentChooser();
                }else{
                    // When a rationale is due, the request can be offered again through a dialog.
                    // Otherwise, as after "don't ask again", a toast is shown and the upload fails.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0]) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[1]) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[2]))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Need Multiple Permissions");
                        builder.setMessage("This app needs Camera and External Storage permissions.");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(TFImageUploadActivity.this, TFImageUploadActivity.this.permissions, permissionRequestCode);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                cancelForPermissions();
                            }
                        });
                        builder.show();
                    }else{
                        // Reported as a failure rather than a cancel, still with retryable true,
                        // and the activity finishes.
                        Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                        if (uploadCallback != null) {
                            uploadCallback.onResult(false, false, true, "");
                            uploadCallback = null;
                        }
                        finishWithResult(RESULT_CANCELED);
                    }
                }
                return;
            }
        }
    }

    /**
     * Creates an mp4 location in clubhouse-videos and keeps it in videoUri for the no-data
     * fallback. It then starts capture as request 20, passing the quality, duration limit and size
     * limit read from StyleCache.
     */
    private void startVideoCapture() {
        videoUri = ImageUtils.getOutputMediaUri("clubhouse-videos", "mp4");
        Intent intent = ImageUtils.createVideoPickerIntent(videoUri, StyleCache.getVideoQuality(), StyleCache.getVideoDurationLimit(), StyleCache.getVideoSizeLimit());
        startActivityForResult(intent, 20);
    }

    /**
     * The crop is written to a new JPEG location separate from its input, and the result returns
     * as request 40. The stored ratio fixes the frame shape; for example, 16 and 9 gives a 16:9
     * crop.
     */
    private void cropPhoto(Uri resultUrl) {
        Uri cropUrl = ImageUtils.getOutputMediaUri("clubhouse-photos", "jpg");
        Uri inputURl = resultUrl ;
        Crop.of(inputURl, cropUrl).withAspect(aspectWidth, aspectHeight).start(this, 40);
    }

    /**
     * The bitmap is loaded through ImageUtils with bounds of 2048 by 2048 and handed to
     * UploadManager. The activity then finishes at once with RESULT_OK, so RESULT_OK means an
     * upload was started, not that it succeeded. Later outcomes arrive only through the static
     * callback.
     */
    private void uploadPhoto(Uri resultUrl) {
        UploadManager.startImageUpload(
                ImageUtils.loadScaledBitmap(this,resultUrl, 2048, 2048),
                uploadUrl,
                new TFNetwork.UploadCallback() {
                    @Override
                    public void onStart() {
                        if (uploadCallback != null) {
                            uploadCallback.onUploadStarted();
                        }
                    }
                    // Progress is not forwarded; the caller hears only the start and the final
                    // outcome.
                    @Override
                    public void onProgress(int percent) {
                    }
                    @Override
                    public void onComplete(String result) {
                        Logger.log("image upload", "success");
                        Logger.log("image upload", result);
                        uploadUrl = null;
                        if (uploadCallback != null) {
                            uploadCallback.onResult(false, true, true, result);
                            uploadCallback = null;
                        }
                    }
                    @Override
                    public void onCancel() {
                        Logger.log("image upload cancelled", "cancelled");
                        uploadUrl = null;
                        if (uploadCallback != null) {
                            uploadCallback.onResult(true, false, true, "");
                            uploadCallback = null;
                        }
                    }
                    @Override
                    public void onError(int errorCode, String errorDescription) {
                        Logger.log("image upload fail", "network -" + errorCode + "- " + errorDescription);
                        uploadUrl = null;
                        if (uploadCallback != null) {
                            uploadCallback.onResult(false, false, true, "");
                            uploadCallback = null;
                        }
                    }
                });
        // Runs right after the upload is started, without waiting for any of its callbacks.
        uploadUrl = null;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Follows the same pattern as uploadPhoto, but passes the URI rather than a loaded bitmap and
     * leaves uploadUrl untouched in its callbacks. Every onResult it sends has retryable set to
     * false.
     */
    private void uploadVideo(Uri resultUri) {
        UploadManager.startVideoUpload(
                resultUri,
                uploadUrl,
                new TFNetwork.UploadCallback() {
                    @Override
                    public void onStart() {
                        if (uploadCallback != null) {
                            uploadCallback.onUploadStarted();
                        }
                    }
                    @Override
                    public void onProgress(int percent) {
                    }
                    @Override
                    public void onComplete(String result) {
                        Logger.log("video upload", "success");
                        Logger.log("video upload", result);
                        if (uploadCallback != null) {
                            uploadCallback.onResult(false, true, false, result);
                            uploadCallback = null;
                        }
                    }
                    @Override
                    public void onCancel() {
                        Logger.log("video upload cancelled", "cancelled");
                        if (uploadCallback != null) {
                            uploadCallback.onResult(true, false, false, "");
                            uploadCallback = null;
                        }
                    }
                    @Override
                    public void onError(int errorCode, String errorDescription) {
                        Logger.log("video upload fail", "network -" + errorCode + "- " + errorDescription);
                        if (uploadCallback != null) {
                            uploadCallback.onResult(false, false, false, "");
                            uploadCallback = null;
                        }
                    }
                });
        uploadUrl = null;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * True only when both values are nonzero. A single zero, for example 4 by 0, skips crop and
     * edit and uploads the photo as picked.
     */
    private boolean hasAspectRatio() {
        return aspectHeight != 0 && aspectWidth != 0;
    }
}
