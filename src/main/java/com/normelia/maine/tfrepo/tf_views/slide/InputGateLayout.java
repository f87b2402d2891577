/*
 * A frame layout that blocks all touch input while userEnabled is false: it intercepts every event
 * meant for its children and its own listener consumes it. While enabled, both return false, so
 * touches go through normal dispatch.
 */
package com.normelia.maine.tfrepo.tf_views.slide;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class InputGateLayout extends FrameLayout {
    private boolean userEnabled = true;

    public InputGateLayout(Context context) {
        super(context);
        setOnTouchListener(new BlockingTouchListener());
    }

    public void setUserEnabled(boolean enabled){
        if (userEnabled != enabled){
            userEnabled = enabled;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !userEnabled;
    }


    /**
     * Subclasses extend this listener and call it as a fallback to keep the blocking behaviour.
     */
    public class BlockingTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return !userEnabled;
        }
    }
}
