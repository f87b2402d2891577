/*
 * A touch pad view that turns a touch position into an x/y value pair inside ranges set by the
 * overridable min/max getters, and draws a round indicator over a rounded gradient background. On
 * a touch, a move beyond the system touch slop starts a drag that updates the values continuously.
 * A release without a drag jumps straight to the release point. The y axis is inverted, so the top
 * edge gives the largest value. Values set from code are clamped and move the indicator, but only
 * touch input goes through notifyValueChanged and reaches the registered listener.
 */
package com.normelia.maine.tfrepo.tf_views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.normelia.maine.tfrepo.util.ColorUtil;

public class PointerPad extends View {
    protected LayerDrawable indicatorDrawable;

    protected GradientDrawable gradientBackground;
    protected ShapeDrawable indicatorBackground;

    private float downX;
    private float downY;
    private boolean pressed;
    private boolean dragging;

    private float touchSlop;

    /**
     * Subclasses override these four getters to change the value ranges; the clamps and the
     * pixel-to-value conversions read them on every call.
     */
    protected float getMaxXValue(){
        return 1;
    }
    protected float getMinXValue(){
        return 0;
    }

    protected float getMaxYValue(){
        return 1;
    }
    protected float getMinYValue(){
        return 0;
    }


    /**
     * Reads density, so the constructor assigns density before it builds the background that uses
     * this radius.
     */
    protected final int getCornerRadius(){
        return ColorUtil.scaleRound(10 , density);
    }

    protected float getCurrentXValue() {
        return  currentX;
    }

    protected float getCurrentYValue() {
        return  currentY;
    }

    protected void onValueChanged(){
        //Do Nothing
    }

    /**
     * Invalidates only the indicator's current bounds, because the colour change affects nothing
     * else.
     */
    protected void setIndicatorBackgroundColor(int argb){
        indicatorBackground.getPaint().setColor(argb);
        invalidate(indicatorDrawable.getBounds());
    }

    /**
     * White with an alpha of 190 out of 255, used for the translucent ring around the indicator.
     */
    private static final int overlayColor = Color.argb(190, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));

    /**
     * Calls the onValueChanged hook but not the listener, so programmatic changes are not reported
     * to outside handlers.
     */
    protected void setCurrentXValue(float x) {
        currentX = clampX(x);
        updateIndicatorPosition();
        onValueChanged();
    }
    protected void setCurrentValues(float x , float y) {
        currentX = clampX(x);
        currentY = clampY(y);
        updateIndicatorPosition();
        onValueChanged();
    }

    /**
     * If set, the indicator stays vertically centered.
     */
    private boolean staticY;

    private float currentX;
    private float currentY;
    private float density;

    public PointerPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(context);

        // Distance in pixels a finger must move from the down point before the gesture counts as a
        // drag.
        touchSlop = configuration.getScaledTouchSlop();

        // The track: a rounded gradient that the subclasses recolour.
        gradientBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.BLACK, Color.WHITE});
        gradientBackground.setCornerRadius(getCornerRadius());
        setBackground(gradientBackground);

        // The indicator: a disc in the picked colour inside a light ring.
        indicatorBackground = new ShapeDrawable(new OvalShape());
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(Math.round(3 * density), overlayColor);
        indicatorDrawable = new LayerDrawable(new Drawable[]{indicatorBackground, ring});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicatorDrawable.draw(canvas);
    }

    protected final void setStaticY(boolean isStatic){
        staticY = isStatic;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float ex = event.getX();
                float ey = event.getY();

                float dx = ex - downX;
                float dy = ey - downY;

                // The squared distance is compared with the squared slop, which avoids a square
                // root; with a slop of 8, a move of (5, 6) gives 61, which is below 64, so no drag
                // starts yet.
                float distance = dx * dx + dy * dy;

                // Once dragging is set, every later move follows the finger, even if it comes back
                // inside the slop, until UP or CANCEL clears the flag.
                if (dragging || distance > (touchSlop * touchSlop)) {
                    dragging = true;
                    moveIndicator(ex, ey);
                    updateValuesFromTouch(ex, ey);
                }
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                // No drag happened, so the gesture is treated as a tap and the value jumps to
                // where the finger lifted.
                if (!dragging) {
                    ex = event.getX();
                    ey = event.getY();
                    moveIndicator(ex, ey);
                    updateValuesFromTouch(ex, ey);
                } else {
                    dragging = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                dragging = false;
                break;
        }


        // Consuming every event, including DOWN, makes the framework deliver the MOVE and UP
        // events that follow.
        return true;
    }

    private void moveIndicator(float x, float y) {
        // Radius is used as the indicator's full side length, 30 dp; the indicator is centred on
        // the point and kept inside the view: with a density of 2 (side 60) and a width of 400,
        // x=10 gives 0 and x=390 gives 340.
        float radius =  this.density * 30;
        float cropX = Math.max(0, Math.min(x - (radius / 2.0f), getCurrentWidth() - radius));
        float cropY = staticY? (getCurrentHeight() - radius) / 2 : Math.max(0, Math.min(y - (radius / 2.0f), getCurrentHeight() - radius));

        indicatorDrawable.setBounds((int) cropX, (int) cropY, (int) (cropX + radius), (int) (cropY + radius));
        invalidate();
    }
    /**
     * Turns the stored values back into pixel coordinates; y is flipped so that the maximum value
     * sits at the top.
     */
    private void updateIndicatorPosition() {
        float nx = currentX / (getMaxXValue() - getMinXValue());
        float ny = 1 - (currentY / (getMaxYValue() - getMinYValue()));

        moveIndicator(nx * getCurrentWidth(), ny * getCurrentHeight());
    }



    /**
     * Before the first layout getWidth() is 0, so the measured width is used instead, which lets
     * the indicator be placed early.
     */
    private int getCurrentWidth() {
        int w = getWidth();
        if (w <= 0) {
            w = getMeasuredWidth();
        }
        return w;
    }

    private int getCurrentHeight() {
        int h = getHeight();
        if (h <= 0) {
            h = getMeasuredHeight();
        }
        return h;
    }

    protected void notifyValueChanged(){
        onValueChanged();
        if (listener != null) {
            listener.onValueChanged(this);
        }
    }

    /**
     * Clamps the touch to the view, scales it to 0..1, then to the range span; with the default
     * range and a height of 200, y=50 gives ny=0.25 and currentY=0.75.
     */
    private void updateValuesFromTouch(float x, float y) {

        x = Math.max(0, Math.min(x, getWidth()));
        y = Math.max(0, Math.min(y, getHeight()));

        float nx = x / (float) getWidth();
        float ny = y / (float) getHeight();

        currentX = nx * (getMaxXValue() - getMinXValue());
        currentY = 1 - (ny * (getMaxYValue() - getMinYValue()));

        notifyValueChanged();
    }

    /**
     * Only one listener is held; setValueHandler replaces it, and null stops notifications.
     */
    public abstract static class OnValueChangedListener{

        public abstract void onValueChanged(PointerPad pad);
    }

    private OnValueChangedListener listener;

    public void setValueHandler(OnValueChangedListener handler){
        listener = handler;
    }


    /**
     * Keeps values inside the subclass ranges so that the indicator never leaves the track.
     */
    private float clampX(float x){
        return  Math.max(getMinXValue(), Math.min(x, getMaxXValue()));
    }
    private float clampY(float y){
        return  Math.max(getMinYValue(), Math.min(y, getMaxYValue()));
    }
}
