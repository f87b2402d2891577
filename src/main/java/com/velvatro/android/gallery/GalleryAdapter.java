/*
 * List adapter that shows GalleryItem images as square GalleryImageView cells, sized so that three
 * fit across the screen.
 */
package com.velvatro.android.gallery;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private Activity activity;
    private List<GalleryItem> items = new ArrayList<GalleryItem>();
	private int columnWidth = 85;
    final float density; 

    public GalleryAdapter(Activity a) {
        activity = a;

		density = activity.getResources().getDisplayMetrics().density;
		DisplayMetrics metrics = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Takes the screen width minus 20 dp and splits it in three. For 1080 px at density 3.0,
		// (1080 - 60) / 3 = 340 px, which replaces the initial 85.
		columnWidth = ((int)((metrics.widthPixels - 20*density))/3);
    }

    public void setItems(List<GalleryItem> newItems){
        // Keeps the given list itself rather than a copy, then refreshes the views.
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        GalleryImageView imageView = null;
        // New cells get the square layout params; recycled cells already have them and are only
        // rebound.
        if (view == null) {
            imageView = new GalleryImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        } else {
			imageView = (GalleryImageView) view;
		}

		imageView.setGalleryImage((GalleryItem) getItem(pos));

        return imageView;
    }
}
