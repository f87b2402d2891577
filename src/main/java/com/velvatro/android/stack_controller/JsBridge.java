/*
 * Connects one WebView's page script to the native app. The @JavascriptInterface methods are
 * called by page script on a WebView background thread, so most of them hand their work to
 * TaskExecutor.post and return at once. Results go back to the page through
 * loadUrl("javascript:...") calls that fire jQuery document events named with a 'ch.' prefix. The
 * static helpers send the same kind of events to any WebView. The constructor registers the bridge
 * on the event bus, so a message that one page sends through propagateMessage is delivered to
 * every registered bridge's onEventMainThread. Toolbar, keyboard and pull-to-refresh requests go
 * to an optional BridgeDelegate, and the string helpers at the end build the JavaScript literals
 * placed in these scripts.
 */
package com.velvatro.android.stack_controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.tf_views.colorpicker.ColorPickerView;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.ToolbarItem;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.WebIconItem;
import com.normelia.maine.tfrepo.util.ColorUtil;
import com.normelia.maine.tfrepo.util.JsonHelper;
import com.normelia.maine.tfrepo.util.LocationFinder;
import com.normelia.maine.tfrepo.util.Logger;
import com.normelia.maine.tfrepo.util.TaskExecutor;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.velvatro.android.EventBusUtils;
import com.velvatro.android.TFImageUploadActivity;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.activities.VPScannerActivity;
import com.velvatro.android.audioplayer.model.Stream;
import com.velvatro.android.audioplayer.session.LiveAudioSession;
import com.velvatro.android.audioplayer.session.VPAudioSession;
import com.velvatro.android.network.UploadManager;
import com.velvatro.android.network.UrlHandler;
import com.velvatro.android.style.StyleCache;
import com.velvatro.android.style.VenueConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A class for handling javascript message passing.
 */
public class JsBridge {

    // Used for our message passing
    private WebView webView = null;
    /**
     * Optional receiver for toolbar, keyboard and pull-to-refresh requests. While it is null those
     * requests are dropped, getBarButtonItems returns null and the pull-to-refresh queries return
     * false.
     */
    private BridgeDelegate delegate = null;

    /**
     * Creates a javascript message passing object for our web view.
     *
     * @param _view The web view to use for our messages
     */
    public JsBridge(WebView _view){
        // Starts with no delegate, so toolbar, keyboard and pull-to-refresh calls do nothing until
        // setBridgeDelegate supplies one.
        this(_view, null);
    }

    /**
     * Creates a javascript message passing object for our web view.
     *
     * @param _view The web view to use for our messages
     * @param _delegate The delegate for building/clearing toolbar and toggling refresh button
     */
    public JsBridge(WebView _view, BridgeDelegate _delegate){
        this.webView = _view;
        this.delegate = _delegate;
        // Registering makes this bridge receive ContextEvent and PageEvent posts through its two
        // onEventMainThread handlers. The registration lasts until finalize runs.
        EventBusUtils.register(this);
    }

    /**
     * Set the bridge delegate.
     *
     * @param _delegate
     */
    public void setBridgeDelegate(BridgeDelegate _delegate){
        // Runnables that are already posted read this field when they run, not when they were
        // queued, so a swap here also affects requests that are still pending.
        this.delegate = _delegate;
    }

    /**
     * Override finalize to ensure eventbus is unregistered.
     */
    @Override
    protected void finalize() throws Throwable {
        // Unregistration happens only when the object is finalized, and no other method releases
        // it, so the bridge keeps getting bus events until then.
        EventBusUtils.unregister(this);
        super.finalize();
    }

    /* Helper Functionality */

    public static void sendViewDidAppearMessage(WebView webView){
        // A null view is ignored, so callers can pass a view that may not exist yet. Every trigger
        // script here needs the page to define jQuery's $.
        if (webView == null){ return; }
        webView.loadUrl("javascript: $( document ).trigger( 'ch.viewDidAppear' );");
    }

    public static void sendViewDidDisappearMessage(WebView webView){
        if (webView == null){ return; }
        webView.loadUrl("javascript: $( document ).trigger( 'ch.viewDidDisappear' );");
    }

    public static void sendDidScanBarcodeMessage(WebView webView, String barcode){
        if (webView == null){ return; }

        // The barcode goes through stringToJsString, so quotes, backslashes and line breaks cannot
        // close the literal early. A null barcode reaches the handler as JS null.
        String jsStr = "javascript: $( document ).trigger( 'ch.didScanBarcode', "
                + JsBridge.stringToJsString(barcode) + ");";

        Logger.log("Scanner Callback", jsStr);
        webView.loadUrl(jsStr);
    }

