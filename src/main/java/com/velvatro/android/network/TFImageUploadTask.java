/*
 * Encodes the bitmap as JPEG in memory and POSTs it through the shared client with a
 * progress-reporting body, then turns the outcome into the task's string result.
 */
package com.velvatro.android.network;

import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;

/**
 * Uploads a photo as a JPEG POST body to the URL in params[0]; the result is the response body,
 * or "tf_async_error".
 */
public class TFImageUploadTask extends TFFileUploadTask {

    private Bitmap image;

    public TFImageUploadTask(Bitmap image, TFNetwork.UploadCallback listener) {
        super(listener);
        this.image = image;
    }

    @Override
    protected String doInBackground(String... params) {
        prepareUpload();
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The bitmap is compressed fully into memory at quality 90 first, so the body's
            // contentLength and percentages are known before sending.
            image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            Request request = new Request.Builder().url(params[0])
                    .post(progressBody(MediaType.parse("image/jpeg"), jpeg.toByteArray())).build();
            Response response = TFNetwork.getInstance().getClient().newCall(request).execute();
            // A non-2xx status becomes ERROR_RESULT, and its body is not read.
            return response.isSuccessful() ? response.body().string() : ERROR_RESULT;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return ERROR_RESULT;
        }
    }
}
