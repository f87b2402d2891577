/*
 * Base for uploads run as an AsyncTask. A subclass's doInBackground calls prepareUpload, then
 * sends the body built by progressBody and returns the response text or ERROR_RESULT. Each chunk
 * written to that body publishes a percent, which the UI-thread callbacks store in progress and
 * forward to the listener. onPreExecute, onPostExecute and onCancelled turn the task's life into
 * listener calls.
 */
package com.velvatro.android.network;

import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.BufferedSink;

/**
 * An upload to the URL given to execute: reports its start, progress (percent of totalBytes),
 * and the server's answer, a failure ("tf_async_error") or its cancellation to the callback.
 */
public abstract class TFFileUploadTask extends AsyncTask<String, Integer, String> {

    public static final String ERROR_RESULT = "tf_async_error";

    protected long totalBytes = 0;
    /**
     * This is volatile because onProgressUpdate writes it on the main thread while getProgress may
     * be read from any thread.
     */
    private volatile int progress = 0;
    private final TFNetwork.UploadCallback listener;

    public TFFileUploadTask(TFNetwork.UploadCallback listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /** Called first in doInBackground: nothing sent yet. */
    protected void prepareUpload() {
        progress = 0;
        totalBytes = 0;
    }

    /** A request body of the bytes that reports how much of them has been written. */
    protected RequestBody progressBody(final MediaType type, final byte[] bytes) {
        totalBytes = bytes.length;
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The bytes are written in 8192-byte chunks, each followed by a percent. For 20000
                // bytes that gives 40, 81 and 100. An empty array writes nothing and publishes
                // nothing, so there is no division by zero.
                for (int offset = 0; offset < bytes.length; offset += 8192) {
                    int count = Math.min(8192, bytes.length - offset);
                    sink.write(bytes, offset, count);
                    // Multiplying by 100L keeps the product a long, so large bodies don't overflow
                    // int before the division.
                    publishProgress((int) ((offset + count) * 100L / bytes.length));
                }
            }
        };
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progress = values[0];
        listener.onProgress(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result is treated as a failure like ERROR_RESULT, and the listener gets code 0
        // with that result as the message.
        if (result == null || ERROR_RESULT.equals(result)) {
            listener.onError(0, result);
        } else {
            // This is set to 100 even when no progress was published, for example after an empty
            // body.
            progress = 100;
            listener.onComplete(result);
        }
    }

    @Override
    protected void onCancelled(String result) {
        // AsyncTask calls this instead of onPostExecute after cancel, so a cancelled upload gets
        // neither onComplete nor onError.
        listener.onCancel();
    }
}
