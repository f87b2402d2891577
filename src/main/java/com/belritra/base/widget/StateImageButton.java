/*
 * An ImageButton that maps state names to StateImage entries and shows the bitmap of its current
 * state. Registering a resource or bitmap for any state re-applies the current state, so the view
 * refreshes when that state's image changed. setState ignores names that have no registered image,
 * leaving both the state and the picture as they were. The state stays "unknown" until that name
 * or another registered one is set.
 */
package com.belritra.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;

import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class StateImageButton extends ImageButton {

  public final String defaultState = "unknown";

  private HashMap<String, StateImage> images;

  /**
   * Not read by this class; protected so subclasses can use the placement.
   */
  protected com.belritra.base.geometry.Placement rect = null;

  private String state = defaultState;

  public StateImageButton(Context context, com.belritra.base.geometry.Placement rect) {
    super(context);
    this.rect = rect;
    images = new HashMap<String, StateImage>();
  }

  public void setRect(com.belritra.base.geometry.Placement _rect) {
    rect = _rect;
  }

  public void setStateResource(String _state, int resourceId) {
    StateImage image = images.get(_state);
    if (image == null) {
      image = new StateImage(resourceId);
      images.put(_state, image);
    } else {
      image.setResourceId(resourceId);
    }
    // Re-applies the current state so an edit to its image shows at once.
    setState(state);
  }

  public void setStateBitmap(String _state, Bitmap bitmap) {
    StateImage image = images.get(_state);
    if (image == null) {
      image = new StateImage(bitmap);
      images.put(_state, image);
    } else {
      image.setBitmap(bitmap);
    }
    setState(state);
  }

  public String getState() {
    return state;
  }

  public void setState(String _state) {
    StateImage image = images.get(_state);
    if (image != null) {
      state = _state;
      setImageBitmap(image.getBitmap(getContext()));
    }
  }
}
