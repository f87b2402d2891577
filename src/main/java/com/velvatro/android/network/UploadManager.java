package com.velvatro.android.network;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Holds at most one upload through a static field. Starting a new upload replaces the reference
 * without cancelling the previous task.
 */
public class UploadManager {

    private static TFFileUploadTask currentTask = null;

    public static boolean isUploading() {
        return currentTask != null;
    }

    public static int getProgress() {
        return isUploading() ? currentTask.getProgress() : 0;
    }

    public static long getTotalBytes() {
        return isUploading() ? currentTask.getTotalBytes() : 0;
    }

    /**
     * This only asks the task to cancel. currentTask stays set until the wrapped onCancel runs.
     */
    public static void cancelUpload() {
        if (isUploading()) {
            currentTask.cancel(true);
        }
    }

    public static void startImageUpload(Bitmap image, String url, TFNetwork.UploadCallback listener) {
        currentTask = new TFImageUploadTask(image, wrapListener(listener));
        currentTask.execute(url);
    }

    public static void startVideoUpload(Uri uri, String url, TFNetwork.UploadCallback listener) {
        currentTask = new TFVideoUploadTask(uri, wrapListener(listener));
        currentTask.execute(url);
    }

    /**
     * After complete, error or cancel the wrapper clears currentTask if it is still its own
     * task, so isUploading() turns false. The caller's listener runs first, so inside that
     * callback isUploading() still returns true.
     */
    private static TFNetwork.UploadCallback wrapListener(final TFNetwork.UploadCallback listener) {

        return new TFNetwork.UploadCallback() {
            // the task this listener reports for: it is current when it starts
            private TFFileUploadTask task;

            @Override
            public void onStart() {
                task = currentTask;
                listener.onStart();
            }

            @Override
            public void onProgress(int percent) {
                listener.onProgress(percent);
            }

            @Override
            public void onComplete(String response) {
                listener.onComplete(response);
                clear();
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
                clear();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                clear();
            }

            // A newer upload that replaced this one stays current.
            private void clear() {
                if (currentTask == task) {
                    currentTask = null;
                }
            }
        };
    }
}
