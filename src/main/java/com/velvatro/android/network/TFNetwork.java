/*
 * Holds the single OkHttp client and Picasso instance used to talk to the venue server, and runs
 * the style and gallery GETs on them. getInstance builds both lazily from the app context on first
 * use. Every request goes through the private get, which enqueues on OkHttp's dispatcher.
 * Responses are parsed off the main thread and handed to abstract listener classes. Upload tasks
 * reach the same client through getInstance().getClient().
 */
package com.velvatro.android.network;

import android.content.Context;

import com.normelia.maine.tfrepo.util.JsonHelper;
import com.normelia.maine.tfrepo.util.Logger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.gallery.GalleryItem;
import com.velvatro.android.style.VenueConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import works.lifted.strain.R;

/**
 * The venue server: one OkHttp client (user agent, local assets, the web views' cookies) and the
 * Picasso that loads images through it. The server's address is the string resource
 * server_base_url.
 */
public class TFNetwork {

    private static TFNetwork instance = null;

    private final OkHttpClient client;
    private final Picasso picasso;
    private final String baseUrl;
    private final String defaultUrl;

    /**
     * This is synchronized so that concurrent first calls build only one client and one Picasso.
     */
    public static synchronized TFNetwork getInstance() {
        if (instance == null) {
            instance = new TFNetwork(VPAppDelegate.getContext());
        }
        return instance;
    }

    private TFNetwork(Context context) {
        baseUrl = context.getString(R.string.server_base_url);
        // defaultUrl is the base address with the default_path resource appended.
        defaultUrl = baseUrl + context.getString(R.string.default_path);

        client = new OkHttpClient();
        // OkHttp runs application interceptors in the order they were added, so the asset
        // interceptor sees requests that already carry the user agent.
        client.interceptors().add(new UserAgentInterceptor(getUserAgentSuffix()));
        client.interceptors().add(new LocalAssets.AssetInterceptor(context));
        client.setCookieHandler(new WebCookieHandler());

        picasso = new Picasso.Builder(context)
                .downloader(new OkHttpDownloader(client))
                .addRequestHandler(new LocalAssetRequestHandler())
                .build();
        // The app's Picasso is the one Picasso.with gives, so the style's cache invalidations reach it.
        Picasso.setSingletonInstance(picasso);
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Picasso getPicasso() {
        return picasso;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public static String getUserAgentSuffix() {
        // The leading space lets the result be appended directly to an existing user-agent string.
        return " Strain/" + VPAppDelegate.getVersionString();
    }

    public static String urlDecode(String text) {
        try {
            // For example, "a%20b+c" becomes "a b c". A malformed escape such as "%zz", or null
            // text, throws inside decode, and the input is returned unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Told the outcome of fetchStyle. Exactly one of the two methods is called per fetch.
     */
    public static abstract class StyleListener {
        public abstract void onStyleLoaded(VenueConfig venueStyle);

        public abstract void onStyleFailed();
    }

    /**
     * Told the outcome of loadGallery, once per call.
     */
    public static abstract class GalleryCallback {
        public abstract void onGalleryLoaded(String title, List<GalleryItem> items, String addTarget);
    }

    /**
     * Progress and result of an upload; each method does nothing unless overridden.
     */
    public static abstract class UploadCallback {
        public void onStart() {
        }

        public void onProgress(int percent) {
        }

        /** The server's answer. */
        public void onComplete(String response) {
        }

        /**
         * TFFileUploadTask always passes code 0. The message is null or the error marker.
         */
        public void onError(int code, String message) {
        }

        public void onCancel() {
        }
    }

    /**
     * GETs a venue's style; the listener is called on a network thread.
     */
    public void fetchStyle(String venueId, final StyleListener listener) {
        get(baseUrl + "/mobile/venues/" + venueId + "/style", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.logException(e);
                listener.onStyleFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check, so it is consumed on both success and
                // failure.
                String body = response.body().string();
                VenueConfig style = null;
                if (response.isSuccessful()) {
                    try {
                        style = new VenueConfig(new JSONObject(body));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                if (style != null) {
                    listener.onStyleLoaded(style);
                } else {
                    listener.onStyleFailed();
                }
            }
        });
    }

    /**
     * GETs a gallery ({"title", "add_target", "items": [{"image_url", "title", "link_url",
     * "description"}]}); the callback is called on a network thread, with no items when the
     * gallery can't be had.
     */
    public void loadGallery(String url, final GalleryCallback callback) {
        get(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.logException(e);
                callback.onGalleryLoaded(null, new ArrayList<GalleryItem>(), null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                List<GalleryItem> items = new ArrayList<>();
                JSONObject json = null;
                try {
                    // A non-2xx status, an unreadable body or invalid JSON all leave json null,
                    // which gives an empty item list.
                    json = response.isSuccessful() ? new JSONObject(response.body().string()) : null;
                } catch (Exception e) {
                    Logger.logException(e);
                }
                JSONArray list = json == null ? null : json.optJSONArray("items");
                // A missing or non-array "items" leaves list null, so the loop does not run.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    // Entries that aren't objects are skipped, so items can be shorter than the
                    // array.
                    if (item != null) {
                        items.add(new GalleryItem(JsonHelper.getString(item, "image_url", null),
                                JsonHelper.getString(item, "title", null),
                                JsonHelper.getString(item, "link_url", null),
                                JsonHelper.getString(item, "description", null)));
                    }
                }
                // Title and add_target come from the same top-level object, which is null when the
                // gallery could not be parsed.
                callback.onGalleryLoaded(JsonHelper.getString(json, "title", null), items,
                        JsonHelper.getString(json, "add_target", null));
            }
        });
    }

    /**
     * OkHttp's Request.Builder.url rejects a malformed URL with IllegalArgumentException. That
     * case is reported through onFailure with a null request, synchronously on the caller's thread
     * rather than a network thread.
     */
    private void get(String url, Callback callback) {
        try {
            client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, new IOException(e));
        }
    }
}
