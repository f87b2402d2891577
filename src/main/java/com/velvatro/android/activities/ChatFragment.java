/*
 * Shows a web-hosted chat page in a WebView, with a native title bar and a text-input toolbar
 * whose actions are relayed into the page. Native buttons and the send action call into the page
 * by loading "javascript:" URLs that trigger jQuery events on the document. The page calls back
 * through the JsBridge object bound as "ch", and through navigations that shouldOverrideUrlLoading
 * intercepts. onCreateView must run before the send, select and gear actions, because it assigns
 * webView and inputField. Unsent input is kept per chat identifier in the default
 * SharedPreferences: onStop writes it and onCreateView restores it.
 */
package com.velvatro.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelia.maine.tfrepo.tf_views.tf_toolbar.ToolbarItem;
import com.normelia.maine.tfrepo.util.Logger;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.stack_controller.JsBridge;
import com.velvatro.android.stack_controller.StackFragment;
import com.velvatro.android.style.VenueConfig;
import com.velvatro.android.views.VPButton;
import com.velvatro.android.views.VPIconButton;
import com.velvatro.android.views.VPMusicIconButton;

import java.util.ArrayList;

import works.lifted.strain.R;

public class ChatFragment extends StackFragment implements JsBridge.BridgeDelegate {
	WebView webView = null; // web view that the chat page is loaded in
	String chatIdentifier = null; // this is the identifier of the chat - also
								  // used to cache any text the user has entered
	String chatTitle = "Chat"; // this is the title we will show in the title
								// bar
	EditText inputField = null;
	/**
	 * Hidden while the input is empty; the text watcher set up in onCreateView toggles it.
	 */
	VPButton sendButton = null;
	VPIconButton leftButton = null;
	LinearLayout toolBar = null;
	VPButton closeButton = null;
	TextView titleTextView = null;
	VPIconButton gearButton = null;
	VPMusicIconButton musicIcon = null;
	RelativeLayout titleToolbar = null;
	/**
	 * Once set, loadCachedText returns this copy without reading the preferences again.
	 */
	private String cachedText = null; // this is used if the user switches
									  // apps or orientation - not the same
									  // as chat identifier

	private void sendChatMessage() {
		// stringToJsString turns the typed text into a JavaScript literal so it can be spliced
		// into the script below as the event's argument.
		String msg = JsBridge.stringToJsString(inputField.getText().toString());
		webView.loadUrl("javascript:$(document).trigger('ch.chatPostMessage', " + msg + ");");
		// Clearing fires the text watcher, which hides the send button until new text is typed.
		inputField.getText().clear();
	}

	private void selectImage() {
		// Only signals the page; what follows is decided by the page's handler for the
		// 'ch.barButtonPressed' event.
		webView.loadUrl("javascript:$(document).trigger('ch.barButtonPressed', 'chatSelectImage');");
	}

	private void closeChat() {
		VPAppDelegate.getStackController().popBackStack();
	}

	private void openGearMenu() {
		webView.loadUrl("javascript:$(document).trigger('ch.barButtonPressed', 'chatGearButtonPress');");
	}

	/**
	 * Uses inputField's window token, so it only works after onCreateView has assigned inputField.
	 */
	@Override
	public void hideKeyboard() {
		// hide the soft keyboard
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
	}

	/**
	 * The chat draws its own toolbars, so these bridge calls do nothing: bar buttons are ignored,
	 * the item list comes back null, and pull-to-refresh always reports off.
	 */
	@Override
	public void addBarButtonItem(ToolbarItem tfToolbarItem) {

	}

	@Override
	public ArrayList<ToolbarItem> getBarButtonItems() {
		return null;
	}

	@Override
	public void removeAllBarButtonItems() {

	}

	@Override
	public void enablePullToRefresh() {

	}

	@Override
	public void removePullToRefresh() {

	}

	@Override
	public boolean isPullToRefreshEnabled() {
		return false;
	}

	@Override
	public boolean isRefreshing() {
		return false;
	}

	@Override
	public void endRefreshing() {

	}

	public void setChatTitle(String title) {
		// A null or empty title falls back to "Chat"; for example, setChatTitle("") shows "Chat"
		// rather than a blank bar.
		if (title != null && !title.equals("")) {
			chatTitle = title;
		} else {
			chatTitle = "Chat";
		}

		// Before the layout is inflated only the field changes; onCreateView later copies
		// chatTitle into the view.
		if (titleTextView != null) {
			titleTextView.setText(chatTitle);
		}
	}

	// the key to use to save cached text
	private String cacheKey() {
		// generate the correct key
		return (chatIdentifier != null && !chatIdentifier.equals("")) ? "vpchat_cache_" + chatIdentifier : "vpchat_cachedtext_key";
	}

