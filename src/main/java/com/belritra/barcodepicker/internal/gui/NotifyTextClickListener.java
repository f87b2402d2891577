/*
 * Click listener that passes each click to the picker's notifyTextListeners; picker must be set
 * before the first click.
 */
package com.belritra.barcodepicker.internal.gui;

import android.view.View;

class NotifyTextClickListener implements View.OnClickListener {
  BarcodePickerView picker;

  @Override
  public void onClick(View v) {
    picker.notifyTextListeners();
  }
}
