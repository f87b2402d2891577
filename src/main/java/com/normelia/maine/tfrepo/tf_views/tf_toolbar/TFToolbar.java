/*
 * Toolbar built from a RelativeLayout that holds a left and a right row of `ToolbarItem` views, a
 * centered banner image or title text, and a thin accent strip along the bottom. Tint color is
 * stored here and pushed to every item, including items added later. The banner can be set
 * directly or loaded from a URL through a Picasso-based loader. A failed load is tried once more
 * before its status turns Failed and the delegate is told. Clicks on the banner or the title also
 * go to the delegate.
 */
package com.normelia.maine.tfrepo.tf_views.tf_toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelia.maine.tfrepo.Resources2;
import com.normelia.maine.tfrepo.image.PicassoImageLoader;
import com.normelia.maine.tfrepo.tf_views.TFScalingImageView;
import com.normelia.maine.tfrepo.util.FontStyle;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class TFToolbar extends RelativeLayout {

    private int tintColor = 0;
    private int barTintColor = 0;
    private int accentColor = 0;
    private String bannerUrl = null;
    private Delegate delegate = null;
    /**
     * Starts as Unknown and is reset to Unknown by each loadBannerImage call.
     */
    private TFToolbarBannerStatus bannerStatus = TFToolbarBannerStatus.Unknown;
    /**
     * Counts failed load attempts for the current URL; loadBannerImage sets it back to zero.
     */
    private int bannerRetryCount = 0;
    private LinearLayout leftContainer = null;
    private LinearLayout rightContainer = null;
    private TFScalingImageView bannerView = null;
    private View accentView = null;
    private TextView titleView = null;
    private ArrayList<ToolbarItem> rightItems = new ArrayList<>();
    private ArrayList<ToolbarItem> leftItems = new ArrayList<>();
    private PicassoImageLoader picasso = null;

    private int horizontalMargin;
    private int verticalMargin;

    public TFToolbar(Context context) {
        super(context);
        initViews(context);
    }

    public TFToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TFToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Both callbacks are optional in effect: nothing is sent while no delegate is set.
     */
    public abstract static class Delegate {
        public abstract void onToolbarClicked(TFToolbar toolbar);
        public abstract void onBannerStatusChanged(TFToolbar toolbar, TFToolbarBannerStatus status);
    }

    private void initViews(Context context) {
        this.horizontalMargin = getResources().getDimensionPixelSize(Resources2.Dimen.tf_toolbar_horz_margins);
        this.verticalMargin = getResources().getDimensionPixelSize(Resources2.Dimen.tf_toolbar_vert_margins);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.setMargins(horizontalMargin, 0, 0, 0);

        leftContainer = new LinearLayout(context);
        // Children are added in this order, so banner, title and accent are drawn above the item
        // rows when they overlap.
        addView(leftContainer, leftParams);

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.setMargins(0, 0, horizontalMargin, 0);

        rightContainer = new LinearLayout(context);
        addView(rightContainer, rightParams);

        bannerView = new TFScalingImageView(context);
        // The banner starts hidden, so the title area shows until a banner is set or the title is
        // emptied.
        bannerView.setVisibility(View.GONE);
        bannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClicked();
            }
        });

        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(Resources2.Dimen.tf_toolbar_logo_height));
        bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bannerParams.leftMargin = getResources().getDimensionPixelSize(Resources2.Dimen.tf_toolbar_logo_margins);
        bannerParams.rightMargin = getResources().getDimensionPixelSize(Resources2.Dimen.tf_toolbar_logo_margins);
        addView(bannerView, bannerParams);

        titleView = new TextView(context);
        // Fully transparent background, so the bar color set by setBarTintColor shows through
        // behind the title.
        titleView.setBackgroundColor(0x00000000);
        titleView.setTextSize(20.0f);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClicked();
            }
        });

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleView, titleParams);

        accentView = new View(context);
        accentView.setBackgroundColor(Color.LTGRAY);

        RelativeLayout.LayoutParams accentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(Resources2.Dimen.tf_accent_height));
        // Pinned to the bottom edge; its height comes from the accent dimension resource.
        accentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(accentView, accentParams);
    }

    public void setRightItem(ToolbarItem item) {
        // Clears first, so the row ends up holding only this item, or nothing if item is null.
        clearRightItems();
        addRightItem(item);
    }

    public void setRightItems(ArrayList<ToolbarItem> items) {
        clearRightItems();
        for (ToolbarItem item : items) {
            addRightItem(item);
        }
    }

    /**
     * A null item is ignored. The tint is stored on the item before its view exists, and the item
     * applies it when createView binds the view. Right items get a left margin, which spaces them
     * from each other and from the center.
     */
    public void addRightItem(ToolbarItem item) {
        if (item != null) {
            item.setColor(getTintColor());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = horizontalMargin;
            layoutParams.topMargin = verticalMargin;
            layoutParams.bottomMargin = verticalMargin;
            rightItems.add(item);
            // Items are placed in call order, left to right, in the row.
            rightContainer.addView(item.createView(getContext()), layoutParams);
        }
    }

    public ArrayList<ToolbarItem> getRightItems() {
        // The live list is returned; changing it does not add or remove views in the row.
        return rightItems;
    }

    public void clearRightItems() {
        rightItems.clear();
        // Removing the views detaches them, so the same items can be added again later.
        rightContainer.removeAllViews();
    }

    public void setLeftItem(ToolbarItem item) {
        clearLeftItems();
        addLeftItem(item);
    }

    public void setLeftItems(ArrayList<ToolbarItem> items) {
        clearLeftItems();
        for (ToolbarItem item : items) {
            addLeftItem(item);
        }
    }

    /**
     * Same as addRightItem but for the left row, with the margin on the right side of each item.
     */
    public void addLeftItem(ToolbarItem item) {
        if (item != null) {
            item.setColor(getTintColor());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.rightMargin = horizontalMargin;
            layoutParams.topMargin = verticalMargin;
            layoutParams.bottomMargin = verticalMargin;
            leftItems.add(item);
            leftContainer.addView(item.createView(getContext()), layoutParams);
        }
    }

    public ArrayList<ToolbarItem> getLeftItems() {
        return leftItems;
    }

    public void clearLeftItems() {
        leftItems.clear();
        leftContainer.removeAllViews();
    }

    public int getTintColor() {
        return tintColor;
    }

    /**
     * The new tint is pushed to items already shown; items added later read it through
     * getTintColor.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        for (ToolbarItem item : leftItems) {
            item.setColor(this.tintColor);
        }
        for (ToolbarItem item : rightItems) {
            item.setColor(this.tintColor);
        }
    }

    public int getBarTintColor() {
        return barTintColor;
    }

    public void setBarTintColor(int barTintColor) {
        this.barTintColor = barTintColor;
        // The bar color is kept in the field and also set as this view's background.
        setBackgroundColor(this.barTintColor);
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        accentView.setBackgroundColor(this.accentColor);
    }

    public void showTitle() {
        bannerView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
    }

    public String getTitle() {
        // Never null, since getText().toString() returns at least an empty string.
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A non-empty title replaces the banner. An empty one switches to the banner view, even
        // when no banner image has been set.
        if (getTitle() != null && !getTitle().equals("")) {
            showTitle();
        } else {
            showBanner();
        }
    }

    public void setTitleFont(FontStyle font) {
        FontStyle.applyTo(font, titleView);
    }

    private void notifyClicked() {
        if (delegate != null) {
            delegate.onToolbarClicked(this);
        }
    }

    public PicassoImageLoader getPicasso() {
        // Created on first use, unless a loader was supplied through setPicasso beforehand.
        if (picasso == null) {
            picasso = new PicassoImageLoader(getContext());
        }
        return picasso;
    }

    public void setPicasso(PicassoImageLoader picasso) {
        this.picasso = picasso;
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    private void showBanner() {
        bannerView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
    }

    public String getBannerImageURL() {
        return bannerUrl;
    }

    /**
     * The direct setters mark the status Succeeded but do not notify the delegate; only URL loads
     * do.
     */
    public void setBannerImage(Drawable banner) {
        bannerView.setImageDrawable(banner);
        bannerStatus = TFToolbarBannerStatus.Succeeded;
        showBanner();
    }

    public void setBannerImage(Bitmap banner) {
        bannerView.setImageBitmap(banner);
        bannerStatus = TFToolbarBannerStatus.Succeeded;
        showBanner();
    }

    public void setBannerImageResource(int resId) {
        bannerView.setImageResource(resId);
        bannerStatus = TFToolbarBannerStatus.Succeeded;
        showBanner();
    }

    public void setBannerImageURL(String bannerUrl) {
        loadBannerImage(bannerUrl, null);
    }

    /**
     * A new URL restarts the retry budget. An empty or null URL loads nothing: a preview is shown
     * if given, otherwise the view stays as it was, and the status stays Unknown.
     */
    public void loadBannerImage(String bannerUrl, Drawable preview) {
        this.bannerUrl = bannerUrl;
        this.bannerRetryCount = 0;
        this.bannerStatus = TFToolbarBannerStatus.Unknown;
        if (this.bannerUrl == null || this.bannerUrl.equals("")) {
            if (preview != null) {
                bannerView.setImageDrawable(preview);
                showBanner();
            }
        } else {
            loadBanner(preview);
        }
    }

    public TFToolbarBannerStatus getBannerImageFetchStatus() {
        return bannerStatus;
    }

    /**
     * The URL is read through getBannerImageURL when each request is made, so a retry uses
     * whatever URL is current at that moment.
     */
    private void loadBanner(final Drawable preview) {
        final TFToolbar toolbar = this;
        Callback picassoCallback = new Callback() {

            private void notifyStatus(TFToolbarBannerStatus status) {
                if (delegate != null) {
                    delegate.onBannerStatusChanged(toolbar, status);
                }
            }

            @Override
            public void onSuccess() {
                bannerStatus = TFToolbarBannerStatus.Succeeded;
                showBanner();
                notifyStatus(bannerStatus);
            }

            @Override
            public void onError() {
                // The first error gives count 1 and one more attempt with the same preview. The
                // second error gives count 2, and the status becomes Failed, so there are two
                // attempts at most.
                bannerRetryCount++;
                if (bannerRetryCount < 2) {
                    loadBanner(preview);
                } else {
                    bannerStatus = TFToolbarBannerStatus.Failed;
                    notifyStatus(bannerStatus);
                }
            }
        };
        // With a preview, it acts as the placeholder until the image arrives. Without one, the
        // loader's plain call is used.
        if (preview != null) {
            getPicasso().loadWithDrawablePlaceholder(getBannerImageURL(), bannerView, preview, picassoCallback);
        } else {
            getPicasso().loadWithCallback(getBannerImageURL(), bannerView, picassoCallback);
        }
    }

    public enum TFToolbarBannerStatus {
        Unknown, Failed, Succeeded
    }
}
