/*
 * Picks the index of a preview size that matches the display's aspect ratio, capped at 1920 on the
 * long side. 1920-wide sizes are preferred on ratio alone; other sizes compete on ratio difference
 * and pixel count. Index 0 is the fallback.
 */
package com.belritra.base.camera.sizing;

import android.os.Build;

import java.util.List;

public class HdSizeSelector extends SizeSelector {

	@Override
	public int findBestIndex(List<Resolution> sizeList, int desiredWidth,
			int desiredHeight) {
		int bestIndex = -1;
		float bestScore = 1.f;
		int bestResolution = 0;
		
		// The ratio is long side over short side, so it is at least 1 whatever the orientation; a
		// 1080x1920 display gives about 1.78.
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
					|| (Build.MODEL.equals("HTC Desire") && width == 1280)
					|| (Build.MODEL.equals("M100") && height == 1088);

			// A 1920-wide size wins on any smaller ratio difference. Otherwise a size at most 1920
			// wide wins if its difference beats the best by more than 0.3, or is at most 0.1 worse
			// but has more pixels. Because bestScore starts at 1, the first unexcluded candidate
			// with a difference under 1.1 is always taken.
			if (!blacklisted && width == 1920
					&& r < bestScore) {
				bestScore = r;
				bestResolution = resolution;
				bestIndex = i;
			} else if (!blacklisted && (r + 0.3 < bestScore
					|| (r < bestScore + 0.1 && resolution > bestResolution))
					&& width <= 1920) {
				bestScore = r;
				bestResolution = resolution;
				bestIndex = i;
			}
		}
		
		// When no candidate qualified, index 0 is returned even if that size is excluded or larger
		// than 1920.
		if (bestIndex < 0) {
			bestIndex = 0;
		}

		return bestIndex;
	}
}
