/*
 * Base for preview size choice: chooseSize passes the display size to a subclass's findBestIndex
 * and returns the resolution at the chosen index.
 */
package com.belritra.base.camera.sizing;

import android.content.Context;

import com.belritra.base.display.DisplayUtils;

import java.util.List;

public abstract class SizeSelector {
	
	public static final class Resolution {
		public final int width;
		public final int height;
		public Resolution(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
	
	public abstract int findBestIndex(List<Resolution> sizeList, int maxWidth, int maxHeight);
	
	public Resolution chooseSize(Context context, List<Resolution> sizeList){

		// A null or empty list yields a 0x0 resolution without calling findBestIndex.
		Resolution res = new Resolution(0, 0);
		if (sizeList != null && sizeList.size() != 0) {
			// The display's x and y become the desired width and height; subclasses use only their
			// ratio and cap the size themselves.
			int index = findBestIndex(sizeList, DisplayUtils.getDisplaySize(context).x, DisplayUtils.getDisplaySize(context).y);
			if (index >= 0) {
				res = sizeList.get(index);
			}
		}
		return res;
	}

}
