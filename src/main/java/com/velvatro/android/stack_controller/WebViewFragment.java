/*
 * Hosts a WebView inside a pull-to-refresh overscroll layout, under a venue-styled toolbar, and
 * exposes it to page script through a JsBridge named "ch". The page drives native UI back through
 * the BridgeDelegate methods: toolbar buttons, keyboard hiding, and adding, removing and ending
 * pull-to-refresh. The fragment in turn sends appear, disappear, pull and button-tap messages into
 * the page. newInstance stores the title, URL, menu flag and context key. onCreateView reads them,
 * builds the views and loads the URL. onResume attaches the bridge delegate and asks once for
 * location and accounts permissions; onStop detaches it. Colours and the toolbar title follow the
 * community config, fall back to the default style, and are refreshed by bus events.
 */
package com.velvatro.android.stack_controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.normelia.maine.tfrepo.tf_views.tf_overscroll.RefreshListener;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.TFOverScrollLayout;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.spark.SparkView;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.TFToolbar;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.TFToolbar.TFToolbarBannerStatus;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.ToolbarItem;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.WebIconItem;
import com.normelia.maine.tfrepo.util.Logger;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.BooleanEvent;
import com.velvatro.android.EmptyEvent;
import com.velvatro.android.HiddenEvent;
import com.velvatro.android.MainContextEvent;
import com.velvatro.android.MenuBarHeightEvent;
import com.velvatro.android.ShownEvent;
import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.style.DefaultVenueStyle;
import com.velvatro.android.style.VenueConfig;
import com.velvatro.android.views.VPToolbar;

import java.util.ArrayList;

import works.lifted.strain.R;

/**
 * A stackable fragment that has a webview
 */
public class WebViewFragment extends StackFragment implements RefreshListener, JsBridge.BridgeDelegate {

    private static final String TAG = WebViewFragment.class.getSimpleName();

    private TFOverScrollLayout overScrollLayout = null;
    private WebView webView = null;
    private RelativeLayout rootView = null;
    private RelativeLayout noInternetView = null;
    private SparkView headerView = null;
    private VPToolbar toolbar = null;
    private String title = "";
    private String url = "";
    private boolean showsMenu = false;
    private JsBridge bridge;
    /**
     * Makes the permission prompt in onResume happen at most once per fragment instance, even if
     * permissions stay denied.
     */
    private boolean permissionsAsked = false;

    /**
     * Order matters: index 0 and index 1 are read separately in the checks below.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.GET_ACCOUNTS};


    public WebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reloads the stored url from scratch, not the page currently shown if script has navigated
     * elsewhere.
     */
    public void reloadPage() {
        webView.loadUrl(url);
    }

    /**
     * Always stores the url, even before the WebView exists. onCreateView prefers a stored
     * non-empty url over the "new_url" argument, so a URL set early is the one loaded.
     */
    public void loadUrl(String url) {
        Logger.log("loadURL", url);

        this.url = url;
        if (webView != null) {
            Logger.log("loadURL", "no wv");
            webView.loadUrl(this.url);
        }
    }

    /**
     * Does not navigate the WebView. It runs script that triggers a 'ch.changePath' event on the
     * page's document, with the path escaped by JsBridge.stringToJsString, so the loaded page
     * handles the route change itself.
     */
    public void loadRelativePath(String url) {
        if (webView != null) {
            String js = "javascript: $( document ).trigger( 'ch.changePath', " + JsBridge.stringToJsString(url) + ");";
            Logger.log("loadRelativePath", js);
            webView.loadUrl(js);
        }
    }


    /**
     * Needs onCreateView to have run, since noInternetView is only assigned there.
     */
    public void showNoInternet() {
        this.noInternetView.setVisibility(View.VISIBLE);
    }

    public void hideNoInternet() {
        this.noInternetView.setVisibility(View.GONE);
    }


