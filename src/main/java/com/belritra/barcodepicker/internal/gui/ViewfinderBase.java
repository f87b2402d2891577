/*
 * Draws a scan viewfinder and an optional logo onto a canvas, while the subclass supplies the
 * overlay drawing through drawOverlay. Settings live in fields that the setters change and
 * resetDefaults restores, and they can be carried from one instance to a new one through the
 * constructor. The viewfinder area is kept as two fractional rectangles, one per orientation. draw
 * picks one from the current screen rotation, checks it against edge limits, scales it by the
 * preview size from setPreviewSize and passes the pixel rectangle to both the logo drawer and
 * drawOverlay.
 */
package com.belritra.barcodepicker.internal.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.belritra.base.display.DisplayUtils;
import com.belritra.barcodepicker.internal.viewfinder.controls.LogoDrawer;

public abstract class ViewfinderBase {
    private int mAlpha;
    private int mColor;

    private int mPreviewWidth;
    private int mPreviewHeight;

    protected final LogoDrawer mLogo;

    private boolean mShowLogo = true;
    private boolean mShowOverlay;
    private boolean mHighlighted;

    private int mStrokeWidth;

    /**
     * Pixels per dp, taken from how many pixels 100 dp cover; at 300 pixels it is 3.0.
     */
    private float mScaleFactor = 0.0f;

    private int mCornerRadius;

    private Context mContext;

    /**
     * Both rectangles hold fractions of the preview size between 0 and 1, not pixels.
     */
    private RectF mLandscapeRect;
    private RectF mPortraitRect;

    private boolean mLandscape;

    /**
     * The scale factor is computed before resetDefaults because setStrokeWidth there goes through
     * scale. Defaults are applied before copying so that the settings taken from other win.
     */
    public ViewfinderBase(Context context, boolean landscape, ViewfinderBase other) {
        mContext = context;
        mLandscape = landscape;
        mScaleFactor = DisplayUtils.dpToPx(context, 100) * 0.01f;
        mLogo = new LogoDrawer(context, mLandscape);
        resetDefaults();
        if (other != null) {
            other.copySettingsTo(this);
        }
    }

    /**
     * Rounds to the nearest pixel, so with a factor of 2.625 a width of 1 becomes 3.
     */
    protected int scale(int pixels) {
        return Math.round(mScaleFactor * pixels);
    }

    protected boolean isLandscape() {
        return mLandscape;
    }

    void setShowLogo(boolean showLogo) {
        mShowLogo = showLogo;
    }

    public void setShowOverlay(boolean showOverlay) {
        mShowOverlay = showOverlay;
    }

    public boolean isHighlighted() {
        return mHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        mHighlighted = highlighted;
    }

    /**
     * Zeroing the preview size makes computeViewfinderRect return an empty rectangle until
     * setPreviewSize is called.
     */
    protected void resetDefaults() {
        mPreviewWidth = 0;
        mPreviewHeight = 0;

        initRects();

        setShowOverlay(true);
        setAlpha(-1);
        setColor(Color.rgb(0x39, 0xC0, 0xCC));
        setCornerRadius(10);
        setStrokeWidth(1);
        setHighlighted(false);
    }

    /**
     * Builds new objects on every call, so rectangles handed out earlier or shared with another
     * viewfinder are no longer the ones in use.
     */
    private void initRects() {
        mLandscapeRect = new RectF(0.050000012f, 0.3f, 0.95f, 0.7f);
        mPortraitRect = new RectF(0.19999999f, 0.3f, 0.8f, 0.7f);
    }

    /**
     * Passes the rectangles by reference, so both viewfinders then hold the same RectF objects.
     * Stroke width, corner radius and the logo flag are not carried over.
     */
    protected void copySettingsTo(ViewfinderBase other) {
        other.setShowOverlay(mShowOverlay);
        other.setAlpha(mAlpha);
        other.setColor(mColor);
        other.setLandscapeRect(mLandscapeRect);
        other.setPortraitRect(mPortraitRect);
        other.setHighlighted(mHighlighted);
    }

