/*
 * Draws a bitmap scaled into a width-by-height box at (x, y), optionally rotated about that
 * top-left corner and hue-tinted toward a given color.
 */
package com.belritra.base.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapDrawer {
	public static void drawBitmap(Context context, Canvas canvas, Bitmap bitmap, int x, int y, int width, int height,
			boolean antiAlias, int rotation, int tintColor) {
		// Create the Paint and its color filter
		Paint paint = new Paint();
		paint.setAntiAlias(antiAlias);

		// A tint of 0 means no filter. Otherwise the hue shift is the tint's HSV hue minus that of
		// a fixed RGB base, with sepia fixed at 20.
		if(tintColor != 0) {
			float[] baseHsv = new float[]{0, 0, 0};
			Color.RGBToHSV(0x39, 0xc0, 0xcc, baseHsv);

			float[] tintHsv = new float[]{0, 0, 0};
			Color.RGBToHSV(Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor), tintHsv);

			paint.setColorFilter(ColorFilters.createColorFilter(
					0, 0, 20, (int)(tintHsv[0] - baseHsv[0])));
		}

		//Rotate
		if(rotation != 0) {
			// The canvas is saved and restored only when rotating, so its transform is unchanged
			// afterwards.
			canvas.save();
			canvas.rotate(rotation, x, y);
		}

		//Draw bitmap
		canvas.drawBitmap(
				bitmap,
				null,
				new Rect(x, y, x + width, y + height),
				paint
		);

		if(rotation != 0) {
			canvas.restore();
		}
	}
}
