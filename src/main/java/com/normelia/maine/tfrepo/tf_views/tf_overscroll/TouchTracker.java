/*
 * Holds gesture and offset state for TFOverScrollLayout: finger points checked against touch slop,
 * a resisted per-move delta, the current and previous offsets, and the header and footer heights.
 * The layout calls startTouch, moveTouch and endTouch from its touch dispatch, and writes the
 * offset through setOffset in each move. It then reads the boolean helpers to choose state steps,
 * and asks for synthetic cancel and down events copied from the last real event.
 */
package com.normelia.maine.tfrepo.tf_views.tf_overscroll;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchTracker {
	private boolean touching = false;
	/**
	 * The obtain methods read this, so they need startTouch to have run first.
	 */
	private MotionEvent lastEvent = null;
	private PointF lastPoint = new PointF();
	private PointF downPoint = new PointF();
	/**
	 * Offset at ACTION_DOWN; hasOffsetChanged measures from it.
	 */
	private PointF downOffset = new PointF();
	private PointF moveDelta = new PointF();
	/**
	 * Offset before the latest setOffset; the settle and start-pull checks compare it with the
	 * current one.
	 */
	private PointF prevOffset = new PointF();
	private PointF offset = new PointF();
	/**
	 * Finger travel is divided by this, so a 17 px drag moves the offset 10 px.
	 */
	private float resistance = 1.7f; 
	private int headerHeight = 0;
	private int footerHeight = 0;
	private int touchSlop = 0;
	
	public TouchTracker(Context context) {
		ViewConfiguration cfg = ViewConfiguration.get(context);
		touchSlop = cfg.getScaledTouchSlop();
	}
	
	public void endTouch() {
		touching = false;
	}
	
	public void startTouch(MotionEvent event) {
		touching = true;
		lastEvent = event;
		downOffset.set(offset);
		lastPoint.set(event.getX(), event.getY());
		downPoint.set(event.getX(), event.getY());
	}
	
	public void moveTouch(MotionEvent event) {
		lastEvent = event;
		// Measured from the previous move, not from the down point.
		moveDelta.set((event.getX() - lastPoint.x) / resistance, (event.getY() - lastPoint.y) / resistance);
		lastPoint.set(event.getX(), event.getY());
	}
	
	public boolean isTouching() {
		return touching;
	}
	
	/**
	 * Required Getters and Setters
	 */
	public int getHeaderHeight() {
		return headerHeight;
	}
	
	public void setHeaderHeight(int height) {
		headerHeight = height;
	}
	
	public float getOffsetRatio() {
		// With offset 60 and header 120 this gives 0.5. It is 0 before the header is measured.
		float offsetRatio = (headerHeight == 0) ? 0 : offset.y * 1.0f / headerHeight;
		
		return offsetRatio;
	}
	
	public int getFooterHeight() {
		return footerHeight;
	}
	
	public void setFooterHeight(int height) {
		footerHeight = height;
	}
	
	public PointF getDelta() {
		return moveDelta;
	}
	
	public void setOffset(PointF offset) {
		// Keeps references, not copies: the old object becomes prevOffset, and move passes a new
		// PointF each call.
		prevOffset = this.offset;
		this.offset = offset;
	}
	
	public PointF getOffset() {
		return offset;
	}
	
	public PointF getPrevOffset() {
		return prevOffset;
	}
	
	/**
	 * Motion Event Helpers
	 */
	public MotionEvent obtainCancelEvent() {
		long downTime = lastEvent.getDownTime();
		// The cancel's event time is set one long-press timeout after the last event.
		long eventTime = lastEvent.getEventTime() + ViewConfiguration.getLongPressTimeout();
		float x = lastEvent.getX();
		float y = lastEvent.getY();
		int metaState = lastEvent.getMetaState();
		
		return MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_CANCEL, x, y, metaState);
	}

	public MotionEvent obtainDownEvent() {
		long downTime = lastEvent.getDownTime();
		long eventTime = lastEvent.getEventTime();
		float x = lastEvent.getX();
		float y = lastEvent.getY();
		int metaState = lastEvent.getMetaState();

		return MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);
	}
	/**
	 * Boolean conditions
	 */
	
	public boolean hasOffsetChanged() {
		boolean changed = false;
		
		// A drag whose offset change from the down exceeds slop on either axis counts as changed.
		if (Math.abs(offset.y - downOffset.y) > touchSlop) {
			changed = true;
		} else if (Math.abs(offset.x - downOffset.x) > touchSlop) {
			changed = true;
		}
		
		return changed;
	}
	
	public boolean hasMoved() {
		boolean moved = false;
		
		// Raw finger travel from the down, not reduced by resistance.
		if (Math.abs(lastPoint.y - downPoint.y) > touchSlop) {
			moved = true;
		} else if (Math.abs(lastPoint.x - downPoint.x) > touchSlop) {
			moved = true;
		}
		
		return moved;
	}
	
	public boolean isOffsetNonZero() {
		return !offset.equals(0f, 0f);
	}
	
	public boolean isPullingDown() {
		return (offset.y > 0);
	}
	
	public boolean isStartingPull() {
		// True on the move that takes the offset from exactly 0 to positive.
		return (prevOffset.y == 0 && isPullingDown());
	}
	
	public boolean isSettling() {
		// Exact zero comparisons work because move clamps crossings to 0 and keeps whole pixels.
		return (prevOffset.y != 0 && !isOffsetNonZero());
	}
	
	public boolean isSettlingFromAbove() {
		return (prevOffset.y > 0 && !isOffsetNonZero());
	}

	public boolean crossesBelowZero(PointF newPoint) {
		// Compares the stored offset before setOffset with the proposed one, so move must call
		// this first.
		return (offset.y > 0 && newPoint.y <= 0);
	}
	
	public boolean crossesAboveZero(PointF newPoint) {
		return (offset.y < 0 && newPoint.y >= 0);
	}
	
	public boolean isBeyondHeaderHeight() {
		return (offset.y > headerHeight);
	}
}
