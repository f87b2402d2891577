/*
 * Picks the index of a preview size no larger than 1280x720 whose aspect ratio best matches the
 * display. It uses the same ratio-difference and pixel-count scoring as the HD selector, but
 * without a preference for any width. Index 0 is the fallback.
 */
package com.belritra.base.camera.sizing;

import android.os.Build;

import java.util.List;

public class SdSizeSelector extends SizeSelector {

	@Override
	public int findBestIndex(List<Resolution> sizeList, int desiredWidth,
			int desiredHeight) {
		int bestIndex = -1;
		// Starting at 1 means the first unexcluded candidate within 1280x720 with a ratio
		// difference under 1.1 is accepted.
		float bestScore = 1.f;
		int bestResolution = 0;
		
		float targetRatio = desiredWidth > desiredHeight ? (float) desiredWidth
				/ (float) desiredHeight 
				: (float) desiredHeight / (float) desiredWidth;
		
		for (int i = 0; i < sizeList.size(); i++) {
			int width = Math.max(sizeList.get(i).width, sizeList.get(i).height);
			int height = Math.min(sizeList.get(i).width, sizeList.get(i).height);
			
			float candidateRatio = (float) (width) / (float) height;
			float r = Math.abs(targetRatio - candidateRatio);
			int resolution = sizeList.get(i).width * sizeList.get(i).height;

			// blacklisted resolutions
			// USE WITH CAUTION - BLACKLISTING MODELS HERE
			// REDUCES COMPATIBILITY
			boolean blacklisted = (Build.MODEL.equals("XT890") && width == 1024)
					|| (Build.MODEL.equals("HTC Desire") && width == 1280);
			
			// only sizes up to HD are wanted
			if (!blacklisted && (r + 0.3 < bestScore
					|| (r < bestScore + 0.1 && resolution > bestResolution))
					&& width <= 1280 && height <= 720) {
				bestScore = r;
				bestResolution = resolution;
				bestIndex = i;
			}
		}
		
		// Index 0 is returned when nothing qualified, even if that size exceeds 720p.
		if (bestIndex < 0) {
			bestIndex = 0;
		}

		return bestIndex;
	}

}
