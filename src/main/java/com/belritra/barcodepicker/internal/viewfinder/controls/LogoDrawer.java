/*
 * Loads a logo bitmap chosen by screen density and draws it next to the viewfinder rectangle,
 * scaled to a fixed height. Where it goes depends on the orientation given at construction and on
 * the alignToBottom flag passed to drawLogo. In landscape the logo is rotated by 270 degrees.
 */
package com.belritra.barcodepicker.internal.viewfinder.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.belritra.base.display.DisplayUtils;
import com.belritra.base.display.ResourceLookup;
import com.belritra.base.graphics.BitmapDrawer;
import com.belritra.base.widget.StateImage;

public class LogoDrawer {
    private final StateImage mLogo;
    private final int mLogoWidth;
    private final int mLogoHeight;

    private boolean mLandscape = false;
    
    public LogoDrawer(Context context, boolean landscape) {
        mLandscape = landscape;
        mLogoWidth = DisplayUtils.dpToPx(context, 40);
        mLogoHeight = DisplayUtils.dpToPx(context, 30);

        String logoName = "belritra_logo";
        int logoHash = -1267530629;

        // The pixel size of 2 dp picks the asset: above 6 pixels (more than 3 per dp) the 3x file,
        // above 2 the 2x file, otherwise the base one.
        final int density = DisplayUtils.dpToPx(context, 2);
        if (density > 6) {
            logoName = "belritra_logo3x";
            logoHash = -38891707;
        } else if (density > 2) {
            logoName = "belritra_logo2x";
            logoHash = -1411821521;
        }

        final int logoId = ResourceLookup.getResourceId(context, logoName, "raw");
        mLogo = new StateImage(logoId, logoHash);
    }
    
    public int getLogoWidth() {
        return mLogoWidth;
    }

    public int getLogoHeight() {
        return mLogoHeight;
    }

    public void drawLogo(Context context, Canvas canvas, int previewHeight, Rect rect, boolean alignToBottom) {
        /*
         * Draw the logo next to the right edge of the viewfinder
         */
        Bitmap bitmap = mLogo.getBitmap(context);
        // When no bitmap is available, nothing is drawn.
        if (bitmap != null) {
            int targetHeight = DisplayUtils.dpToPx(context, 6);
            // The width keeps the bitmap's aspect ratio, so a 200 by 50 bitmap drawn 12 pixels
            // tall becomes 48 wide.
            int targetWidth = targetHeight * bitmap.getWidth() / bitmap.getHeight();

            int x;
            int y;

            if (mLandscape) {
                x = rect.right;
                y = previewHeight - rect.bottom;
            } else {
                x = rect.right;
                if (alignToBottom) {
                    y = rect.bottom - targetHeight/2;
                } else {
                    y = rect.bottom + DisplayUtils.dpToPx(context, 5);
                }
            }

            if (mLandscape) {
                x += DisplayUtils.dpToPx(context, 5);
                y += targetWidth;
            } else if (!alignToBottom) {
                y += DisplayUtils.dpToPx(context, 5);
                // Shifting left by the logo width lines its right edge up with the viewfinder's
                // right edge, 10 dp below its bottom once both 5 dp offsets are added.
                x -= targetWidth;
            } else {
                // Here the logo is centered vertically on the bottom edge and moved left by its
                // width, by 2 dp and by the mLogoHeight value.
                x += DisplayUtils.dpToPx(context, -2) - mLogoHeight;
                x -= targetWidth;
            }
            BitmapDrawer.drawBitmap(context, canvas, bitmap, x, y, targetWidth,
                                    targetHeight, false,
                                    mLandscape ? 270 : 0,
                                    0);
        }
  
    }
    
}
