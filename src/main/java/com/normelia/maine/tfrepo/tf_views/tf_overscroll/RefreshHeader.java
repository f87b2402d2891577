/*
 * Callbacks a header view gets from TFOverScrollLayout, if it implements this, as a pull starts, a
 * refresh begins, the header resets and the offset moves.
 */
package com.normelia.maine.tfrepo.tf_views.tf_overscroll;

public interface RefreshHeader {
	public void onPrepare(TFOverScrollLayout view);
	public void onBegin(TFOverScrollLayout view);
	public void onReset(TFOverScrollLayout view);
	public void onPositionChange(TFOverScrollLayout view, boolean isTouching, TFOverScrollLayout.PtrState state, TouchTracker tracker);
}