    public static void sendJSBridgeReadyMessage(WebView webView){
        // Sends the same script as connectJSBridge, but checks for a null view and writes no log
        // entry.
        if (webView == null){ return; }

        // Send the ch.bridgeReady message
        webView.loadUrl("javascript:$(document).trigger('ch.bridgeReady');");
    }

    /**
     * Sends "ch.didActivatePTR".
     *
     * @param webView
     */
    public static void sendDidTriggerPTRMessage(WebView webView){
        if (webView == null){ return; }
        // Send the ch.didActivatePTR message.
        webView.loadUrl("javascript:$(document).trigger('ch.didActivatePTR');");
    }

    public static void sendDidTapNavBarItem(WebView webView, WebIconItem item){
        // Only the view is checked for null. The item is dereferenced directly, so callers must
        // always pass one.
        if (webView == null){ return; }

        // Send the ch.didClickBarButtonItem with the identifier of the item that was selected.
        webView.loadUrl("javascript:$(document).trigger('ch.didClickBarButtonItem', "
                + stringToJsString(item.getIdentifier()) + ");");
    }

    /**
     * Requests user location.
     */
    @JavascriptInterface
    public void currentUserLocation(){
        // Use a location helper to request the user location.
        Logger.log("JS Bridge", "Get Current User Location");
        // The location callback may arrive on any thread. The script is built and loaded inside a
        // posted runnable. As an example, gpsEnabled true, userDenied false, lat 1.5 and lng -2.25
        // produce trigger('ch.gotUserLocation', [true, false, 1.5, -2.25]), and jQuery hands the
        // array items to the handler as separate arguments.
        LocationFinder.getInstance().requestLocation(VPAppDelegate.getContext(),
                new LocationFinder.LocationCallback() {
                    @Override
                    public void onLocation(final boolean gpsEnabled, final boolean userDenied,
                                           final double lat, final double lng) {
                        TaskExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                final String jsStr = "$(document).trigger('ch.gotUserLocation', [" +
                                        boolToJsString(gpsEnabled) + ", " +
                                        boolToJsString(userDenied) + ", " +
                                        doubleToJsString(lat) + ", " +
                                        doubleToJsString(lng) + "] );";

                                Logger.log("JS Bridge", jsStr);
                                webView.loadUrl("javascript:" + jsStr);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Opens the GPS Settings window.
     */
    @JavascriptInterface
    public void openGpsSettings(){
        // The settings screen opens only when the activity tracker reports a current activity.
        // Otherwise the request is dropped and the page is not told.
        Activity curActivity = VPAppDelegate.getActivityTracker().getCurrentActivity();
        if (curActivity != null){
            curActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Checks if GPS is enabled.
     */
    @JavascriptInterface
    public boolean isGPSEnabled(){
        // Runs directly on the calling thread and returns the answer to the page at once.
        return LocationFinder.getInstance().isGpsEnabled(VPAppDelegate.getContext());
    }

    /**
     * Returns the location authorization status, always 1 here.
     *
     * @return
     */
    public int getGPSAuthStatus(){
        // Always returns 1. It has no @JavascriptInterface annotation, so on current Android page
        // script cannot see it, and only Java callers can use it.
        return 1;
    }

    /**
     * Reloads all of the content for the side menu.
     */
    @JavascriptInterface
    public void refreshSideMenu(){
        // The refresh is queued, so the page gets control back before the side menu reloads.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAppDelegate.getStackController().refreshSideMenu();
            }
        });
    }

    /**
     * Allows the JS part of the app to eval strings in the side menu javascript instance.
     *
     * @param jsString
     */
    @JavascriptInterface
    public void evalStringInSideMenu(final String jsString){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // The script text is passed unchanged to the side menu's own script instance. The
                // final parameter lets the runnable capture it.
                VPAppDelegate.getStackController().evalStringInSideMenu(jsString);
            }
        });
    }

