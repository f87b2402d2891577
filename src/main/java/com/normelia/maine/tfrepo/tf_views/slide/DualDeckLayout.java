/*
 * A frame holding two full-size layers: a gated right deck underneath and a swipeable content
 * panel on top. The content panel is added last, so it draws above the deck. The panel's swipe
 * listener switches the two input gates so that both ignore input while an animation runs. After
 * opening, only the deck takes touches. After closing, only the content takes touches.
 */
package com.normelia.maine.tfrepo.tf_views.slide;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.normelia.maine.tfrepo.Resources2;

public class DualDeckLayout extends FrameLayout {
    private InputGateLayout rightDeckLayout;
    private SwipePanelLayout contentLayout;

    public DualDeckLayout(Context context) {
        super(context);

        contentLayout = new SwipePanelLayout(context);
        contentLayout.setId(Resources2.Id.tf_content_deck);
        contentLayout.setLayoutParams(getDefaultLayoutParams());
        // When open, the panel slides left until only these 150 px remain on screen.
        contentLayout.visibleWidth = 150;
        // The open panel still closes on a tap through its own touch listener, which does not
        // check the disabled gate.
        contentLayout.listener = new SwipePanelLayout.SwipeListener() {
            @Override
            public void onOpenStart() {
                contentLayout.setUserEnabled(false);
                rightDeckLayout.setUserEnabled(false);
            }

            @Override
            public void onCloseStart() {
                contentLayout.setUserEnabled(false);
                rightDeckLayout.setUserEnabled(false);

            }

            @Override
            public void onOpenEnd() {
                rightDeckLayout.setUserEnabled(true);
            }

            @Override
            public void onCloseEnd() {
                contentLayout.setUserEnabled(true);
                rightDeckLayout.setUserEnabled(false);
            }

            @Override
            public void onPanLockedTap() {
                //Ignore
            }
        };


        rightDeckLayout = new InputGateLayout(context);
        rightDeckLayout.setLayoutParams(getDefaultLayoutParams());
        // The left padding matches the strip the open panel leaves visible, so the deck's content
        // starts where that strip ends.
        rightDeckLayout.setPadding(contentLayout.visibleWidth, 0, 0, 0);

        // Adding order sets z-order: the deck first, so the content panel covers it while closed.
        addView(rightDeckLayout);
        addView(contentLayout);
    }

    public static LayoutParams getDefaultLayoutParams(){
        // Full-size frame params shared by both layers.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.FILL);
    }

    public InputGateLayout getRightDeckLayout() {
        return rightDeckLayout;
    }

    public boolean isContentOpen() {
        return contentLayout.isOpen();
    }

    public void closeContent() {
        contentLayout.close();
    }

    public SwipePanelLayout getContentLayout() {
        return contentLayout;
    }

}
