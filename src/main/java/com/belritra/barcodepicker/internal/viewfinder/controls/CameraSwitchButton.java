/*
 * Provides an image button for switching the camera, whose position, icon state and accessibility
 * text follow its settings. Placement is either absolute in dp via setRect or relative to the
 * container size via setRelativeRect, whichever was set last. applyLayout turns that placement
 * into RelativeLayout parameters anchored at the top-left or the top-right. The spoken description
 * follows the facing direction passed to setCameraFacingDirection.
 */
package com.belritra.barcodepicker.internal.viewfinder.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.display.DisplayUtils;
import com.belritra.base.display.ResourceLookup;
import com.belritra.base.geometry.Placement;
import com.belritra.base.widget.RotatedImageButton;

@SuppressLint("ViewConstructor")
public class CameraSwitchButton extends RotatedImageButton {

    /**
     * Writing this public field directly does not update the content description;
     * setCameraFacingDirection does.
     */
    public int cameraFacingDirection = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Only stored for callers to read; it does not change the view's own visibility.
     */
    private int switchVisibility = View.VISIBLE;

    private boolean alignLeft = false;
    private boolean useRelativeRect = false;

    private Placement relativeRect;

    private String backDescription;
    private String frontDescription;

    public CameraSwitchButton(Context context, boolean alignLeft) {
        // With alignLeft the image is rotated by 270 degrees, and applyLayout swaps the margins to
        // match.
        super(context, new Placement(0.05f, 0.01f, 40, 40),
                alignLeft ? 270 : 0);
        this.alignLeft = alignLeft;

        setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        setBackgroundColor(Color.TRANSPARENT);

        // Starts hidden and stays invisible until a caller makes it visible.
        setVisibility(View.GONE);

        setState("normal");

        loadIcons(context);
    }
    
    public void loadIcons(Context context) {
        setStateResource("normal", ResourceLookup.getResourceId(context, "camera_swap_icon", "raw"));
        setStateResource("pressed", ResourceLookup.getResourceId(context, "camera_swap_icon_pressed", "raw"));
        // setRect runs after setRelativeRect, so the absolute dp placement of 15, 15 is the one in
        // effect afterwards.
        setRelativeRect(new Placement(0.05f, 0.01f, 40, 40));
        setRect(new Placement(15, 15, 40, 40));
        // The facing direction starts as back, so only the back description is applied here and
        // the front text is stored for later.
        setContentDescriptionWhenBack("Camera Switch (Currently back-facing)");
        setContentDescriptionWhenFront("Camera Switch (Currently front-facing)");
    }

    public void setCameraFacingDirection(int facing) {
        cameraFacingDirection = facing;
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            setContentDescription(backDescription);
        } else {
            setContentDescription(frontDescription);
        }
    }

    public void setSwitchVisibility(int visibility) {
        switchVisibility = visibility;
    }

    public int getSwitchVisibility() {
        return switchVisibility;
    }

    @Override
    public void setRect(Placement rect) {
        super.setRect(rect);
        useRelativeRect = false;
    }

    public void setRelativeRect(Placement rect) {
        relativeRect = rect;
        useRelativeRect = true;
    }

    public void applyLayout(int width, int height, int topMargin) {
        Placement placement;
        int paddingX;
        int paddingY;

        if (useRelativeRect) {
            placement = relativeRect;
            // For example, a 1000 by 2000 container with x 0.05 and y 0.01 gives margins of 50 and
            // 20 pixels, with the top margin added to the vertical one.
            paddingX = (int) (width * placement.x);
            paddingY = (int) (height * placement.y) + topMargin;
        } else {
            placement = rect;
            paddingX = DisplayUtils.dpToPx(getContext(), (int) placement.x);
            paddingY = DisplayUtils.dpToPx(getContext(), (int) placement.y);
        }

        final int buttonHeight = DisplayUtils.dpToPx(getContext(), placement.height);
        // The width keeps the placement's aspect ratio, so 40 by 40 gives a square button whose
        // side is 40 dp in pixels.
        final int buttonWidth = (int) (((float) placement.width / placement.height) * buttonHeight);

        final RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);

        if (alignLeft) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Horizontal and vertical offsets are swapped here, so the x offset moves the button
            // down and the y offset moves it in from the left.
            layoutParams.leftMargin = paddingY;
            layoutParams.topMargin = paddingX;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = paddingY;
            layoutParams.rightMargin = paddingX;
        }
        setPadding(0, 0, 0, 0);
        setLayoutParams(layoutParams);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button shows the pressed icon.
        setState(enabled ? "normal" : "pressed");
    }

    public void setContentDescriptionWhenBack(String description) {
        backDescription = description;
        if (cameraFacingDirection == Camera.CameraInfo.CAMERA_FACING_BACK) {
            setContentDescription(description);
        }
    }

    public void setContentDescriptionWhenFront(String description) {
        frontDescription = description;
        if (cameraFacingDirection == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            setContentDescription(description);
        }
    }
}
