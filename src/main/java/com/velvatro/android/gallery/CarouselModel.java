/*
 * Base for carousel data sources; it holds the current index and computes the neighbouring indexes
 * with wraparound from getCount.
 */
package com.velvatro.android.gallery;

public abstract class CarouselModel {
	
	public int index = 0;
	
	public abstract int getCount();
	public abstract String getTitle(int index);
	public abstract String getSubtitle(int index);
	public abstract String getImageUrl(int index);
	
	// Index after the current one, wrapping to the start
	public int nextIndex(){
		if(index+1 >= getCount()){
			return 0;
		}
		return index + 1;
	}

	// Index before the current one, wrapping to the end
	public int previousIndex(){
		// With a count of 0 this returns -1, so callers must check for an empty model first.
		if(index == 0){
			return getCount()-1;
		}
		return index - 1;
	}
	
}