    /**
     * Picks each colour from the community, treating 0 as unset and replacing it with the default
     * style's value. The background goes to the overscroll layout, the WebView and the root, and
     * the refresh colour to the spark header. The toolbar is then restyled and the title
     * recomputed.
     */
    public void updateColors() {
        VenueConfig community = getCommunity();
        if (community != null) {
            if (webView != null) {
                int rgb = community.getMainBackgroundRgb();
                if (rgb == 0) rgb = VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb();
                overScrollLayout.setBackgroundColor(rgb);
                webView.setBackgroundColor(rgb);
            }

            if (rootView != null) {
                int rgb = community.getMainBackgroundRgb();
                if (rgb == 0) rgb = VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb();
                rootView.setBackgroundColor(rgb);
            }

            if (headerView != null) {
                int rgb = community.getRefreshColorRgb();
                if (rgb == 0) rgb = VPAppDelegate.defaultVenueStyle.getRefreshColorRgb();
                headerView.setSparkColor(rgb);
            }

        } else {
            applyDefaultColors();
        }

        toolbar.setStyle(community);
        toolbar.showTitle();
        updateTitle();
    }

    private void applyDefaultColors() {
        if (webView != null) {
            webView.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
            overScrollLayout.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
        }

        if (rootView != null) {
            rootView.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
        }

        if (headerView != null) {
            headerView.setSparkColor(VPAppDelegate.defaultVenueStyle.getRefreshColorRgb());
        }
    }

    public void updateTitle() {
        updateToolbarTitle();
    }

    public void setTitle(String title) {
        this.title = title;
        updateToolbarTitle();
    }

    /**
     * An explicit non-empty title is always shown as text. Without one, the venue name is the
     * fallback text and the banner fetch status chooses the display. When the status is Unknown,
     * the text is shown and a banner load is started: the default style's banner and logo with no
     * community, otherwise the community banner URL. When it is Failed, the bundled venue logo is
     * used if there is no community and a logo exists, otherwise the text. For any other status
     * the text title is cleared so only the banner shows.
     */
    private void updateToolbarTitle() {
        if (toolbar != null) {
            TFToolbarBannerStatus imageStatus = toolbar.getBannerImageFetchStatus();

            boolean hasTitle = (title != null && !title.equals(""));

            String displayString = title;
            if (!hasTitle) {
                if (getCommunity() != null) {
                    displayString = getCommunity().getName();
                } else {
                    displayString = VPAppDelegate.defaultVenueStyle.getName();
                }
            }

            if (!hasTitle) {
                VenueConfig community = getCommunity();

                if (imageStatus == TFToolbarBannerStatus.Unknown) {
                    toolbar.setTitle(displayString);

                    if (community == null) {
                        toolbar.loadBannerImage(VPAppDelegate.defaultVenueStyle.getBannerUrl(),DefaultVenueStyle.getVenueLogo());
                    } else {
                        toolbar.setBannerImageURL(getCommunity().getBannerUrl());
                    }
                } else if (imageStatus == TFToolbarBannerStatus.Failed) {
                    Drawable d = DefaultVenueStyle.getVenueLogo();
                    if (community == null && d != null) {
                        toolbar.setBannerImage(d);
                    } else {
                        toolbar.setTitle(displayString);
                    }
                } else {
                    toolbar.setTitle(null);
                }
            } else {
                toolbar.setTitle(displayString);
            }

        }
    }

    /**
     * Called when the toolbar is tapped.
     */
    private void scrollWebViewToTop() {
        webView.scrollTo(0, 0);
    }

