/*
 * Stacks a header above and a footer below a content view, and lets a drag at the content's top or
 * bottom pull it down or up by a vertical offset kept in a TouchTracker. dispatchTouchEvent turns
 * finger moves into calls to move(). move() shifts the children, sends children one synthetic
 * cancel per gesture, and drives the PtrState steps and the RefreshHeader callbacks. On release,
 * onRelease picks a target offset, and AutoScroller animates to it through the same move(). A
 * refresh started by a drag ends with refreshCompleteDelayed. One started by setRefreshing ends
 * with stopRefreshing.
 */
package com.normelia.maine.tfrepo.tf_views.tf_overscroll;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Scroller;

import com.normelia.maine.tfrepo.tf_views.OverScrollable;
import com.normelia.maine.tfrepo.util.Logger;

public class TFOverScrollLayout extends ViewGroup {
	private View contentView = null;
	private View headerView = null;
	private View footerView = null;
	/**
	 * Moves to PREPARE when a pull leaves zero downward. It moves to REFRESHING on a release past
	 * the header, or when a forced scroll reaches the header height. It moves to COMPLETE when
	 * finished, and back to INIT when the header resets.
	 */
	private PtrState state = PtrState.INIT;
	/**
	 * Set by performRefresh; refreshCompleteDelayed measures how long the header has shown from
	 * it.
	 */
	private long lastRefreshTime = 0;
	
	/**
	 * Shortest time, in ms, that refreshCompleteDelayed keeps a refreshing header on screen.
	 */
	private long minDisplayTime = 1 * 1000;
	private AutoScroller scroller = new AutoScroller();
	/**
	 * Set once a mid-drag cancel has gone to the children, so that move() sends only one per
	 * gesture; ACTION_DOWN clears it.
	 */
	private boolean cancelSent = false;
	/**
	 * True from setRefreshing until the refresh ends; while set, ACTION_MOVE is ignored and
	 * onMeasure re-aims the scroll at the header.
	 */
	private boolean forcedRefresh = false;
	private TouchTracker touchTracker = null;
	private RefreshListener delegate = null;
	
	public TFOverScrollLayout(Context context) {
		super(context);
		init(context);
	}
	