    protected void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public RectF getLandscapeRect() {
        return mLandscapeRect;
    }

    public void setLandscapeRect(RectF rect) {
        mLandscapeRect = rect;
    }

    public RectF getPortraitRect() {
        return mPortraitRect;
    }

    public void setPortraitRect(RectF rect) {
        mPortraitRect = rect;
    }

    abstract void drawOverlay(Context context, Canvas canvas, Rect rect);

    /**
     * Whether draw calls the logo drawer depends on the logo flag alone. This value reaches the
     * drawer as its alignToBottom flag and is false whenever the viewfinder was built for
     * landscape.
     */
    public boolean shouldShowLogo() {
        return mShowLogo && !mLandscape;
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = scale(strokeWidth);
    }

    public int getCornerRadius() {
        return mCornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Draws the logo and the overlay of the viewfinder onto the canvas,
     * depending on its configuration.
     */
    public final void draw(Canvas canvas) {
        final Rect rect = computeViewfinderRect();

        if (mShowLogo) {
            mLogo.drawLogo(mContext, canvas, mPreviewHeight, rect, shouldShowLogo());
        }

        if (mShowOverlay) {
            drawOverlay(mContext, canvas, rect);
        }
    }

    protected Rect computeViewfinderRect() {
        boolean landscape = false;
        // Rotation 0 or 180 selects the portrait rectangle, and any other rotation selects the
        // landscape one.
        if (DisplayUtils.getScreenRotation(mContext) == 0
                || DisplayUtils.getScreenRotation(mContext) == 180) {
            landscape = true;
        }

        RectF viewfinderRect;
        boolean needsResetToDefaults = false;
        if (landscape) {
            viewfinderRect = mPortraitRect;
        } else {
            viewfinderRect = mLandscapeRect;
        }

        /*
         * make sure the viewfinder rectangle has a bit of distance to the side-edges
         */
        if (viewfinderRect.left < 0.005f || viewfinderRect.right > 0.995) {
            // A rectangle closer than 0.005 of the width to either side is rejected. The vertical
            // limit is 0.03 of the height at top and bottom.
            Log.e("BelritraBarcodeScanner",
                    "The viewfinder can't extend past the picker's view on either side of the " +
                            "x axis - resetting to defaults");
            needsResetToDefaults = true;
        } else if (viewfinderRect.top < 0.03f || viewfinderRect.bottom > 0.97f) {
            Log.e("BelritraBarcodeScanner",
                    "The viewfinder can't extend past the picker's view on either side of the" +
                            " y axis - resetting to defaults\"");
            // Clamps the bottom on the rectangle object itself, which any viewfinder sharing it
            // through copySettingsTo also sees. The reset below then gives this instance fresh
            // rectangles.
            viewfinderRect.bottom = 0.97f;
            needsResetToDefaults = true;
        }
        if (needsResetToDefaults) {
            Log.e("BelritraBarcodeScanner",
                    "Check your settings for the scanningHotSpot and viewfinder size " +
                            "and adjust them to fit within the picker's view.");
            // The selection is repeated after the reset because viewfinderRect still points at the
            // rejected object.
            initRects();

            if (landscape) {
                viewfinderRect = mPortraitRect;
            } else {
                viewfinderRect = mLandscapeRect;
            }
        }

        // Fractions are multiplied by the preview size and truncated; a right edge of 0.8 on a
        // 1000-pixel-wide preview gives 800.
        Rect rect = new Rect((int)(viewfinderRect.left*mPreviewWidth), (int)(viewfinderRect.top*mPreviewHeight),
                             (int)(viewfinderRect.right*mPreviewWidth), (int)(viewfinderRect.bottom*mPreviewHeight));

        return rect;
    }
}
