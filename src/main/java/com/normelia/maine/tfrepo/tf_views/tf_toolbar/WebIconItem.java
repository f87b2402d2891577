/*
 * Image toolbar item whose icon comes from a URL given in a JSON object. The constructor reads
 * icon_url and identifier, with empty strings when absent. When the image view is first created,
 * bindView applies color and listener as usual and then starts the download. toJson writes the
 * same two keys back, so the result can be passed to this constructor again.
 */
package com.normelia.maine.tfrepo.tf_views.tf_toolbar;

import android.widget.ImageView;

import com.normelia.maine.tfrepo.image.PicassoImageLoader;
import com.normelia.maine.tfrepo.util.JsonHelper;
import com.normelia.maine.tfrepo.util.Logger;
import com.squareup.picasso.Callback;

import org.json.JSONObject;

public class WebIconItem extends ImageItem {

    private String iconUrl = null;
    private String identifier = null;
    private PicassoImageLoader picasso = null;

    public WebIconItem(JSONObject data, PicassoImageLoader picasso) {
        this.iconUrl = JsonHelper.getString(data, "icon_url", "");
        this.identifier = JsonHelper.getString(data, "identifier", "");
        // May be null; bindView then creates a loader from the view's context.
        this.picasso = picasso;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    protected void bindView(ImageView v) {
        // The parent binding runs first, so color and listener are in place before the download
        // starts.
        super.bindView(v);
        PicassoImageLoader picasso = this.picasso;
        if (picasso == null) {
            picasso = new PicassoImageLoader(v.getContext());
        }
        // Runs once per item, because ImageItem calls bindView only when it first creates the
        // view.
        picasso.loadWithCallback(iconUrl, v, new Callback() {
            @Override
            public void onSuccess() {
                /*
                    Force apply color
                */
                applyColor(getColor());
            }

            @Override
            public void onError() {
                // A failed download is only logged, and the view keeps whatever it showed before.
                Logger.log("TFToolbarWebIconItem", "ERROR");
            }
        });
    }

    public JSONObject toJson() {
        // The keys match the constructor, and the values are the ones read there (empty strings
        // when absent from the input).
        JSONObject object = new JSONObject();
        JsonHelper.putValue(object, "icon_url", iconUrl);
        JsonHelper.putValue(object, "identifier", identifier);
        return object;
    }
}
