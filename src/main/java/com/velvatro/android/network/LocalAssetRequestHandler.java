package com.velvatro.android.network;

import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.velvatro.android.VPAppDelegate;

import java.io.IOException;
import java.io.InputStream;

public class LocalAssetRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {

        String uriString = getUriString(data);
        return uriString == null ? false : LocalAssets.isLocalAsset(uriString);
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {

        String uriString = getUriString(data);
        // openAssetByPath parses the whole URI string again and returns null rather than throwing
        // when the asset can't be opened. That null is turned into the IOException Picasso expects
        // on failure.
        InputStream inputStream = LocalAssets.openAssetByPath(VPAppDelegate.getContext(), uriString);
        if (inputStream == null) {
            throw new IOException("Unable to create input stream from local asset: " + (uriString == null ? "null" : uriString));
        } else {
            return new RequestHandler.Result(inputStream, Picasso.LoadedFrom.DISK);
        }
    }

    private String getUriString(Request data) {
        String result = null;
        if (data != null && data.uri != null) {
            Uri uri = data.uri;
            result = uri.toString();
        }
        return result;
    }
}
