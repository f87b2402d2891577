/*
 * Uploads one video, given as a content Uri, as the raw body of a POST to the URL passed as the
 * first execute argument. The Uri is resolved to a file path, and the file size is stored in
 * totalBytes for progress reporting. The server's reply text becomes the task result, while any
 * exception or non-success status yields the marker "tf_async_error".
 */
package com.velvatro.android.network;

import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.util.ColorUtil;
import com.normelia.maine.tfrepo.util.Logger;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.velvatro.android.VPAppDelegate;

import java.io.File;

public class TFVideoUploadTask extends TFFileUploadTask {

    private Uri uri = null;

    public TFVideoUploadTask(Uri uri, TFNetwork.UploadCallback listener) {
        super(listener);
        this.uri = uri;
    }

    @Override
    protected String doInBackground(String... params) {
        return uploadFile(params);
    }

    protected String uploadFile(String... params) {
        String results = "";

        prepareUpload();
        System.gc();

        try {
            String videoPath = ColorUtil.getFilePath(VPAppDelegate.getContext(), this.uri);

            Logger.log("Video Path", videoPath);
            Logger.log("Video URI", this.uri == null ? "null" : this.uri.toString());
            // These Crashlytics keys record which file was being sent, so a later crash report
            // shows it. Null values are written as the text "null".
            Crashlytics.setString("video_path", videoPath == null ? "null" : videoPath);
            Crashlytics.setString("video_uri", this.uri == null ? "null" : this.uri.toString());

            File file = new File(videoPath);
            // A path that doesn't exist gives length 0 here. The failure then shows up when the
            // body is written, and is caught below.
            totalBytes = file.length();

            RequestBody body = RequestBody.create(MediaType.parse("video/*"), file);
            Request request = new Request.Builder().url(params[0]).post(body).build();
            Response response = TFNetwork.getInstance().getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                results = response.body().string();
            } else {
                // The unread error body is closed to release the connection, and the same marker
                // as the exception path is returned.
                response.body().close();
                results = "tf_async_error";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            results = "tf_async_error";
        }

        return results;
    }
}
