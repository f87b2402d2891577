/*
 * Barcode scanning screen with two modes, chosen from intent extras. When the continuous field is
 * false, a results WebView loads scanner_url and talks to the page through JsBridge; each scan
 * pauses the camera for two seconds and is sent to the page. When continuous is true, the results
 * area is removed, the first barcode goes to the static BarcodeListener, and then the screen
 * closes. Scanning starts once the page begins loading (or at once in listener mode), restarts in
 * onStart and stops in onPause.
 */
package com.velvatro.android.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.BarcodeScannerView;
import com.zenberix.scanditsdk.interfaces.ScanListener;
import com.normelia.maine.tfrepo.tf_views.TFRoundedLayout;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.TextItem;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.ToolbarItem;
import com.normelia.maine.tfrepo.util.CameraSupport;
import com.normelia.maine.tfrepo.util.Logger;
import com.velvatro.android.BooleanEvent;
import com.velvatro.android.MainContextEvent;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.VPWebViewClient;
import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.stack_controller.JsBridge;
import com.velvatro.android.style.VenueConfig;
import com.velvatro.android.views.VPToolbar;

import works.lifted.strain.R;

public class VPScannerActivity extends VPBaseActivity implements ScanListener {

	/**
	 * Callback for listener mode; it is registered through setListener before the activity starts.
	 */
	public static abstract class BarcodeListener {
		
		public abstract void onBarcodeScanned(String barcode);
		
	}
	
	/**
	 * Static, so it outlives any activity instance. It is cleared after the first barcode it
	 * receives, which makes each registration single use.
	 */
	private static BarcodeListener listener = null;
	
	private BarcodeScannerView scanner;
	private String url = null;
	private boolean continuous = false;
	/**
	 * True once scanning may run: set at once in listener mode, or when the results page starts
	 * loading.
	 */
	private boolean pageLoaded = false;
	private boolean torchOn = false;

    private VPToolbar toolbar = null;
    private FrameLayout scannerContainer = null;
    private WebView resultsWebView = null;
	private TFRoundedLayout backgroundView = null;

