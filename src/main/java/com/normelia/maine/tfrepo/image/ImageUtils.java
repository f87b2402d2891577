/*
 * Helpers for getting images and video into the app. One group decodes a content uri at a reduced
 * sample size and turns it upright; another builds intents that let the user capture with a camera
 * app or pick from a gallery or document picker. loadScaledBitmap opens the uri twice: once to
 * read bounds for calculateInSampleSize and once to decode. It then passes the result to
 * applyExifRotation, which uses orientationToDegrees when it falls back to EXIF data. The intent
 * builders are separate from the decode path, and getOutputMediaUri makes file uris suitable as a
 * capture output.
 */
package com.normelia.maine.tfrepo.image;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.normelia.maine.tfrepo.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

    static final private String TAG = ImageUtils.class.getSimpleName();

    /**
     * Picks a BitmapFactory sample size from bounds that must come from an inJustDecodeBounds
     * pass. Each requested side is capped at 2048. If either image side exceeds its request, the
     * per-axis ratios are rounded and the smaller is used. Example: a 4000x3000 image against
     * 1000x1000 gives width ratio 4 and height ratio 3, so 3; the decoder rounds non-power-of-two
     * values down, giving 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                                   int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Upper bound for the requested height and width
        int maxTextureSize = 2048;

        reqHeight = (reqHeight > maxTextureSize) ? maxTextureSize
                : reqHeight;
        if (reqWidth > maxTextureSize) {
            reqWidth = maxTextureSize;
        }

        // An image within both limits keeps 1. The smaller ratio can round to 0: 500 high by 3000
        // wide against 2000x2000 gives min(0, 2) = 0, which BitmapFactory treats like 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Loads a scaled bitmap from the image at the given uri and rotates it by its orientation.
     *
     * @param filepath uri from which to load the bitmap
     *
     * @return scaled bitmap, or null if it could not be loaded
     */
    public static Bitmap loadScaledBitmap(Context context, Uri filepath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        Bitmap result = null;
        InputStream inputStream = null;
        BitmapFactory.Options opt = null;
        // Any failure to open the uri is logged and yields null.
        try {
            inputStream = context.getContentResolver().openInputStream(filepath);
        } catch (Exception e) {
            Logger.logException(e);
            return result;
        }
        opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // This pass fills only opt.outWidth and opt.outHeight and returns no bitmap.
        BitmapFactory.decodeStream(inputStream, null, opt);

        opt.inSampleSize = calculateInSampleSize(opt, reqWidth, reqHeight);

        try {
            // The stream is reopened after the bounds have been read
            inputStream.close();
            // The bounds pass has consumed the first stream, so the full decode needs a fresh one
            // from the resolver.
            inputStream = context.getContentResolver().openInputStream(filepath);
        } catch (IOException e) {
            Logger.logException(e);
            return result;
        }
        // Must be cleared, or the second decode would again return only bounds.
        opt.inJustDecodeBounds = false;

        try {
            // bitmap is decoded with proper ratio
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
            // Rotation works on the sampled bitmap, so the rotated copy is built from the smaller
            // image.
            result = applyExifRotation(context, bitmap, filepath);
        } catch (OutOfMemoryError error){
            Logger.log("Rotate Bitmap", "Out of Memory");
            Logger.logOutOfMemory(error);
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            // Closes the second stream whether decoding succeeded or not; the first was closed
            // before reopening.
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        return result;
    }
    /**
     * Perform image rotation based on its orientation information.
     *
     * @param filepath
     *            uri of the image
     * @param bitmap
     *            bitmap of the image that will be rotated
     * @return rotated bitmap
     * @throws IOException
     *            if the exif data of the image can't be read
     */
    public static Bitmap applyExifRotation(Context context, Bitmap bitmap, Uri filepath) throws IOException {

        // Degrees come from the media provider's orientation column when the uri can be queried,
        // and otherwise from the EXIF tag of the file at the uri's path.
        int degrees;
        // Read the orientation from the content provider, or from the exif data if the uri can't be queried
        Cursor cursor = context.getContentResolver().query(filepath,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor != null) {
            // Anything other than exactly one row, including an empty result, means no rotation.
            if (cursor.getCount() == 1 ) {
                cursor.moveToFirst();
                degrees = cursor.getInt(0);
            } else {
                degrees = 0;
            }
            cursor.close();

        }
        else {
            // The uri's path is read as a file system path, so this fallback suits file uris.
            ExifInterface exif = new ExifInterface(filepath.getPath());
            if (exif != null) {
                // A missing tag reads as ORIENTATION_UNDEFINED, which maps to 0.
                degrees = ImageUtils.orientationToDegrees(exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
            } else {
                degrees = 0;
            }
        }
        // Rotating a w x h bitmap by 90 or 270 degrees yields an h x w copy, with filtering on for
        // the resampling.
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.preRotate(degrees);
            Bitmap bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), m, true);
            // The input is recycled once a rotated copy exists, so callers must use only the
            // returned bitmap. With 0 degrees the same object comes back.
            bitmap.recycle();
            bitmap = bitmapRotated;
        }
        return bitmap;
    }

    /**
     * Maps exif orientation values to number of degrees.
     */
    public static int orientationToDegrees(int value) {
        int degrees = 0;
        // Follows the EXIF orientation codes: 3 is upside down, 6 needs 90 degrees and 8 needs
        // 270. Mirrored codes and undefined values give 0, so flips are not corrected.
        switch (value) {
            case 3:
                degrees = 180;
                break;
            case 6:
                degrees = 90;
                break;
            case 8:
                degrees = 270;
                break;
        }

        return degrees;
    }


    /**
     * Builds a chooser listing every activity that handles image capture or GET_CONTENT for
     * images. Each entry is an explicit intent bound to that activity's package and class, and
     * capture entries carry outImageUri as EXTRA_OUTPUT when it is non-null.
     */
    public static Intent createImagePickerIntent(Uri outImageUri, Context context) {

        List<Intent> outIntentList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        for(ResolveInfo captureActivityRes : packageManager.queryIntentActivities(captureIntent,0))
        {
            final Intent captureIntentPerActivity = new Intent(captureIntent);
            captureIntentPerActivity.setComponent(new ComponentName(captureActivityRes.activityInfo.packageName, captureActivityRes.activityInfo.name));
            captureIntentPerActivity.setPackage(captureActivityRes.activityInfo.packageName);
            if (outImageUri != null)
            {
                captureIntentPerActivity.putExtra(MediaStore.EXTRA_OUTPUT, outImageUri);
            }
            outIntentList.add(captureIntentPerActivity);
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        for(ResolveInfo galleryActivityRes : packageManager.queryIntentActivities(galleryIntent,0))
        {
            final Intent galleryIntentPerActivity = new Intent(galleryIntent);
            galleryIntentPerActivity.setComponent(new ComponentName(galleryActivityRes.activityInfo.packageName, galleryActivityRes.activityInfo.name));
            galleryIntentPerActivity.setPackage(galleryActivityRes.activityInfo.packageName);
            outIntentList.add(galleryIntentPerActivity);
        }

        // At least one activity must resolve, or the list is empty and get(-1) throws. The last
        // gallery handler is the default main intent, replaced by the system documents activity
        // when it appears.
        Intent mainIntent = outIntentList.get(outIntentList.size()-1);

        for(Intent tempIntent : outIntentList)
        {
            if(tempIntent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity"))
            {
                mainIntent = tempIntent;
                break;
            }
        }

        // Removed so the chooser doesn't list the main intent a second time among the initial
        // intents.
        outIntentList.remove(mainIntent);

        Intent chooserIntent = Intent.createChooser(mainIntent , "Select source");

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, outIntentList.toArray(new Parcelable[outIntentList.size()]));

        return chooserIntent;
    }

    /**
     * The chooser's main intent opens any openable video content. The capture intent, with the
     * given limits, is offered beside it as an initial intent.
     */
    public static Intent createVideoPickerIntent(Uri outVideoUri, int videoQuality,
                                                 int durationLimitInsecs, int storageLimitInMb) {
        Intent chooserIntent = createChooserIntent("Choose Video",
                createVideoCaptureIntent(outVideoUri, videoQuality, durationLimitInsecs,
                        storageLimitInMb));
        chooserIntent.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("video/*"));
        return chooserIntent;
    }

    /**
     * Builds a file uri under the public DCIM directory, in a subfolder named by type that is
     * created if absent, using the current time in milliseconds as the file name. For example,
     * type "Camera" with extension "mp4" gives DCIM/Camera/<millis>.mp4.
     */
    public static Uri getOutputMediaUri(String type, String extension) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + type);
        if (! mediaStorageDir.exists()){
            mediaStorageDir.mkdirs();
        }
        String mediaPath = mediaStorageDir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + "." + extension;

        return Uri.fromFile(new File(mediaPath));
    }

    /**
     * Creates ACTION_CHOOSER by hand rather than with Intent.createChooser, so the caller must add
     * EXTRA_INTENT, as createVideoPickerIntent does.
     */
    private static Intent createChooserIntent(String title, Intent... initialIntents) {
        Log.d(TAG,"in createChooserIntent with title :" + title);

        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return intent;
    }

    private static Intent createOpenableIntent(String type) {
        Log.d(TAG,"in createOpenableIntent with type : " + type);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    private static Intent createVideoCaptureIntent(final Uri outVideoUri, int videoQuality,
                                                   int durationLimitInsecs, int storageLimitInMb) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outVideoUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
        // Duration and size limits are added only when positive, so 0 or a negative value leaves
        // the capture app's defaults in place.
        if (durationLimitInsecs > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimitInsecs);
        }
        if (storageLimitInMb > 0) {
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, storageLimitInMb);
        }
        return intent;
    }
}
