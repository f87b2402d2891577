/*
 * Told to refresh when a release past the header height starts a refresh.
 */
package com.normelia.maine.tfrepo.tf_views.tf_overscroll;

public interface RefreshListener {
	public void onRefresh(TFOverScrollLayout view);
}
