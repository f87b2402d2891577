/*
 * Maps URLs with the chassets scheme onto files in the app's asset folder. createWebResponse
 * serves them to a WebView, AssetInterceptor serves them to an OkHttp client, and openAssetByPath
 * is also used directly by the Picasso handler. Each URL is read through UrlHandler.UrlPath, which
 * supplies the path and a MIME type guessed from its last extension. Open failures are logged and
 * sent to Crashlytics, then surface as a null stream that each caller turns into its own not-found
 * result.
 */
package com.velvatro.android.network;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.util.Logger;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSource;
import okio.Okio;

public class LocalAssets {

    public static boolean isLocalAsset(String url) {
        return UrlHandler.hasScheme(url, "chassets");
    }

    public static InputStream openAsset(Context context, UrlHandler.UrlPath urlPath) {
        return urlPath == null ? null : openAssetByPath(context, urlPath.getPath());
    }

    /**
     * path is parsed again as a URL, so both a full chassets URL and a bare path work. Returns
     * null when the asset cannot be opened.
     */
    public static InputStream openAssetByPath(Context context, String path) {

        InputStream inputStream = null;
        UrlHandler.UrlPath urlPath = new UrlHandler.UrlPath(path);

        try {
            String assetPath = urlPath.getPath();
            if (assetPath.length() > 0 && assetPath.startsWith("/")) {
                assetPath = assetPath.substring(1);
            }

            // AssetManager.open throws IOException for a missing file; that is caught below and
            // leaves inputStream null.
            inputStream = context.getAssets().open(assetPath);
        } catch (IOException e) {

            Logger.log("**** Failed ****", "*** To Create Local Input Stream");
            Logger.logException(e);
            Crashlytics.logException(e);
        }

        return inputStream;
    }

    public static WebResourceResponse createWebResponse(final Context context, String url) {

        UrlHandler.UrlPath urlPath = new UrlHandler.UrlPath(url);
        InputStream inputStream = LocalAssets.openAsset(context, urlPath);
        // The MIME type is null when the extension is unknown or missing. A null stream gives a
        // null response rather than an error.
        return inputStream != null ? new WebResourceResponse(urlPath.getMimeType(), "UTF-8", inputStream) : null;
    }

    /**
     * OkHttp interceptor: chassets URLs are answered locally and never reach the network, while
     * every other request continues down the chain unchanged.
     */
    public static class AssetInterceptor implements Interceptor {

        private Context context = null;

        public AssetInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.urlString();

            Response response;
            if (LocalAssets.isLocalAsset(url)) {
                UrlHandler.UrlPath urlPath = new UrlHandler.UrlPath(url);
                InputStream inputStream = LocalAssets.openAsset(this.context, urlPath);
                // Builds a synthetic HTTP/1.1 response tied to the original request. It is a 200
                // with the asset stream as body, or a 404 with an empty body when the asset
                // couldn't be opened, so callers can rely on normal status handling.
                response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                        .body(inputStream != null ? new AssetInterceptor.AssetResponseBody(urlPath.getMimeType(), inputStream) : ResponseBody.create(null, new byte[0]))
                        .code(inputStream != null ? 200 : 404).build();
            } else {
                response = chain.proceed(request);
            }
            return response;
        }

        /**
         * Exposes the opened asset stream as an OkHttp body, read through Okio when the body is
         * consumed.
         */
        private static class AssetResponseBody extends ResponseBody {

            private InputStream stream = null;
            private MediaType mediaType = null;

            public AssetResponseBody(String responseBodyMediaType, InputStream responseBodyStream) {
                this.stream = responseBodyStream;
                this.mediaType = responseBodyMediaType != null ? MediaType.parse(responseBodyMediaType) : null;
            }

            @Override
            public MediaType contentType() {
                return this.mediaType;
            }

            @Override
            public long contentLength() {
                try {
                    if (this.stream != null) {
                        // The reported length is InputStream.available(), an estimate of bytes
                        // readable without blocking. It falls back to 0 when there is no stream or
                        // the call fails.
                        return this.stream.available();
                    }
                } catch (IOException e) {
                    Logger.logException(e);
                }

                return 0L;
            }

            @Override
            public BufferedSource source() {
                // Each call wraps the same stream in a new buffer, so the body should be read
                // through a single source.
                return Okio.buffer(Okio.source(this.stream));
            }
        }
    }
}
