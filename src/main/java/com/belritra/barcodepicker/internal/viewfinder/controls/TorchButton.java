/*
 * Provides an image button for the torch, with four icon states that follow the torch and an
 * accessibility text that follows the state. As with the camera switch, placement is absolute in
 * dp or relative to the container, whichever setter ran last. applyLayout anchors the button at
 * the top-left or, when aligned to the bottom, at the bottom-left. setTorchState maps the camera's
 * torch state onto the enabled flag and the icon.
 */
package com.belritra.barcodepicker.internal.viewfinder.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.camera.SbICamera;
import com.belritra.base.display.DisplayUtils;
import com.belritra.base.display.ResourceLookup;
import com.belritra.base.geometry.Placement;
import com.belritra.base.widget.RotatedImageButton;

@SuppressLint("ViewConstructor")
public class TorchButton extends RotatedImageButton {
    private final boolean alignBottom;

    /**
     * Only stored and read back; nothing in this class uses it to change visibility.
     */
    private boolean visibleIfTorchAvailable = true;

    private boolean useRelativeRect = false;

    private Placement relativeRect;

    private String onDescription;
    private String offDescription;

    public TorchButton(Context context, boolean alignBottom) {
        // When aligned to the bottom, the image is rotated by 270 degrees and applyLayout swaps
        // the margins.
        super(context, new Placement(15, 15, 40, 40), alignBottom ? 270
                : 0);
        this.alignBottom = alignBottom;

        setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        setBackgroundColor(Color.TRANSPARENT);

        setVisibility(View.GONE);

        // The descriptions are still unset at this point; loadIcons applies them afterwards
        // through setContentDescriptionWhenOff.
        turnOff();

        loadIcons(context);
    }
    
    public void loadIcons(Context context) {
        // State names follow the torch and icons follow the action: while off the button shows the
        // turn-on icon, and while on it shows the turn-off icon.
        setStateResource("off", ResourceLookup.getResourceId(context, "flashlight_turn_on_icon", "raw"));
        setStateResource("off_pressed", ResourceLookup.getResourceId(context, "flashlight_turn_on_icon_pressed", "raw"));

        setStateResource("on", ResourceLookup.getResourceId(context, "flashlight_turn_off_icon", "raw"));
        setStateResource("on_pressed", ResourceLookup.getResourceId(context, "flashlight_turn_off_icon_pressed", "raw"));
        setRelativeRect(new Placement(0.05f, 0.01f, 40, 40));
        // setRect runs last, so the dp placement of 15, 15 is in effect after loading.
        setRect(new Placement(15, 15, 40, 40));
        setState("off");
        setContentDescriptionWhenOff("Torch Switch (Currently Off)");
        setContentDescriptionWhenOn("Torch Switch (Currently On)");
    }

    public void turnOn() {
        setState("on");
    }

    public void turnOff() {
        setState("off");
    }

    public void setVisibleIfTorchAvailable(boolean visible) {
        visibleIfTorchAvailable = visible;
    }

    public boolean isVisibleIfTorchAvailable() {
        return visibleIfTorchAvailable;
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
        final Placement placement;
        int paddingX;
        int paddingY;

        if (useRelativeRect) {
            placement = relativeRect;
            paddingX = (int) (width * placement.x);
            paddingY = (int) (height * placement.y) + topMargin;
        } else {
            placement = rect;
            paddingX = DisplayUtils.dpToPx(getContext(), (int) placement.x);
            paddingY = DisplayUtils.dpToPx(getContext(), (int) placement.y);
        }

        final int buttonHeight = DisplayUtils.dpToPx(getContext(), placement.height);
        final int buttonWidth = (int) (((float) placement.width / placement.height) * buttonHeight);

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                buttonWidth, buttonHeight);

        if (alignBottom) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The y offset becomes the left margin and the x offset the distance from the bottom,
            // to match the rotated image.
            layoutParams.leftMargin = paddingY;
            layoutParams.bottomMargin = paddingX;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = paddingY;
            layoutParams.leftMargin = paddingX;
        }
        setPadding(0, 0, 0, 0);
        setLayoutParams(layoutParams);
    }

    public void setTorchState(SbICamera.TorchState state) {
        // Only the ON and OFF states leave the button enabled; any other state disables it.
        final boolean enabled = state == SbICamera.TorchState.OFF || state == SbICamera.TorchState.ON;
        // The icon is updated only when the enabled flag flips, for example when the torch moves
        // between ON or OFF and any other state.
        if (isEnabled() != enabled) {
            setEnabled(enabled);
            if (state == SbICamera.TorchState.ON) {
                setState("on");
            } else if (state == SbICamera.TorchState.OFF) {
                setState("off");
            } else if (state == SbICamera.TorchState.SWITCHING_OFF) {
                // While the torch is switching off the button shows the pressed on icon; any other
                // state besides ON and OFF shows the pressed off icon.
                setState("on_pressed");
            } else {
                setState("off_pressed");
            }
        }
    }

    @Override
    public void setState(String state) {
        super.setState(state);
        // Both off states take the off description, and every other state takes the on
        // description.
        if (getState().equals("off") || getState().equals("off_pressed")) {
            setContentDescription(offDescription);
        } else {
            setContentDescription(onDescription);
        }
    }

    public void setContentDescriptionWhenOff(String description) {
        offDescription = description;
        if (getState().equals("off") || getState().equals("off_pressed")) {
            setContentDescription(description);
        }
    }

    public void setContentDescriptionWhenOn(String description) {
        onDescription = description;
        if (getState().equals("on") || getState().equals("on_pressed")) {
            setContentDescription(description);
        }
    }
}
