/*
 * In-app browser screen. A WebView loads the URL passed as first_url, and a toolbar holds a Done
 * button that closes the screen and a popout button that hands the current page to an external
 * app. Colors come from an optional VenueConfig in the intent, and each field falls back to the
 * app's default venue style on its own. applyStyle runs at the end of onCreate and again whenever
 * an enabled BooleanEvent arrives through the event bus that the base class registers.
 */
package com.velvatro.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.util.Logger;
import com.velvatro.android.BooleanEvent;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.style.VenueConfig;
import com.velvatro.android.views.VPButton;
import com.velvatro.android.views.VPIconButton;

import works.lifted.strain.R;

public class VPChildBrowserActivity extends VPBaseActivity {

    /**
     * Kept so the anonymous click listener can start the external viewer.
     */
    private Activity activity;
    private WebView webView;
    private RelativeLayout toolBar;
    private VPButton doneButton;
    private VPIconButton popoutButton;

    /**
     * A style value of 0 means unset, so each field falls back to the default style independently.
     * For example, a config with a background color set and toolbar tint 0 keeps its own
     * background but gets the default toolbar tint.
     */
    public void applyStyle() {
        if (styleable != null) {

			if (webView != null) {
				int bgColor = styleable.getMainBackgroundRgb();
				if (bgColor == 0)
					bgColor = VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb();
				webView.setBackgroundColor(bgColor);
			}
			if (toolBar != null){
                int tintColor = styleable.getToolbarTintRgb();
                if(tintColor == 0)
                    tintColor = VPAppDelegate.defaultVenueStyle.getToolbarTintRgb();
                toolBar.setBackgroundColor(tintColor);
            }
			// The icon tint is applied only to the popout button; the Done button is not tinted
			// here.
			int iconTint = styleable.getIconTintRgb();
			if (iconTint == 0)
				iconTint = VPAppDelegate.defaultVenueStyle.getIconTintRgb();

			if(popoutButton != null){
				popoutButton.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
			}

        }else{
            applyDefaultStyle();
        }
    }

    private void applyDefaultStyle(){
        if(webView != null){
            webView.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
        }
        if(toolBar != null){
            toolBar.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getToolbarTintRgb());
        }
		if(popoutButton != null) {
			popoutButton.setColorFilter(VPAppDelegate.defaultVenueStyle.getIconTintRgb(), PorterDuff.Mode.MULTIPLY);
		}
    }

    @Override
    protected boolean usesEventBus(){
        return true;
    }

    public void onEventMainThread(BooleanEvent event){
        if(event.isEnabled()){
            applyStyle();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Bundle styleBundle = getIntent().getBundleExtra("vpstyleable_key_bundle");

        if(styleBundle != null){
            styleable = new VenueConfig(styleBundle);
        }
		// requestWindowFeature must be called before setContentView, and the platform enforces
		// this.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.child_browser_layout);

		String url = getIntent().getStringExtra("first_url");
		webView = (WebView) findViewById(R.id.childBrowserWebView);
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Sets the default background first; applyStyle at the end of onCreate may replace it with
        // the venue color.
        webView.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);

        toolBar = (RelativeLayout)findViewById(R.id.toolBar);
        doneButton = (VPButton)findViewById(R.id.doneButton);
        popoutButton = (VPIconButton)findViewById(R.id.popoutButton);

		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        popoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				try
				{
					// Opens whatever page the WebView is showing at the moment. Any failure, such
					// as no app being able to handle the link, is logged locally and to
					// Crashlytics instead of crashing the screen.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
					activity.startActivity(i);
				}
				catch (Exception ex)
				{
					Logger.log(ex);
					Crashlytics.logException(ex);  //logging exception to crash log
				}
            }
        });

        // Styling runs only after all views are found, because applyStyle skips any view that is
        // still null.
        applyStyle();
    }

}