	public TFOverScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TFOverScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		touchTracker = new TouchTracker(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// At offset 0 the header sits fully above the top edge and slides in as the offset grows.
		// For example, header 120 and offset 50 give top -70 and bottom 50.
		int top = -touchTracker.getHeaderHeight() + (int) touchTracker.getOffset().y;
		int bottom = top + touchTracker.getHeaderHeight();
		
		if (headerView != null) {
			int left = getPaddingLeft();
			int right = left + headerView.getMeasuredWidth();
			headerView.layout(left, top, right, bottom);
		}
		
		// With no content view, the footer starts at the layout's own height.
		int bottomMost = b - t;
		if (contentView != null) {
			int left = getPaddingLeft();
			int right = left + contentView.getMeasuredWidth();
			// The content starts at the header's bottom, so at offset 0 it begins at 0. The footer
			// hangs below it and is seen only at a negative offset.
			bottomMost = bottom + contentView.getMeasuredHeight();
			contentView.layout(left, bottom, right, bottomMost);
		}
		
		if (footerView != null) {
			int left = getPaddingLeft();
			int right = left + footerView.getMeasuredWidth();
			int footerBottom = bottomMost + footerView.getMeasuredHeight();
			footerView.layout(left, bottomMost, right, footerBottom);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
		if (headerView != null) {
			// The header is measured AT_MOST the parent height. Its height then sets the layout
			// position, the release threshold and the header scroll target.
			headerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
			touchTracker.setHeaderHeight(headerView.getMeasuredHeight());
		}
		
		if (footerView != null) {
			footerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
			touchTracker.setFooterHeight(footerView.getMeasuredHeight());
		}
		
		if (contentView != null) {
			contentView.measure(widthMeasureSpec, heightMeasureSpec);
		}
		
		// Re-aims a pending forced scroll at the current header height. AutoScroller.start does
		// nothing once the offset already equals it.
		if (forcedRefresh) {
			scrollToHeader();
		}
	}
	
	public void setContentView(View view) {
		contentView = view;
		addView(contentView);
	}
	
	public void setHeaderView(View view) {
		// Before the old header is removed, any refresh not yet COMPLETE is finished, which
		// scrolls back to 0.
		if (headerView != null) {
			if (state != PtrState.COMPLETE) {
				completeRefresh();
			}
			removeView(headerView);
		}

		headerView = view;
		if (headerView != null) {
			addView(headerView);
		}
	}
	
	public View getHeaderView() {
		return headerView;
	}
	
	public void setDelegate(RefreshListener listener) {
		delegate = listener;
	}
	
	public void setFooterHeight(int newHeight) {
		touchTracker.setFooterHeight(newHeight);

		Logger.log("Set Footer Height", "%f, %d", touchTracker.getOffset().y, newHeight);
		// If the footer shrank below the current pull-up and no finger is down, the view animates
		// to the new height. For example, offset -200 with a new height of 150 scrolls to -150.
		if (!touchTracker.isTouching() && touchTracker.getOffset().y < -newHeight) {
			scrollToFooter();
		}
	}
	
	public boolean isRefreshing() {
		return (state == PtrState.REFRESHING);
	}
	
	/**
	 * Refresh without a gesture: move() switches to REFRESHING when the offset reaches exactly the
	 * header height. The delegate is not called on this path.
	 */
	public void setRefreshing() {
		if (forcedRefresh || state == PtrState.REFRESHING) {
			return;
		} 

		forcedRefresh = true;
		scrollToHeader();
	}
	
	public void stopRefreshing() {
		// Ends only refreshes begun by setRefreshing. The header reset happens later, in move(),
		// once the offset settles back to 0 from above.
		if (! forcedRefresh) {
			return;
		}
		forcedRefresh = false;
		state = PtrState.COMPLETE;
		scrollToTop();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = true;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancelSent = false;
				touchTracker.startTouch(event);
				// A new finger stops any auto-scroll, so the drag starts from the current offset.
				scroller.stop();
				// While the offset is positive, the down is kept from the children.
				if (!touchTracker.isPullingDown()) {
					super.dispatchTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchTracker.endTouch();
				// With a displaced offset, a drag past slop or any pull-down counts as the
				// layout's gesture: it settles and cancels the children. A small change, such as a
				// tap on a revealed footer, still delivers the up to the children.
				if (touchTracker.getOffset().y != 0) {
					if (touchTracker.hasOffsetChanged() || touchTracker.isPullingDown()) {
						onRelease();
						sendCancelEvent();
					} else {
						handled = super.dispatchTouchEvent(event);
					}
				} else {
					handled = super.dispatchTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// While refreshing, moves are swallowed and not passed to children.
				if (state != PtrState.REFRESHING && !forcedRefresh) {
					// The delta is divided by the tracker's resistance before it is used.
					touchTracker.moveTouch(event);
					boolean startPull = touchTracker.hasMoved();
					
					// The layout takes over a pull down at the top or a pull up at the bottom.
					// Once the offset is non-zero, moves in any direction keep adjusting it so it
					// can return through zero.
					boolean canMoveTop = isAtTop() && touchTracker.getDelta().y > 0;
					boolean canMoveBottom = isAtBottom() && touchTracker.getDelta().y < 0;
					
					if (startPull && (canMoveTop || canMoveBottom || touchTracker.isOffsetNonZero())) {
						move(touchTracker.getDelta());
					} else {
						handled = super.dispatchTouchEvent(event);
					}
				}
				break;
			default:
				handled = super.dispatchTouchEvent(event);
		}
		return handled;
	}
	/* Scrolling and motion helper methods*/
	
	private void sendCancelEvent() {
		Logger.log("Send Cancel", "***Cancelled*****");
		// Built from the last real event, so the children drop any press they began once the
		// layout owns the drag.
		MotionEvent cancelEvent = touchTracker.obtainCancelEvent();
		super.dispatchTouchEvent(cancelEvent);
	}
	
	private void sendDownEvent() {
		Logger.log("Send Down", "***Down****");
		// Used when a drag brings the offset back to 0 mid-touch, so the children can take up the
		// rest of the gesture.
		MotionEvent downEvent = touchTracker.obtainDownEvent();
		super.dispatchTouchEvent(downEvent);
	}
	
	/**
	 * Shared by finger drags and AutoScroller frames. The int cast keeps the offset a whole number
	 * of pixels.
	 */
	private void move(PointF delta) {
		int newY = (int) (touchTracker.getOffset().y + delta.y);
		PointF newPoint = new PointF(0, newY);
		
		// A move that would pass through zero stops at 0 unless the content can overscroll that
		// way. For example, offset 30 with delta -50 gives -20, clamped to 0 unless the content is
		// at its bottom.
		if (touchTracker.crossesBelowZero(newPoint) && !isAtBottom()) {
			newY = 0;
		}
		
		if (touchTracker.crossesAboveZero(newPoint) && !isAtTop()) {
			newY = 0;
		}
		
		touchTracker.setOffset(new PointF(0, newY));
		
		int dY = newY - (int) touchTracker.getPrevOffset().y;
		// When the whole-pixel shift is 0, no child moves and no state step or callback runs.
		if (dY == 0) {
			return;
		}
		
		boolean touching = touchTracker.isTouching();
		// The first time the offset moves beyond slop during a touch, the children are cancelled
		// once.
		if (touching && !cancelSent && touchTracker.hasOffsetChanged()) {
			cancelSent = true;
			sendCancelEvent();
		}
		
		if (touchTracker.isStartingPull()) {
			state = PtrState.PREPARE;
			notifyPrepare();
		}
		
		// On returning to exactly 0, a pull from above resets the header. A finger still down gets
		// a fresh down sent to the children.
		if (touchTracker.isSettling()) {
			if (touchTracker.isSettlingFromAbove()) {
				resetHeader();
			}
			if (touching) {
				sendDownEvent();
			}
		}
		
		if (forcedRefresh && touchTracker.getOffset().y == touchTracker.getHeaderHeight()) {
			state = PtrState.REFRESHING;
			notifyBegin();
		}

		// The children are shifted by dY instead of being laid out again; onLayout derives the
		// same positions from the offset.
		contentView.offsetTopAndBottom(dY);
		if (headerView != null) {
			headerView.offsetTopAndBottom(dY);
		}
		invalidate();
		
		notifyPosition();
	}
	
	private void onRelease() {
		Logger.log("onRelease", "%f, %d, %d", touchTracker.getOffset().y, touchTracker.getFooterHeight(), touchTracker.getHeaderHeight());
		// A pull-up past the footer settles at the footer height. A pull-down past the header with
		// a RefreshHeader may start a refresh and holds at the header. Any other pull-down returns
		// to 0. A pull-up within the footer stays put: with footer 100, offset -60 stays.
		if (touchTracker.getOffset().y < -touchTracker.getFooterHeight()) {
			scrollToFooter();
		} else if (touchTracker.getOffset().y > touchTracker.getHeaderHeight() && hasRefreshHeader()) {
			tryStartRefresh();
			scrollToHeader();
		} else {
			if (state == PtrState.REFRESHING) {
				return;
			}
			if (touchTracker.getOffset().y > 0) {
				scrollToTop();
			}
		}
	}
	/* Refresh Methods*/
	
	private boolean hasRefreshHeader() {
		return (headerView instanceof RefreshHeader);
	}
	
	private void tryStartRefresh() {
		// A refresh starts only from PREPARE, so a release during a refresh or after a forced one
		// starts nothing new.
		if (state != PtrState.PREPARE || !touchTracker.isBeyondHeaderHeight()) {
			return;
		}

		performRefresh();
	}
	
	private void performRefresh() {
		Logger.log("Preform", "Refresh");
		// The header's onBegin runs before the delegate's onRefresh.
		lastRefreshTime = System.currentTimeMillis();
		state = PtrState.REFRESHING;
		notifyBegin();
		if (delegate != null) {
			delegate.onRefresh(this);
		}
	}
	
	/**
	 * Keeps the header for at least minDisplayTime after performRefresh. For example, a call 400
	 * ms in posts completion 600 ms later.
	 */
	public void refreshCompleteDelayed() {
		if (state == PtrState.COMPLETE) {
			return;
		}
		long delta = System.currentTimeMillis() - lastRefreshTime;
		long remainingTime = minDisplayTime - delta;
		
		if (remainingTime <= 0) {
			completeRefresh();
		} else {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					completeRefresh();
				}
			}, remainingTime);
		}
	}
	
	private void completeRefresh() {
		forcedRefresh = false;
		state = PtrState.COMPLETE;
		// The scroll back is animated, so resetHeader usually returns early here while the offset
		// is still positive. The reset then comes from move() when the offset reaches 0.
		scrollToTop();
		resetHeader();
	}
	
	private void resetHeader() {
		Logger.log("notify ptr", "reset");
		// Resets only from COMPLETE or PREPARE, and only when not pulled down. For example, a pull
		// that returns to 0 without a refresh goes from PREPARE to INIT here.
		if (state != PtrState.COMPLETE && state != PtrState.PREPARE) {
			return;
		}
		if (touchTracker.isPullingDown()) {
			return;
		}
		if (hasRefreshHeader()) {
			((RefreshHeader) headerView).onReset(this);
		}
		state = PtrState.INIT;
	}
	
	/* Notification Methods*/
	private void notifyPrepare() {
		Logger.log("notify ptr", "prepare");
		if (hasRefreshHeader()) {
			((RefreshHeader) headerView).onPrepare(this);
		}
	}
	
	private void notifyBegin() {
		Logger.log("notify ptr", "begin");
		if (hasRefreshHeader()) {
			((RefreshHeader) headerView).onBegin(this);
		}
	}
	
	private void notifyPosition() {
		// The footer region is not reported to the header.
		if (touchTracker.getOffset().y < 0) {
			return;
		}
		
		if (hasRefreshHeader()) {
			((RefreshHeader) headerView).onPositionChange(this, touchTracker.isTouching(), state, touchTracker);
		}
	}
	
	/* View Location Methods*/
	private boolean isAtTop() {
		boolean atTop = false;
		
		if (contentView != null) {
			if (contentView instanceof OverScrollable) {
				atTop = ((OverScrollable) contentView).isAtTop();
			} else {
				// A view that is not OverScrollable counts as at the top when its scrollY is 0.
				if(contentView.getScrollY() == 0) {
					atTop = true;
				}	
			}
		}
		
		return atTop;
	}
	
	private boolean isAtBottom() {
		boolean atBottom = false;
		
		if (contentView != null) {
			if (contentView instanceof OverScrollable) {
				atBottom = ((OverScrollable) contentView).isAtBottom();
			} else if (contentView instanceof WebView) {
				WebView wv = ((WebView) contentView);
				
		        // WebView content height is in CSS pixels, so it is scaled by zoom before being
		        // compared with the scrolled bottom.
		        int contentHeight = (int) Math.floor(wv.getContentHeight() * wv.getScale());
				int viewHeight = wv.getMeasuredHeight();
				atBottom = wv.getScrollY() + viewHeight >= contentHeight;
			} else {
				int delta = contentView.getBottom() - (contentView.getHeight() + contentView.getScrollY());
				atBottom = (delta == 0);
			}
		}
		
		return atBottom;
	}
	
	private void scrollToHeader() {
		scroller.start(new PointF(0, touchTracker.getHeaderHeight()));
	}
	
	private void scrollToFooter() {
		scroller.start(new PointF(0,  -touchTracker.getFooterHeight()));
	}
	
	private void scrollToTop() {
		scroller.start(new PointF(0, 0));
	}
	
	public enum PtrState {
		INIT, 
		PREPARE, 
		REFRESHING, 
		COMPLETE
	}
	
	/**
	 * Animates the offset by feeding each Scroller frame's Y change into move(), and reposts
	 * itself until Scroller finishes. The scroll runs from 0 to the distance left, so lastY tracks
	 * progress in that relative space. For example, offset -40 to target 0 runs
	 * startScroll(0,0,0,40).
	 */
	private class AutoScroller implements Runnable {
		private Scroller scroller = null;
		private boolean scrolling = false;
		private int lastY = 0;
		
		public AutoScroller() {
			scroller = new Scroller(TFOverScrollLayout.this.getContext());
		}
		
		@Override
		public void run() {
			// The last frame's change is still applied; once finished, it stops reposting itself
			// and clears lastY for the next run.
			boolean finished = !scroller.computeScrollOffset();
			
			if (!finished) {
				int currY = scroller.getCurrY();
				int deltaY = currY - lastY;
				lastY = currY;
				TFOverScrollLayout.this.move(new PointF(0, deltaY));
				TFOverScrollLayout.this.post(this);
			} else {
				reset();
			}
		}
		
		private void reset() {
			scrolling = false;
			lastY = 0;
			TFOverScrollLayout.this.removeCallbacks(this);
		}
		
		private void forceStopScroll() {
			if (scrolling && !scroller.isFinished()) {
				scroller.forceFinished(true);
			}
		}
		
		public void stop() {
			forceStopScroll();
			reset();
		}
		
		public void start(PointF point) {
			// Already at the target means nothing is restarted; otherwise a running animation is
			// replaced from the current offset.
			if (!touchTracker.getOffset().equals(point)) {
				reset();
				forceStopScroll();
				int deltaY = (int) (point.y - touchTracker.getOffset().y);
				scroller.startScroll(0, 0, 0, deltaY);
				TFOverScrollLayout.this.post(this);
				scrolling = true;
			}
		}
	}
}
