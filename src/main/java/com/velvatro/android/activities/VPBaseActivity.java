/*
 * Base activity that can tie a subclass to the event bus for its whole lifetime and that forwards
 * Facebook sign-in results to the shared helper.
 */
package com.velvatro.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvatro.android.EventBusUtils;
import com.velvatro.android.FacebookLoginHelper;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.style.VenueConfig;

public abstract class VPBaseActivity extends Activity {

	/**
	 * Null until a subclass assigns it from an intent bundle; the subclasses treat null as "use
	 * the default venue style".
	 */
	public VenueConfig styleable = null; //Styleable elements

	//Override this to only register necessary events, else returns false
	protected boolean usesEventBus(){
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// usesEventBus must return the same value in onCreate and onDestroy, or registration and
		// unregistration will not pair up.
		if(usesEventBus()){
			EventBusUtils.register(this);
		}
	}
	
	@Override
	public void onDestroy(){
		if(usesEventBus()){
			EventBusUtils.unregister(this);
		}
		
		super.onDestroy();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only Facebook sign-in request codes are forwarded to the shared helper; all other
        // results stop at the platform default.
        if(FacebookLoginHelper.isSignInRequest(requestCode)){
            VPAppDelegate.facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