    /**
     * Shows the side menu.
     */
    @JavascriptInterface
    public void showSideMenu(){
        Logger.log("Js Bridge", "showSideMenu");
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAppDelegate.getStackController().showSideMenu();
            }
        });
    }

    /**
     * Hides the side menu.
     */
    @JavascriptInterface
    public void hideSideMenu(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAppDelegate.getStackController().hideSideMenu();
            }
        });
    }

    /**
     * Shows the image select/cam.
     *
     * @param url The upload url
     * @param showEditField Whether the file upload has an edit field to show.
     */
    @JavascriptInterface
    public void showSelectPhoto(String url, boolean showEditField, boolean useCornerFormatting, int aspectX, int aspectY){
        Logger.log("JS Bridge", "showSelectPhoto -- %b -- %b (%d, %d)", showEditField, useCornerFormatting, aspectX, aspectY);
        // Both upload callbacks report back to the page. onUploadStarted fires
        // ch.fileUploadDidStart. onResult fires ch.fileUploadDidFinish with [success,
        // uploadSuccess, cancelled, url]. For example, true, true, false and a url of a'b give
        // [true, true, false, 'a\'b'].
        VPAppDelegate.showImageUpload(url,showEditField, useCornerFormatting, aspectX, aspectY, new TFImageUploadActivity.UploadCallback() {
            @Override
            public void onUploadStarted() {
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // make the callback to the window.
                        String _jsStr = "javascript:" + "$(document).trigger('ch.fileUploadDidStart');";
                        webView.loadUrl(_jsStr);
                    }
                });
            }
            @Override
            public void onResult(final boolean success, final boolean uploadSuccess, final boolean cancelled, final String url) {
                // The script is built on whatever thread delivers the result, and only the loadUrl
                // call is queued.
                final String jsStr = "$(document).trigger('ch.fileUploadDidFinish', [" +
                        boolToJsString(success) + ", " +
                        boolToJsString(uploadSuccess) + ", " +
                        boolToJsString(cancelled) + ", " +
                        stringToJsString(url) + "] );";

                Logger.log("JS Bridge", jsStr);
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // make the callback to the window.
                        String _jsStr = "javascript:" + jsStr;
                        webView.loadUrl(_jsStr);
                    }
                });
            }
        });

    }

    @JavascriptInterface
    public void showSelectPhoto(String url, boolean showEditField, boolean useCornerFormatting){
        // Overload for pages that give no aspect ratio. It passes 0 for both aspectX and aspectY.
        showSelectPhoto(url, showEditField, useCornerFormatting, 0, 0);
    }

    /**
     * Asks if the file upload system is currently uploading a photo.
     */
    @JavascriptInterface
    public boolean isUploadingFile(){
        // Reads UploadManager state directly on the calling thread. The upload-status queries
        // below work the same way.
        return UploadManager.isUploading();
    }

    /**
     * Returns the progress of the current uploading file.
     *
     * @return
     */
    @JavascriptInterface
    public int currentFileUploadProgress(){
        return UploadManager.getProgress();
    }

    /**
     * Cancels the current file upload.
     */
    @JavascriptInterface
    public void cancelFileUpload(){
        UploadManager.cancelUpload();
    }

    /**
     * Returns the size of the current upload.
     */
    @JavascriptInterface
    public String currentFileUploadSize(){
        // Concatenating with an empty string gives the page the total as decimal text, for example
        // "2048".
        return UploadManager.getTotalBytes() + "";
    }

    /**
     * Shows a native color picker.
     *
     * @param startingColor
     */
    @JavascriptInterface
    public void showColorPicker(String startingColor){
        // Shortcut that always passes showAlpha as false.
        showColorPicker(startingColor, false);
    }

    /**
     * Shows a native color picker.
     *
     * @param startingColor
     * @param showAlpha
     */
    @JavascriptInterface
    public void showColorPicker(final String startingColor, final boolean showAlpha){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Parse starting color
                int color = JsonHelper.parseColor(startingColor, Color.WHITE);

                // Show the actual color picker.
                VPAppDelegate.getStackController().showColorPicker(color, showAlpha, new ColorPickerView.ColorChangeListener() {
                    // Confirming a pick only removes the picker fragment and sends no event. The
                    // page learns colors only through onColorChanged.
                    @Override
                    public void onColorPicked(ColorPickerView view) {
                        VPAppDelegate.getStackController().removeColorFragment();
                    }

                    // Each change fires ch.didPickColor with the color formatted by
                    // ColorUtil.toArgbString. The bridge's view is checked for null each time
                    // because the picker can outlive page activity.
                    @Override
                    public void onColorChanged(ColorPickerView view, int color) {
                        // If the webview is active, callback to it with color updates.
                        if (JsBridge.this.webView != null) {

                            // Build the js command to post
                            String jsStr = "javascript: $( document ).trigger( 'ch.didPickColor', "
                                    + JsBridge.stringToJsString(ColorUtil.toArgbString(color)) + ");";

                            // Log and submit to web view.
                            Logger.log("ColorPicker Callback", jsStr);
                            JsBridge.this.webView.loadUrl(jsStr);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the version number for the native colorpicker bridge.
     *
     * @return
     */
    @JavascriptInterface
    public String getColorPickerVersion(){
        return "1.0";
    }

    /**
     * Gets the style object for the given VenueConfig indicated with communityKey
     *
     * @param communityKey
     * @return
     */
    @JavascriptInterface
    public String getCommunityStyle(String communityKey){

        // Special case for main context
        VenueConfig myConfig;
        // "main_context" and the literal text "null" both select the app's default venue style.
        // Any other key is looked up in StyleCache, and a key not found there returns null to the
        // page. The key itself must not be null, because equals is called on it.
        if (communityKey.equals("main_context") || communityKey.equals("null")){
            myConfig = VPAppDelegate.defaultVenueStyle;
        } else {
            // Pull the VenueConfig for any other key.
            myConfig = StyleCache.getStyleMap().get(communityKey);
        }

        // Return the config - if it was found, else null.
        return myConfig != null ? myConfig.toJson().toString() : null;
    }

    /**
     * Sets the style JSON for the specified VenueConfig style.  Overwrites all values completely.
     *
     * Accepts "main_context" or "null" for communityKey to modify the first run config.
     *
     * @param json
     */
    @JavascriptInterface
    public void setCommunityStyle(final String communityKey, final String json){

        // The JSON is parsed and stored inside the queued runnable. The catch falls through, so
        // the context event and the menu restyle run even when parsing or storing fails.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Parse the json into the object
                    JSONObject styleJson = new JSONObject(json);

                    if (communityKey.equals("main_context") || communityKey.equals("null")){
                        // For the default style this passes true, where updateCommunityStyle
                        // passes false. That flag is the only difference between the two methods
                        // on the default-style path. Other keys get a newly built VenueConfig that
                        // replaces any earlier entry.
                        VPAppDelegate.defaultVenueStyle.updateFromJson(styleJson, true);
                    } else {
                        // Complete replacement with the new style.
                        StyleCache.putStyle(new VenueConfig(styleJson), communityKey);
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                    // The failure goes to both the app log and Crashlytics. The page is not told.
                    Crashlytics.logException(e);
                }

                // Tell everyone to reload.
                EventBusUtils.postMainContextEvent(communityKey);

                // Reload in the stack controller to propagate the style changes to tab bar/side menu
                VPAppDelegate.getStackController().getMenuBar().applyMenuStyle();
            }
        });
    }

    /**
     * Updates the style for the specified VenueConfig.  Does not overwrite existing content if
     * new content isn't specified (keeps previous content).  Nothing is updated if the
     * VenueConfig hasn't been created.
     *
     * Accepts "main_context" or "null" for communityKey to modify the first run config.
     *
     * @param json
     */
    @JavascriptInterface
    public void updateCommunityStyle(final String communityKey, final String json){
        // A non-default key with no cached style is skipped silently. The context event and the
        // menu restyle are still posted.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Parse the json into the object
                    JSONObject styleJson = new JSONObject(json);

                    if (communityKey.equals("main_context") || communityKey.equals("null")){
                        VPAppDelegate.defaultVenueStyle.updateFromJson(styleJson, false);
                    } else {

                        // Update the existing style, if there is one.
                        VenueConfig curStyle = StyleCache.getStyleMap().get(communityKey);
                        if (curStyle != null){
                            curStyle.updateFromJson(styleJson, false);
                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                    Crashlytics.logException(e);
                }

                // Tell everyone to reload.
                EventBusUtils.postMainContextEvent(communityKey);

                // Reload in the stack controller to propagate the style changes to tab bar/side menu
                VPAppDelegate.getStackController().getMenuBar().applyMenuStyle();
            }
        });
    }

    /**
     * Sets the selected tab bar item for the content view.
     *
     * @param index
     */
    @JavascriptInterface
    public void setSelectedTabBarIndex(final int index){
        // The index is passed unchanged, and the menu bar decides what an out-of-range value does.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAppDelegate.getStackController().getMenuBar().setTabBarSelectedIndex(index);
            }
        });
    }

    /**
     * Sets the badge value on the specified tab bar item for the specified community.
     *
     * @param communityKey a string that uniquely identifies the VenueConfig to modify
     * @param index
     * @param badgeValue
     */
    @JavascriptInterface
    public void setTabBarItemBadge(final String communityKey, final int index, final String badgeValue){
        // Unlike the two style methods, this one posts no context event. It restyles the menu only
        // when setBadgeValueAt reports a change, so both a false result and an exception return
        // early.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing modified unless the badge is set below.
                    boolean success = false;

                    if (communityKey.equals("main_context") || communityKey.equals("null")){
                        // Special Case of the main context, send it through our first run helper for modification
                        success = VPAppDelegate.defaultVenueStyle.getTabBarStyle().setBadgeValueAt(index, badgeValue);
                    } else {
                        // Modify the tab bar item
                        VenueConfig curStyle = (VenueConfig) StyleCache.getStyleMap().get(communityKey);
                        if (curStyle != null){
                            success = curStyle.getTabBarStyle().setBadgeValueAt(index, badgeValue);
                        }
                    }

                    // dont proceed to update unless the config was changed.
                    if (!success){
                        return;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    Crashlytics.logException(e);
                    return;
                }

                // Reload in the stack controller to propagate the tab bar changes
                VPAppDelegate.getStackController().getMenuBar().applyMenuStyle();
            }
        });
    }

    /**
     * Unhides the native tab bar.
     */
    @JavascriptInterface
    public void showTabBar(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAppDelegate.getStackController().getMenuBar().showTabBar();
            }
        });
    }

    /**
     * Hides the native tab bar.
     */
    @JavascriptInterface
    public void hideTabBar(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAppDelegate.getStackController().getMenuBar().hideTabBar();
            }
        });
    }

    /**
     * Determines if the tab bar is showing, returns true if it is.
     *
     * @return
     */
    @JavascriptInterface
    public boolean isTabBarShowing(){
        // Reads the menu bar state directly on the calling thread, not through a posted runnable.
        return VPAppDelegate.getStackController().getMenuBar().isTabBarVisible();
    }

    /**
     * Adds the ability to add a tool bar item.
     *
     * @param newItemJSON
     */
    @JavascriptInterface
    public void addBarButtonItem(String newItemJSON){
        Logger.log("addBarButtonItem", newItemJSON);
        // Parse the item that we were provided with
        final JSONObject itemObject;
        // Parsing happens before anything is queued, so malformed JSON is logged and dropped at
        // once. Only the parsed object is captured by the runnable.
        try {
            itemObject = new JSONObject(newItemJSON);
        } catch (JSONException e) {
            Logger.logException(e);
            Crashlytics.logException(e);
            return;
        }


        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null){
                    // The delegate is checked, and the WebIconItem is built with the app image
                    // loader, only when the runnable runs.
                    delegate.addBarButtonItem(new WebIconItem(itemObject, VPAppDelegate.getImageLoader()));
                }
            }
        });
    }

    /**
     * Removes all bar button items.
     */
    @JavascriptInterface
    public void removeAllBarButtonItems(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null){
                    delegate.removeAllBarButtonItems();
                }
            }
        });
    }

    /**
     * Returns a JSON representation for all of the bar button items in the toolbar.
     *
     * @return
     */
    @JavascriptInterface
    public String getBarButtonItems(){
        // Without a delegate there are no items to report.
        if (delegate == null) {
            // With no delegate the page gets JS null, not an empty array.
            return null;
        }

        // Build the json list for returning
        JSONArray itemList = new JSONArray();

        // Called directly on the calling thread. The delegate must return a non-null list, because
        // the loop iterates it without a check.
        ArrayList<ToolbarItem> toolbarItems = delegate.getBarButtonItems();
        // Add each bar button item to the list
        for (ToolbarItem item : toolbarItems) {
            // Handle Web Items
            if (item instanceof WebIconItem) {
                WebIconItem webIcon = (WebIconItem) item;
                itemList.put(webIcon.toJson());
            } else {

                // Put a generic item with the class name as identifier if the item we have isn't a web item.
                JSONObject obj = new JSONObject();
                // An item that is not a web item is described by Class.toString, which adds the
                // prefix "class ", and by an explicit JSON null icon URL. A list with one such
                // item gives [{"identifier":"class Foo","icon_url":null}].
                JsonHelper.putValue(obj, FIELD_BAR_ITEM_IDENTIFIER, item.getClass().toString());
                JsonHelper.putValue(obj, FIELD_BAR_ITEM_ICON_URL, JSONObject.NULL);
                itemList.put(obj);
            }
        }

        return itemList.toString();
    }

    /**
     * Opens a Facebook read activity.
     */
    @JavascriptInterface
    public void openFBReadSession(){

        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {

                // The stack controller acts as the Activity that hosts the Facebook read session.
                // The publish session below uses it the same way.
                Activity curActivity = VPAppDelegate.getStackController();
                VPAppDelegate.facebookHelper.openReadSession(curActivity);
            }
        });
    }

    /**
     * Opens a Facebook publish activity.
     */
    @JavascriptInterface
    public void openFBPublishSession() {

        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {

                Activity curActivity = VPAppDelegate.getStackController();
                VPAppDelegate.facebookHelper.openPublishSession(curActivity);
            }
        });
    }

    /**
     * Handles the event bus callback when facebook connects.
     *
     * @param user the facebook connect event
     */
    public void onEventMainThread(final EventBusUtils.ContextEvent user){
        // Fires ch.facebookDidConnect for every ContextEvent this bridge receives, with the event
        // text as a string argument. The loadUrl call is still routed through TaskExecutor.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {

                // Build the js string to indicate that we logged in.
                final String jsStr = "$(document).trigger('ch.facebookDidConnect', "
                        + stringToJsString(user.getText()) + ");";

                // log and do the load url thing.
                Logger.log("FB Did Login", "ch.facebookDidConnect");
                webView.loadUrl("javascript:" + jsStr);
            }
        });
    }

    @JavascriptInterface
    public void loginWithTwitter(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {

                // On success the token, secret, user name and user id are packed into JSON. putOpt
                // leaves out keys whose value is null. The result is sent as a quoted string, for
                // example [true, '{"token":...}'], so the page must parse it itself.
                VPAppDelegate.getStackController().loginWithTwitter(new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        // Post back the data of the current session.
                        final TwitterSession session = result.data;
                        TwitterAuthToken token = session.getAuthToken();

                        // Build the json data.
                        String userName = session.getUserName();
                        long userID = session.getUserId();
                        String tokenSecret = token.secret;
                        String tokenString = token.token;

                        // Pack the data into json.
                        JSONObject bundle = new JSONObject();
                        try {
                            bundle.putOpt("token", tokenString);
                            bundle.putOpt("secret", tokenSecret);
                            bundle.putOpt("username", userName);
                            bundle.putOpt("user_id", userID);
                        } catch (JSONException e) {
                            Logger.logException(e);
                            Crashlytics.logException(e);
                        }


                        // Create the js string to call back to the browser.
                        String jsStr = "$(document).trigger('ch.twitterDidLogin', ["
                                + boolToJsString(true) + ", "
                                + stringToJsString(bundle.toString()) + "] );";

                        Logger.log("JS Bridge", "ch.twitterDidLogin");
                        webView.loadUrl("javascript:" + jsStr);
                    }

                    // On failure the second argument is the exception's toString text, for example
                    // [false, '...'].
                    @Override
                    public void failure(TwitterException exception) {
                        // Create the js string to call back to the browser.
                        String jsStr = "$(document).trigger('ch.twitterDidLogin', ["
                                + boolToJsString(false) + ", "
                                + stringToJsString(exception.toString()) + "] );";

                        Logger.log("JS Bridge", jsStr);
                        webView.loadUrl("javascript:" + jsStr);
                    }
                });
            }
        });
    }

    /**
     * Shows a continuous barcode scanner.
     *
     * @param url The url for the scanner.
     */
    @JavascriptInterface
    public void showContinuousScanner(final String url){
        // The scanner URL is passed unchanged to the app delegate.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAppDelegate.showContinuousScanner(url);
            }
        });
    }

    /**
     * Shows a single scanner.
     */
    @JavascriptInterface
    public void showSingleScanner(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Each scanned value is sent back through the static sendDidScanBarcodeMessage,
                // which fires ch.didScanBarcode on this bridge's view.
                VPAppDelegate.showScanner(new VPScannerActivity.BarcodeListener() {
                    @Override
                    public void onBarcodeScanned(String data){

                        // Post the DidScanBarcode message back to the webview.
                        JsBridge.sendDidScanBarcodeMessage(webView, data);
                    }
                });
            }
        });
    }

    /**
     * Hides the keyboard.
     */
    @JavascriptInterface
    public void hideKeyboard(){
        // Unlike the other delegate calls, this one is not queued. It calls the delegate directly
        // on the calling thread.
        if (delegate != null) {
            delegate.hideKeyboard();
        }
    }

    /**
     * Enables PullToRefresh.
     */
    @JavascriptInterface
    public void enablePullToRefresh(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Only act if there's a delegate.
                if (delegate != null){
                    // The delegate is read when the runnable runs, so a delegate set in the
                    // meantime still gets this request.
                    delegate.enablePullToRefresh();
                }
            }
        });
    }

    /**
     * Removes PTR.
     */
    @JavascriptInterface
    public void removePullToRefresh(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Only act if there's a delegate.
                if (delegate != null){
                    delegate.removePullToRefresh();
                }
            }
        });
    }

    /**
     * PTR is enabled
     */
    @JavascriptInterface
    public boolean isPullToRefreshEnabled()
    {
        // Answers directly on the calling thread. A missing delegate gives false.
        return delegate != null && delegate.isPullToRefreshEnabled();
    }

    /**
     * Returns true if there's a pull to refresh animation in place.  No delegate returns false.
     * @return
     */
    @JavascriptInterface
    public boolean isRefreshing(){
        return delegate != null && delegate.isRefreshing();
    }

    /**
     * Ends the current pull to refresh.
     */
    @JavascriptInterface
    public void endRefreshing(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Only act if there's a delegate.
                if (delegate != null){
                    // With no delegate the request is dropped and the page is not told.
                    delegate.endRefreshing();
                }
            }
        });
    }

    /**
     * Call back to passed js code on all web views.
     *
     * @param url The key of the message, sent as the js event "ch." + key.
     * @param title The data associated with the message.
     */
    @JavascriptInterface
    public void propagateMessage(String url, String title){
        Logger.log("Bridge", "Propagate Message");
        // A null key is ignored. Otherwise the event goes to the bus, and every registered bridge,
        // including this one, turns it into a 'ch.' event on its own page.
        if (url != null) {
            EventBusUtils.postPageEvent(url, title);
        }
    }

    /**
     * Handler for js propagation messages.
     *
     * @param pageEvent
     */
    public void onEventMainThread(EventBusUtils.PageEvent pageEvent){
        // The title becomes a JS value through jsonToJsValue. For example, url cartChanged with
        // title {"n":2} gives trigger('ch.cartChanged', {"n":2}), while the title hello gives
        // 'hello'.
        String jsStr = "$(document).trigger(" + stringToJsString("ch." + pageEvent.getUrl()) + ", "
                + jsonToJsValue(pageEvent.getTitle()) + ");";

        Logger.log("Prop Message", jsStr);
        // Unlike the ContextEvent handler, this loads the script directly without going through
        // TaskExecutor.
        webView.loadUrl("javascript:" + jsStr);
    }

    /**
     * Checks if a url is a javascript bridge url.
     *
     * @param url The url to check
     * @return True if the scheme is for the javascript bridge
     */
    public static boolean isBridgeURL(String url){
        // Only the URL scheme is compared with "bridge". The action is checked by handleBridgeURL.
        return UrlHandler.hasScheme(url, JS_BRIDGE_URL_SCHEME);
    }


    /**
     * Handles connecting the JS Bridge if the url is, say, bridge://connect
     *
     * @param webView
     * @param jsBridgeUrl
     */
    public static void handleBridgeURL(WebView webView, String jsBridgeUrl){
        // Parse the url - ensures this is for the bridge
        UrlHandler.ParsedUrl parsed = UrlHandler.parseUrl(jsBridgeUrl, JS_BRIDGE_URL_SCHEME);
        // A null parse result ends handling with no effect.
        if (parsed == null) { return; }

        String action = parsed.getAction();
        parsed.getParams();

        // Only the "connect" action does anything, and any other action is ignored. The action
        // must not be null, because equals is called on it.
        if (action.equals(JS_BRIDGE_CONNECT_ACTION)){
            connectJSBridge(webView);
        }
    }

    /**
     * Brings the javascript bridge online for the passed web view.
     *
     * @param view The web view to bridge.
     */
    public static void connectJSBridge(WebView view){
        // log.
        Logger.log("Bridge", "Bridge Ready");

        // Send the ch.bridgeReady message
        view.loadUrl("javascript:" + "$(document).trigger('ch.bridgeReady');");
    }

    @JavascriptInterface
    public void showMiniPlayer(){
        // When the page gives no flag, this passes true.
        showMiniPlayer(true);
    }

    @JavascriptInterface
    public void showMiniPlayer(boolean animated){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAppDelegate.getStackController().getMenuBar().showMiniPlayer();
            }
        });
    }

    @JavascriptInterface
    public void hideMiniPlayer(){
        hideMiniPlayer(true);
    }

    @JavascriptInterface
    public void hideMiniPlayer(boolean animated){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAppDelegate.getStackController().getMenuBar().hideMiniPlayer();
            }
        });
    }

    @JavascriptInterface
    public boolean isMiniPlayerShowing(){
        return VPAppDelegate.getStackController().getMenuBar().isMiniPlayerVisible();
    }

    // Audio Player

    @JavascriptInterface
    public boolean isAudioPlaying(){
        VPAudioSession session = VPAppDelegate.getAudioSession();
        // Having no audio session counts as not playing.
        return session!=null && session.isPlaying();
    }

    @JavascriptInterface
    public void playAudio(){
        // The session is looked up when the runnable runs. With none present, nothing happens, and
        // pauseAudio and toggleAudio behave the same way.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAudioSession session = VPAppDelegate.getAudioSession();
                if (session!=null)
                {
                    session.play();
                }
            }
        });
    }

    @JavascriptInterface
    public void pauseAudio(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAudioSession session = VPAppDelegate.getAudioSession();
                if (session!=null)
                {
                    session.pause();
                }
            }
        });
    }

    @JavascriptInterface
    public void toggleAudio(){
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                VPAudioSession session = VPAppDelegate.getAudioSession();
                if (session!=null)
                {
                    session.togglePlayback();
                }
            }
        });
    }

    @JavascriptInterface
    public String getCurrentAudioSession(){
        VPAudioSession session = VPAppDelegate.getAudioSession();
        // Returns the session as JSON text, or JS null when there is no session.
        return session!=null ? session.toJson().toString() : null;
    }

    @JavascriptInterface
    public void playLiveStream(final String params){
        Logger.log("JS Bridge", "Play Live Stream");
        // Builds a Stream from the parsed JSON and a LiveAudioSession with the app's context id,
        // then installs it as the app's audio session. Malformed JSON is only logged, and the
        // current session stays in place.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {

                JSONObject streamJson = null;
                try {
                    // Parse the json into the object
                    Logger.log("Live Stream Json", params);
                    streamJson = new JSONObject(params);

                    if (streamJson!=null)
                    {
                        VPAudioSession session = new LiveAudioSession(new Stream(streamJson), VPAppDelegate.getContextId());
                        VPAppDelegate.setAudioSession(session);
                    }

                } catch (JSONException e) {
                    Logger.logException(e);
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @JavascriptInterface
    public String getAudioPlayerVersion(){
        // Reports the version defined by VPAudioSession, not a value from the current session.
        return VPAudioSession.getVersion();
    }

    /* ----------------- *
     * String Conversion *
     * ----------------- */

    /**
     * Converts a boolean to its javascript literal.
     */
    public static String boolToJsString(boolean value){
        return value ? "true" : "false";
    }

    /**
     * Converts a double to its javascript literal.
     */
    public static String doubleToJsString(double value){
        // Concatenation uses Double.toString, so 1.5 gives "1.5" and 1e7 gives "1.0E7". NaN and
        // infinity give "NaN" and "Infinity", which JavaScript also reads as numbers.
        return "" + value;
    }

    /**
     * Escapes single quotes in the string, null becomes "null".
     */
    public static String escapeJsString(String value){
        // Only single quotes get a backslash, so it's becomes it\'s. stringToJsString escapes
        // backslashes before calling this, so the added backslashes are not doubled.
        return value == null ? "null" : value.replace("'", "\\'");
    }

    /**
     * Converts a JSON value to its javascript literal, other text becomes a string literal.
     */
    private static String jsonToJsValue(String value){
        // Text that is not a string is passed through as a JSON literal. For example "42" gives
        // 42, "true" gives true, "null" gives null and {"a":1} is passed unchanged.
        if (value == null){ return "null"; }
        try {
            Object parsed = new JSONTokener(value).nextValue();
            if (!(parsed instanceof String)){
                return parsed.toString();
            }
            String trimmed = value.trim();
            // Input that is itself quoted, such as "hi" or 'hi', is output as the double-quoted
            // literal "hi". JSONObject.quote escapes its content.
            if (trimmed.startsWith("\"") || trimmed.startsWith("'")){
                return JSONObject.quote((String) parsed);
            }
        } catch (JSONException e) {
            // Not a JSON value, passed on as a string below.
        }
        // Bare words such as hello, which the tokener reads as strings, and text that is not valid
        // JSON both become single-quoted string literals.
        return stringToJsString(value);
    }

    /**
     * Wraps the string in single quotes as a javascript string literal, null becomes "null".
     */
    public static String stringToJsString(String value){
        if (value == null){ return "null"; }
        // Escape backslashes and line breaks so the value can't end the literal early.
        String escaped = value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
        return "'" + escapeJsString(escaped) + "'";
    }

    /* --------- *
     * Constants *
     * --------- */

    public static final String JS_BRIDGE_URL_SCHEME = "bridge";
    public static final String JS_BRIDGE_CONNECT_ACTION = "connect";
    /**
     * This key and FIELD_BAR_ITEM_ICON_URL name the fields that getBarButtonItems writes for
     * toolbar items that are not web items.
     */
    public static final String FIELD_BAR_ITEM_IDENTIFIER = "identifier";
    public static final String FIELD_BAR_ITEM_ICON_URL = "icon_url";

    /**
     * Delegate for the toolbar items, the keyboard and pull to refresh of the bridged view.
     */
    public interface BridgeDelegate {
        /**
         * The bridge calls hideKeyboard, getBarButtonItems, isPullToRefreshEnabled and
         * isRefreshing directly on the script thread. It calls the other methods from runnables
         * passed to TaskExecutor.post.
         */
        void hideKeyboard();

        void addBarButtonItem(ToolbarItem item);

        /**
         * Must not return null, because getBarButtonItems iterates the list directly.
         */
        ArrayList<ToolbarItem> getBarButtonItems();

        void removeAllBarButtonItems();

        void enablePullToRefresh();

        void removePullToRefresh();

        boolean isPullToRefreshEnabled();

        boolean isRefreshing();

        void endRefreshing();
    }

}