	public void applyStyle() {
        if (resultsWebView != null) {
            int bgColor = VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb();
            resultsWebView.setBackgroundColor(bgColor);
        }
        // toolbar must already be found, so this works only after setContentView has run in
        // onCreate.
        toolbar.applyStyle();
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

    /**
     * Main-context changes always restyle the screen without checking any flag.
     */
    public void onEventMainThread(MainContextEvent event){
        applyStyle();
    }

	public static void setListener(BarcodeListener listener) {
		VPScannerActivity.listener = listener;
	}



    @Override
    public void onManualEntry(String message) {
        return;
    }

	@Override
	public void onBarcodeScanned(String barcode, String type) {
        if (barcode != null) {
            Logger.log("Scanned Barcode", barcode);
            // In listener mode the camera stops for good. If no listener is registered, the
            // barcode is dropped and the screen stays open.
            if (continuous) {
                scanner.stopScanning();
				if (listener != null) {
					listener.onBarcodeScanned(barcode);
					listener = null;
					finish();
				}
            } else {
                // Page mode keeps the session alive: it pauses, schedules a resume in 2000 ms and
                // forwards the code to the page.
                scanner.pauseScanning();
                scheduleResume();
                JsBridge.sendDidScanBarcodeMessage(resultsWebView, barcode);
            }
        }
	}

    /**
     * Guard for scheduleResume; it is false while a delayed resume is still pending.
     */
    private boolean canScan = true;
    // Resumes scanning after a short pause, at most one pending resume at a time
    private void scheduleResume(){
        if(canScan) {
            canScan = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanner.resumeScanning();
                    canScan = true;
                }
            }, 2000);
        }
	}
	
	private void showBackground(){
		if (backgroundView != null)
			backgroundView.setVisibility(View.VISIBLE);
	}

	private void hideBackground(){
		if (backgroundView != null)
			backgroundView.setVisibility(View.INVISIBLE);
	}

	@SuppressLint({ "NewApi", "InlinedApi", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// A missing URL falls back to about:blank.
		url = extras.getString("scanner_url", "about:blank");
		// The flag is inverted. With no extra, getBoolean returns true, so continuous becomes
		// false and the page mode with the results WebView is used. Passing scanner_continuous as
		// false selects listener mode.
		continuous = !extras.getBoolean("scanner_continuous", true);
        Bundle styleBundle = extras.getBundle("vpstyleable_key_bundle");

        if(styleBundle != null){
            styleable = new VenueConfig(styleBundle);
        }

        setContentView(R.layout.scanner_layout);

        toolbar = (VPToolbar) findViewById(R.id.scannerToolbar);
        toolbar.setTitle(" ");
        toolbar.setStyle(styleable);

        TextItem doneItem = new TextItem("Done");
        doneItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setLeftItem(doneItem);

        // The Light item appears only on devices reported to have a flash; each tap flips torchOn
        // and passes the new value to the scanner.
        if(CameraSupport.hasCameraFlash(this)){
            ToolbarItem lightItem = new TextItem("Light");
            lightItem.setClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
					torchOn = !torchOn;
					scanner.setTorchEnabled(torchOn);
                }

            });
            toolbar.setRightItem(lightItem);
        }

        RelativeLayout resultContainer = (RelativeLayout) findViewById(R.id.resultContainer);
        resultsWebView = (WebView) findViewById(R.id.resultsWebView);

		if(continuous == false) {
            resultsWebView.setWebChromeClient(new WebChromeClient());
            resultsWebView.setWebViewClient(new ScannerWebViewClient());
            resultsWebView.setScrollbarFadingEnabled(true);
            resultsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            resultsWebView.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
            resultsWebView.getSettings().setJavaScriptEnabled(true);
            resultsWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // The page reaches JsBridge under the JavaScript name ch.
            resultsWebView.addJavascriptInterface(new JsBridge(resultsWebView), "ch");
            // Appends the app's user-agent suffix to the WebView's default user-agent string.
            String customUserAgent = resultsWebView.getSettings().getUserAgentString() + TFNetwork.getUserAgentSuffix();
            resultsWebView.getSettings().setUserAgentString(customUserAgent);
        }else{
            ((ViewGroup)resultContainer.getParent()).removeView(resultContainer);
            resultsWebView = null;
			backgroundView = null;
        }

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        scanner = new BarcodeScannerView(this, "YOUR_BELRITRA_APP_KEY");
        scanner.getOverlayView().addScanListener(this);

        // Sets the hot spot at the centre of the preview; QR codes are on and Data Matrix is off.
        scanner.setScanningHotSpot(0.5f, 0.5f);
        scanner.setDataMatrixEnabled(false);
        scanner.setQrEnabled(true);

        scannerContainer = (FrameLayout) findViewById(R.id.scannerContainer);
        // Index 0 puts the camera view beneath the container's other children.
        scannerContainer.addView(scanner, 0, containerParams);
        backgroundView = (TFRoundedLayout) findViewById(R.id.activityBGView);
		applyStyle();

		// Listener mode can scan as soon as onStart runs; page mode waits for onPageStarted.
		if (continuous) {
			pageLoaded = true;
		} else {
			resultsWebView.loadUrl(url);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
        // Tells the page it became visible before the camera starts.
        if(resultsWebView != null)
            JsBridge.sendViewDidAppearMessage(resultsWebView);
		// Until the page has started loading, onStart leaves the camera off, and onPageStarted
		// starts it instead.
		if (pageLoaded) {
			scanner.startScanning();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		scanner.stopScanning();
	}

	@Override
	public void onStop() {
        // Sends the page a disappear message that pairs with the appear message sent in onStart.
        if(resultsWebView != null)
            JsBridge.sendViewDidDisappearMessage(resultsWebView);
		super.onStop();
	}

    /**
     * Shows the loading background and starts the scanner for the results page.
     */
    private class ScannerWebViewClient extends VPWebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
			showBackground();
            // Runs on every page start, including later navigations. So each new page restarts
            // scanning and sets pageLoaded for later onStart calls.
            scanner.startScanning();
			pageLoaded = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
			hideBackground();
        }


    }
}