	// save cached text
	private void saveCachedText(String text) {
		// A null text leaves both the in-memory copy and the stored value untouched.
		if (text != null) {
			cachedText = text;

			// write out the text to the cache
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VPAppDelegate.getContext());
			SharedPreferences.Editor editor = prefs.edit();
			// cacheKey() keeps chats apart: identifier "abc" writes "vpchat_cache_abc", while
			// every chat with a null or empty identifier shares "vpchat_cachedtext_key".
			editor.putString(cacheKey(), cachedText);
			// commit() writes synchronously, so the draft is stored before onStop continues.
			editor.commit();
		}
	}

	// load the cached text
	private String loadCachedText() {
		// Preferences are read only on the first call; a key that was never written yields "", so
		// the input starts empty.
		if (cachedText == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VPAppDelegate.getContext());
			cachedText = prefs.getString(cacheKey(), "");
		}

		return cachedText;
	}

	private void showSendButton() {
		if (sendButton != null) {
			sendButton.setVisibility(View.VISIBLE);
		}
	}

	private void hideSendButton() {
		if (sendButton != null) {
			sendButton.setVisibility(View.GONE);
		}
	}

	// apply theming from the community config, falling back to the defaults
	public void applyTheme() {
		// Each colour starts at 0. A config value of 0 counts as unset and is replaced by the
		// default venue style, so a configured 0 always yields the default.
		int mainBackgroundRgb = 0;
		int toolbarTintRgb = 0;
		int iconTintRgb = 0;
		int texColorRgb = 0;
		int titleColorRgb = 0;

		// When getCommunity returns null, every view below takes the default venue style instead.
		VenueConfig config = getCommunity();

		if (config != null) {
			if (webView != null) {
				mainBackgroundRgb = config.getMainBackgroundRgb();

				if (mainBackgroundRgb == 0) {
					mainBackgroundRgb = VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb();
				}

				webView.setBackgroundColor(mainBackgroundRgb);
			}

			if (sendButton != null) {
				// The send button's text takes the icon tint, not a title or text colour, so it
				// matches the left icon button.
				texColorRgb = config.getIconTintRgb();

				if (texColorRgb == 0) {
					texColorRgb = VPAppDelegate.defaultVenueStyle.getIconTintRgb();
				}

				sendButton.setTextColor(texColorRgb);
			}

			if (leftButton != null) {
				iconTintRgb = config.getIconTintRgb();

				if (iconTintRgb == 0) {
					iconTintRgb = VPAppDelegate.defaultVenueStyle.getIconTintRgb();
				}

				// MULTIPLY tints the icon's own pixels by the colour rather than painting a solid
				// block over them.
				leftButton.setColorFilter(iconTintRgb, PorterDuff.Mode.MULTIPLY);
			}

			if (toolBar != null) {
				toolbarTintRgb = config.getToolbarTintRgb();

				if (toolbarTintRgb == 0) {
					toolbarTintRgb = VPAppDelegate.defaultVenueStyle.getToolbarTintRgb();
				}

				toolBar.setBackgroundColor(toolbarTintRgb);
			}

			if (titleTextView != null) {
				titleColorRgb = config.getTitleColorRgb();

				if (titleColorRgb == 0) {
					titleColorRgb = VPAppDelegate.defaultVenueStyle.getTitleColorRgb();
				}

				titleTextView.setTextColor(titleColorRgb);
			}

			if (titleToolbar != null) {
				toolbarTintRgb = config.getToolbarTintRgb();

				if (toolbarTintRgb == 0) {
					toolbarTintRgb = VPAppDelegate.defaultVenueStyle.getToolbarTintRgb();
				}

				titleToolbar.setBackgroundColor(toolbarTintRgb);
			}
		} else {
			if (webView != null) {
				webView.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
			}

			if (sendButton != null) {
				sendButton.setTextColor(VPAppDelegate.defaultVenueStyle.getIconTintRgb());
			}

			if (leftButton != null) {
				leftButton.setColorFilter(VPAppDelegate.defaultVenueStyle.getIconTintRgb(), PorterDuff.Mode.MULTIPLY);
			}

			if (toolBar != null) {
				toolBar.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getToolbarTintRgb());
			}

			if (titleTextView != null) {
				titleTextView.setTextColor(VPAppDelegate.defaultVenueStyle.getTitleColorRgb());
			}

			if (titleToolbar != null) {
				titleToolbar.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getToolbarTintRgb());
			}
		}

		// These buttons theme themselves and receive the config even when it is null.
		if (closeButton != null) {
			closeButton.applyTheme(config);
		}

		if (gearButton != null) {
			gearButton.applyTheme(config);
		}

		if (musicIcon != null) {
			musicIcon.applyTheme(config);
		}
	}

	/**
	 * Stores what onCreateView reads back; "venue_context" is left out when null and is then read
	 * back as null.
	 */
	public static ChatFragment newInstance(String venueContext, String url, String identifier, String title) {
		ChatFragment fragment = new ChatFragment();

		// The 3 only sizes the bundle initially; the optional fourth key still fits.
		Bundle args = new Bundle(3);
		args.putString("chat_activity_url", url);
		args.putString("chat_identifier", identifier);
		args.putString("chat_title", title);

		if (venueContext != null) {
			args.putString("venue_context", venueContext);
		}

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The chat supplies its own title bar and input toolbar, so the stack's nav and tab bars
		// are hidden.
		setShowNavBar(false);
		setShowTabBar(false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Set first so that applyTheme, at the end of this method, can resolve the config for this
		// venue.
		setCommunityKey(getArguments().getString("venue_context", null));
		String chatUrl = getArguments().getString("chat_activity_url"); // the
																		// url to
																		// load
																		// in the
																		// webview
		chatIdentifier = getArguments().getString("chat_identifier"); // a
																	  // string
																	  // that
																	  // identifies
																	  // this chat
		setChatTitle(getArguments().getString("chat_title"));

		View focusView = inflater.inflate(R.layout.chat_activity_layout, container, false);
		webView = (WebView) focusView.findViewById(R.id.webView);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.log("Chat", url);

				boolean handled = false;

				if (url.equals("chat://closeChat")) {
					handled = true;
					VPAppDelegate.getStackController().popBackStack();
				}
				else {
					if (JsBridge.isBridgeURL(url)) {
						JsBridge.handleBridgeURL(view, url);
						handled = true;
					}
					else if (VPAppDelegate.isAppUrl(url)) {
						// this is a url the app handles itself
						VPAppDelegate.handleUrl(url);
						handled = true;
					}
				}

				return handled;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Sent after every finished load, so the newly loaded page's script is present to
				// receive it.
				JsBridge.sendJSBridgeReadyMessage(view);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.setScrollbarFadingEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The default background covers the load until applyTheme applies the venue colour at the
		// end of this method.
		webView.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// enable java scripts on the webview
		webView.getSettings().setJavaScriptEnabled(true);

		// bind the js bridge
		webView.addJavascriptInterface(new JsBridge(webView, this), "ch");

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// change user agent string
		String userAgent = webView.getSettings().getUserAgentString();
		// The app's suffix is appended to the WebView's own agent string, keeping the platform
		// part intact.
		userAgent += TFNetwork.getUserAgentSuffix();
		webView.getSettings().setUserAgentString(userAgent);

		// Loading starts before the toolbar views are looked up; the page-calling actions need
		// only webView, which is already set.
		webView.loadUrl(chatUrl);

		// get the outlets from the view hierarchy
		titleToolbar = (RelativeLayout) focusView.findViewById(R.id.chatTitleToolbar);
		closeButton = (VPButton) focusView.findViewById(R.id.chatCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeChat();
			}
		});
		titleTextView = (TextView) focusView.findViewById(R.id.chatTitleTextView);
		titleTextView.setText(chatTitle);

		gearButton = (VPIconButton) focusView.findViewById(R.id.chatGearButton);
		gearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGearMenu();
			}
		});

		musicIcon = (VPMusicIconButton) focusView.findViewById(R.id.chatMusicIcon);

		// The music icon shows only if an audio session exists and is playing at the moment the
		// view is built.
		if (VPAppDelegate.getAudioSession() != null && VPAppDelegate.getAudioSession().isPlaying()) {
			musicIcon.setVisibility(View.VISIBLE);
		}
		else {
			musicIcon.setVisibility(View.GONE);
		}

		toolBar = (LinearLayout) focusView.findViewById(R.id.chatToolBar);

		sendButton = (VPButton) focusView.findViewById(R.id.sendButton);
		// Starts hidden; the watcher below shows it once the input has text.
		sendButton.setVisibility(View.GONE);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendChatMessage();
			}

		});

		leftButton = (VPIconButton) focusView.findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectImage();
			}

		});

		inputField = (EditText) focusView.findViewById(R.id.textFeild);

		inputField.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty input hides the button and any text shows it, so the button never sends an
				// empty message.
				if (s.length() == 0) {
					hideSendButton();
				}
				else {
					showSendButton();
				}
			}

		});

		// Set after the watcher is attached so restored text also fires it; for example, a saved
		// draft "hi" makes the send button visible straight away.
		inputField.setText(loadCachedText());

		// set the fonts on the chat input field and send button
		try {
			// A failure creating either typeface skips both assignments, so both views keep their
			// default fonts and the exception is only logged.
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
			Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
			sendButton.setTypeface(tf2);
			inputField.setTypeface(tf);
		} catch (RuntimeException e) {
			Logger.logException(e);
		}

		// Runs last because it skips any view that is still null, and all outlets are assigned by
		// now.
		applyTheme();

		return focusView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tells the page the chat is visible each time the fragment starts.
		JsBridge.sendViewDidAppearMessage(webView);
	}

	@Override
	public void onStop() {
		if (inputField != null) {
			// Saved on every stop, so the draft is available when onCreateView next restores it;
			// this happens before the page hears the view went away.
			saveCachedText(inputField.getText().toString());
		}

		JsBridge.sendViewDidDisappearMessage(webView);
		super.onStop();
	}
}
