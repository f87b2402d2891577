/*
 * A panel that slides left along translationX, from 0 when closed to visibleWidth minus its width
 * when open. While closed, a single finger pans it, and on release it animates open or closed. The
 * SwipeListener receives start and end callbacks for each animation. The animating flag blocks
 * panning until an animation ends. When panLocked is set, a lifted finger is reported as
 * onPanLockedTap. When the panel is open, a lifted finger closes it.
 */
package com.normelia.maine.tfrepo.tf_views.slide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Panel layout that can be swiped open and closed, reporting to a SwipeListener
 */
public class SwipePanelLayout extends InputGateLayout {
    /**
     * Pixels of the panel left on screen when it is fully open.
     */
    public int visibleWidth;

    /**
     * Whether the panning can be done
     */
    public boolean panEnabled;

    /**
     * Whether open and close animate; when false they jump to the end at once.
     */
    public boolean animationEnabled = true;

    public SwipePanelLayout(Context context) {
        super(context);
        panEnabled = true;
        visibleWidth = 100;
        listener = null;
        setOnTouchListener(new PanTouchListener());
    }

    /**
     * Negative whenever the panel is wider than visibleWidth; with a width of 1080 and a
     * visibleWidth of 100 it is -980.
     */
    private int getMaxPanLeft() {
        return visibleWidth - getWidth();
    }

    /**
     * Exact float comparison with the open translation, so this is true only once an open has
     * finished, not part-way through a drag.
     */
    public boolean isOpen() {
        return getTranslationX() == getMaxPanLeft();
    }

    public void open() {
        final ObjectAnimator panAnimation = ObjectAnimator.ofFloat(this, "translationX", getMaxPanLeft());
        // With animation off the duration is 0, but the start and end callbacks still fire, so
        // listeners see the same sequence either way.
        panAnimation.setDuration(animationEnabled ? 500 : 0);

        panAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if (listener != null) {
                    listener.onOpenStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (listener != null) {
                    listener.onOpenEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        panAnimation.start();
    }

    public void close() {
        final ObjectAnimator panAnimation = ObjectAnimator.ofFloat(this, "translationX", 0);
        panAnimation.setDuration(animationEnabled ? 500 : 0);

        panAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if (listener != null) {
                    listener.onCloseStart();

                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (listener != null) {
                    listener.onCloseEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        panAnimation.start();
    }

    private long lastEventTime = 0;

    /**
     * Callbacks for the open and close animations and for taps while panning is locked
     */
    public interface SwipeListener {
        void onOpenStart();

        void onOpenEnd();

        void onCloseStart();

        void onCloseEnd();

        void onPanLockedTap();
    }

    public SwipeListener listener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isOpen()) {
            return true;
        }

        if (panLocked) {
            return true;
        }

        if (panEnabled) {
            int index = ev.getActionIndex();
            int state = ev.getActionMasked();
            if (ev.getPointerCount() == 1) {
                switch (state) {
                    default:
                        break;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    private float startX = 0;
    private float startY = 0;
    private boolean animating = false;
    private float flingThreshold = 300;

    private class PanTouchListener extends BlockingTouchListener {

        /**
         * A value of 0 means no pan is in progress; raw screen x is used because the view itself
         * moves, and view-relative x would shift with it.
         */
        float lastRawX = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (panLocked) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        if (listener != null) {
                            listener.onPanLockedTap();
                        }
                        return true;
                }
            } else if (isOpen()) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        close();
                        return true;
                }

            } else if (panEnabled && !animating) {
                // While the panel animates, touches fall through to the blocking behaviour.
                int index = event.getActionIndex();
                int state = event.getActionMasked();
                if (event.getPointerCount() == 1)
                    switch (state) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            // The first event only records the position; movement is applied from
                            // the next event on.
                            if (lastRawX == 0) {
                                lastRawX = event.getRawX();

                            } else {
                                float x = lastRawX;
                                lastRawX = event.getRawX();
                                float dx = lastRawX - x;
                                float translateLeft = getTranslationX() + dx;
                                // The drag is clamped between 0 and visibleWidth/2 minus the
                                // width, using integer division; with a width of 1080 and a
                                // visibleWidth of 100 that is -1030, past the open position of
                                // -980.
                                float maxTranslation = visibleWidth / 2 - getWidth();
                                float position =  translateLeft > 0 ? 0 : translateLeft < maxTranslation ? maxTranslation : translateLeft;
                                setTranslationX(position);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            float dx = event.getRawX() - lastRawX;
                            lastRawX = 0;
                            float position = view.getTranslationX() + dx;
                            // On release, a position to the right of 60% of the open translation
                            // closes the panel, otherwise it opens; with an open translation of
                            // -980 the cut is -588, so -500 closes and -700 opens.
                            boolean reverse = position > getMaxPanLeft() * 0.60;

                            if (reverse) {
                                close();
                            } else {
                                open();
                            }
                            break;
                    }
                // Every event in the panning branch is consumed, including multi-pointer ones that
                // are not acted on.
                return true;
            }
            // Locked or open events other than UP, and events while animating or not pan-enabled,
            // get the inherited blocking behaviour.
            return super.onTouch(view, event);
        }
    }

    /**
     * When true, the panel neither pans nor opens, and each lifted finger is reported through
     * onPanLockedTap.
     */
    public boolean panLocked = false;
}
