/*
 * Wraps a single EditText in a RelativeLayout and exposes its hint, input type and text.
 */
package com.belritra.barcodepicker.internal.viewfinder.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.EditText;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
public class TextInputView extends RelativeLayout {
    
	private EditText mEditText;
	
	/**
	 * All accessors work on the edit text the constructor adds.
	 */
	public void setHint(String hint) {
	    mEditText.setHint(hint);
	}
	
	public void setInputType(int type) {
	    mEditText.setInputType(type);
	}
	
	public String getText() {
	    // Returns the current content as a String, which is empty after clear.
	    return mEditText.getText().toString();
	}
	
	public void clear() {
	    mEditText.setText("");
	}
	
	/**
	 * Being protected, it can only be created by subclasses and code in this package.
	 */
	protected TextInputView(Context context) {
	    super(context);
	    mEditText = new EditText(context);
	    addView(mEditText);
	}


}
