/*
 * Square gallery cell that shows one GalleryItem's image, loaded by URL through the app's shared
 * image loader.
 */
package com.velvatro.android.gallery;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.velvatro.android.VPAppDelegate;

public class GalleryImageView extends ImageView {
		
	private GalleryItem item;
	
	public GalleryImageView(Context context){
		super(context);
		// Two pixels of padding over a black background give the cell a thin frame.
		setPadding(2, 2, 2, 2);
		setBackgroundColor(Color.BLACK);
	}

	public void setGalleryImage(GalleryItem newItem){
		item = newItem;
        // Clears the old bitmap first so a reused cell does not keep showing the previous item's
        // picture.
        setImageBitmap(null);
		VPAppDelegate.getImageLoader().load(item.imageUrl, this);
	}

    public GalleryItem getGalleryImage() { return item; }
}
