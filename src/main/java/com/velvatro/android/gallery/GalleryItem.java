/*
 * Plain data holder for one gallery entry: image URL, title, link URL and description, all public
 * and mutable.
 */
package com.velvatro.android.gallery;

public class GalleryItem {
	
	public String imageUrl;
	public String title;
	public String linkUrl;
	public String description;
	
	public GalleryItem(String imageUrl, String title, String linkUrl, String description){
		this.imageUrl = imageUrl;
		this.title = title;
		this.linkUrl = linkUrl;
		this.description = description;
	}
	
}