    public boolean shouldShowMenu() {
        return showsMenu;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Only re-shows the toolbar title; colours are not touched.
     */
    public void onEventMainThread(HiddenEvent event) {
        if (event.isEnabled()) {
            toolbar.showTitle();
        }
    }

    public void onEventMainThread(EmptyEvent event) {
    }

    public void onEventMainThread(BooleanEvent event) {
        if (event.isEnabled()) {
            updateColors();
        }
    }


    /**
     * Re-applies colours whenever the fragment is shown, so config changes made while it was
     * hidden take effect.
     */
    public void onEventMainThread(ShownEvent event) {
        if (event.isEnabled()) {
            updateColors();
        }
    }

    public void onEventMainThread(MenuBarHeightEvent event) {
        if (overScrollLayout != null) {
            overScrollLayout.setFooterHeight(event.getMenuBarHeight());
        }
    }

    /**
     * Same key matching as elsewhere: with no own key, only "main_context" or the literal "null"
     * match; otherwise the event's id must equal this fragment's key.
     */
    public void onEventMainThread(MainContextEvent event) {
        String contextId = getCommunityKey();
        if (contextId == null) {
            if ("main_context".equals(event.getContextId()) || "null".equals(event.getContextId())) {
                updateColors();
            }
        } else if (contextId.equals(event.getContextId())) {
            updateColors();
        }
    }

    /**
     * Installs the spark header only if none is attached, so repeated calls from the page do
     * nothing extra. The SparkView is created lazily and reused after hideHeader, and its colour
     * is re-picked each time it is attached.
     */
    private void showHeader() {
        if (overScrollLayout.getHeaderView() == null) {
            if (headerView == null) {
                headerView = new SparkView(getActivity());
                headerView.setPath("LOADING...");
            }

            int rgb = 0;
            if (getCommunity() != null) {
                rgb = getCommunity().getRefreshColorRgb();
            }
            if (rgb == 0) rgb = VPAppDelegate.defaultVenueStyle.getRefreshColorRgb();
            headerView.setSparkColor(rgb);

            overScrollLayout.setHeaderView(headerView);
        }
    }

    /**
     * Removing the header is what disables pull-to-refresh; isPullToRefreshEnabled checks for
     * exactly this.
     */
    private void hideHeader() {
        if (overScrollLayout.getHeaderView() != null) {
            overScrollLayout.setHeaderView(null);
        }
    }


    @Override
    public void onRefresh(TFOverScrollLayout view) {
        JsBridge.sendDidTriggerPTRMessage(webView);
    }

    /**
     * Null title and url become "" so the arguments always hold strings. The context key is
     * optional and left unset when null.
     */
    public static WebViewFragment newInstance(String contextId, String url, String title, boolean showsMenu) {
        WebViewFragment fragment = new WebViewFragment();

        if (title == null) title = "";
        if (url == null) url = "";

        Bundle args = new Bundle(4);
        args.putString("new_title", title);
        args.putString("new_url", url);
        args.putBoolean("shows_menu", showsMenu);
        if (contextId != null) {
            args.putString("venue_context", contextId);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @SuppressLint({"NewApi", "InlinedApi", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Bundle myArgs = getArguments();

        Log.d(TAG, "onCreate of VPStackWebFragment");

        title = myArgs.getString("new_title");
        showsMenu = myArgs.getBoolean("shows_menu", false);
        // A URL already set through loadUrl before the view was created wins over the argument.
        if (url == null || url.equals("")) {
            url = myArgs.getString("new_url");
        }
        setCommunityKey(myArgs.getString("venue_context", null));

        View rootView = inflater.inflate(R.layout.stackable_web_view_layout, container, false);

        this.rootView = (RelativeLayout) rootView.findViewById(R.id.rootView);

        noInternetView = (RelativeLayout) rootView.findViewById(R.id.noInternetMessage);
        noInternetView.setOnTouchListener(new View.OnTouchListener() {
            //When user touches the noInternet view, don't pass the touch down the hierarchy
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        toolbar = (VPToolbar) rootView.findViewById(R.id.toolbarLayout);
        toolbar.setStyle(getCommunity());
        // A Failed banner fetch re-runs the title logic so the logo or text fallback replaces the
        // missing banner.
        toolbar.setDelegate(new TFToolbar.Delegate() {
            @Override
            public void onBannerStatusChanged(TFToolbar toolbar, TFToolbarBannerStatus status) {
                if (status == TFToolbarBannerStatus.Failed) {
                    updateToolbarTitle();
                }
            }

            @Override
            public void onToolbarClicked(TFToolbar toolbar) {
                scrollWebViewToTop();
            }
        });


        overScrollLayout = (TFOverScrollLayout) rootView.findViewById(R.id.overScrollWvLayout);
        overScrollLayout.setDelegate(this);


        // The footer leaves room for the menu bar, 0 without a stack controller;
        // MenuBarHeightEvent keeps it updated.
        int menuBarHeight = VPAppDelegate.getStackController() != null ? VPAppDelegate.getStackController().getMenuBar().getCurrentHeight() : 0;
        overScrollLayout.setFooterHeight(menuBarHeight);


        webView = new WebView(getActivity());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new StackWebViewClient(this));
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge must be created with JavaScript enabled before it is exposed to the page.
        bridge = new JsBridge(webView, this);

        // Page script reaches the bridge's exposed methods as the global object "ch".
        webView.addJavascriptInterface(bridge, "ch");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //Assigns our useragent override to the webview
        String userAgent = webView.getSettings().getUserAgentString() + TFNetwork.getUserAgentSuffix();

        webView.getSettings().setUserAgentString(userAgent);

        overScrollLayout.setContentView(webView);

        Logger.log("OnCreateView", url);

        // The default background is set before this load; updateColors then switches to the
        // community colours.
        webView.loadUrl(url);
        updateColors();


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The delegate is re-attached on every resume because onStop clears it, so bridge calls
        // made while stopped do not reach this fragment.
        if (bridge != null) {
            bridge.setBridgeDelegate(this);
        }

        // Only on API 23 (M) and later are permissions requested at runtime. A prompt is made only
        // if either permission is missing and no request has been made yet by this instance.
        if (!permissionsAsked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(getActivity(), permissions[0]) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), permissions[1]) != PackageManager.PERMISSION_GRANTED)) {
            permissionsAsked = true;
            requestPermissions();
        }
    }

    /**
     * If the system says a rationale should be shown for either permission, a dialog explains the
     * need first and requests only when "Grant" is tapped. Otherwise the request is made directly.
     * Request code 100 ties the result to onRequestPermissionsResult.
     */
    private void requestPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0]) ||
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[1])) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Need Multiple Permissions");
            alert.setMessage("This app needs Location and Accounts permissions.");
            alert.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    ActivityCompat.requestPermissions(getActivity(),
                            permissions, 100);
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            alert.show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), permissions, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] requestedPermissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        Log.d(TAG, "onRequestPermissionResult");

        // Results with other request codes are ignored here.
        if (requestCode == 100) {
            // An empty result counts as not granted
            boolean allGranted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                Log.d("VPStackWebFragment", "All Permissions granted");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[1])) {

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Need Multiple Permissions");
                alert.setMessage("This app needs Location and Accounts permissions.");
                alert.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        ActivityCompat.requestPermissions(getActivity(),
                                permissions, 100);
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                alert.show();
            } else {
                // Reached when not all were granted and no rationale is due, which is the case
                // after the user has chosen not to be asked again.
                Toast.makeText(getActivity(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        Logger.log("onStart", url);
        // Tells the page it has become visible each time the fragment starts.
        JsBridge.sendViewDidAppearMessage(getWebView());
    }

    @Override
    public void onStop() {
        // The delegate is cleared before the disappear message is sent, so the page cannot drive
        // native UI while the fragment is stopped.
        if (bridge != null) {
            bridge.setBridgeDelegate(null);
        }

        JsBridge.sendViewDidDisappearMessage(getWebView());

        super.onStop();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 686 reloads the page; other results are passed to the superclass only.
        if(requestCode == 686) {
            reloadPage();
        }
    }

    @Override
    public void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

    @Override
    public void addBarButtonItem(final ToolbarItem item) {
        if (item instanceof WebIconItem) {
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JsBridge.sendDidTapNavBarItem(webView, (WebIconItem)item);
                }
            });
        }
        toolbar.addRightItem(item);
    }

    @Override
    public ArrayList<ToolbarItem> getBarButtonItems() {
        return toolbar.getRightItems();
    }

    @Override
    public void removeAllBarButtonItems() {
        toolbar.clearRightItems();
    }

    @Override
    public void enablePullToRefresh() {
        showHeader();
    }

    @Override
    public void removePullToRefresh() {
        hideHeader();
    }

    @Override
    public boolean isPullToRefreshEnabled() {
        return overScrollLayout.getHeaderView() != null;
    }

    @Override
    public boolean isRefreshing() {
        return overScrollLayout.isRefreshing();
    }

    @Override
    public void endRefreshing() {
        // Stopping the spinner is followed by the delayed completion animation, the same order
        // used in the gallery.
        Logger.log("Bridge Delegate", "End Refreshing");
        overScrollLayout.stopRefreshing();
        overScrollLayout.refreshCompleteDelayed();
    }
}
