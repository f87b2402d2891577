package com.belritra.barcodepicker.internal.viewfinder.controls;

import android.annotation.SuppressLint;
import android.widget.EditText;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
public class TextInputView extends RelativeLayout {
    
	private EditText mEditText;
	
	/**
	 * All accessors dereference mEditText, which this class never assigns. A subclass has to set
	 * it before any of them is called.
	 */
	public void setHint(String hint) {
	    mEditText.setHint(hint);
	}
	
	public void setInputType(int type) {
	    mEditText.setInputType(type);
	}
	
	public String getText() {
	    return mEditText.getText().toString();
	}
	
	public void clear() {
	    mEditText.setText("");
	}
	
	protected TextInputView() {
	    super(null);
	}


}
