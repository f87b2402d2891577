/*
 * Shows one image full screen, with an optional comments web page, a share button and
 * previous/next buttons that step through the carousel held in VPAppDelegate.imageSet. newInstance
 * packs the URLs into the arguments, onCreateView binds the views and wires the buttons, then
 * loadContent loads the image, the comments page and the share URL together. The toolbar, nav bar
 * and comments view form the "chrome": a single tap on the image toggles it, and it hides on its
 * own five seconds after onStart. The toolbar's visibility alone decides whether the chrome counts
 * as shown.
 */
package com.velvatro.android.stack_controller;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.normelia.maine.tfrepo.tf_views.TFImageView;
import com.normelia.maine.tfrepo.util.Logger;
import com.squareup.picasso.Callback;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.VPWebViewClient;
import com.velvatro.android.gallery.CarouselModel;
import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.views.VPIconButton;
import com.velvatro.android.views.VPShareIconButton;

import works.lifted.strain.R;

public class ImageViewerFragment extends StackFragment {

    private TFImageView imageView = null;
    private ProgressBar spinner = null;
    private WebView commentsWebView = null;
    private LinearLayout toolBar = null;
    private RelativeLayout navBar = null;

    private VPIconButton previousButton = null;
    private VPIconButton nextButton = null;
    private VPShareIconButton shareButton = null;

    /**
     * The same carousel object the app delegate holds; showImageAt writes its index, so the
     * position chosen here is shared with other code that holds it.
     */
    private CarouselModel imageSet = null;
    /**
     * Last URL given to setShareUrl; shareImage sends whatever is here, and the share button is
     * shown only while it is non-null and non-empty.
     */
    private String shareUrl = null;

    public ImageViewerFragment(){}

    /**
     * The venue_context key is written only for a non-null appId; onCreateView reads it with a
     * null default, so a missing key and a null appId give the same community key.
     */
    public static ImageViewerFragment newInstance(String appId, String url, String commentsUrl, String shareUrl) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle(3);
        args.putString("image_url", url);
        args.putString("social_url", commentsUrl);
        args.putString("share_url", shareUrl);
        if (appId != null) {
            args.putString("venue_context", appId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags are turned off so that the stack controller hides the tab bar and the mini
        // player while this fragment is on top.
        setShowNavBar(false);
        setShowTabBar(false);
    }


    @SuppressLint({"SetJavaScriptEnabled","NewApi", "InlinedApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        String appId = getArguments().getString("venue_context", null);
        setCommunityKey(appId);

        View rootView = inflater.inflate(R.layout.image_viewer_layout, container, false);
        imageView = (TFImageView) rootView.findViewById(R.id.smartImageView);
        spinner = (ProgressBar) rootView.findViewById(R.id.activitySpinner);
        commentsWebView = (WebView) rootView.findViewById(R.id.commentsWebView);
        toolBar = (LinearLayout) rootView.findViewById(R.id.toolBar);
        navBar = (RelativeLayout) rootView.findViewById(R.id.navBarToolbar);
        previousButton = (VPIconButton) rootView.findViewById(R.id.previousImageButton);
        nextButton = (VPIconButton) rootView.findViewById(R.id.nextImageButton);
        shareButton = (VPShareIconButton) rootView.findViewById(R.id.shareImageButton);


        imageView.setSingleTapHandler(new TFImageView.TapHandler() {
            @Override
            public boolean onSingleTap() {
                toggleChrome();
                return true;
            }
        });

        commentsWebView.setBackgroundColor(0);  //set transparent webview background
        commentsWebView.setWebViewClient(new VPWebViewClient());
        commentsWebView.getSettings().setJavaScriptEnabled(true);
        commentsWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Takes the web view's default user agent and appends the network suffix, so the comments
        // page sees the stock agent plus the app's marker.
        String baseUserAgent = commentsWebView.getSettings().getUserAgentString();

        baseUserAgent += TFNetwork.getUserAgentSuffix();

        commentsWebView.getSettings().setUserAgentString(baseUserAgent);

        // Runs while imageSet is still null, so both arrows start hidden; setImageSet and
        // loadContent's second call then set the final state.
        updateNavButtons();

        // Reads the carousel before the listeners and loadContent, so by the time the first
        // updateNavButtons inside loadContent runs, it sees the carousel's current index.
        setImageSet(VPAppDelegate.imageSet);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviousImage();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextImage();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });


        // The first load always uses the URLs from the arguments, not the carousel entry at its
        // index.
        loadContent(getArguments().getString("image_url"), getArguments().getString("social_url"), getArguments().getString("share_url"));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Five seconds after the fragment starts, the chrome hides on its own unless a tap has
        // already hidden it.
        scheduleHideChrome(5000);
    }

    /**
     * With a null set nothing changes here. Otherwise the bars are shown, and both arrows are
     * hidden when the set holds one item or none, or shown when it holds more.
     */
    private void setImageSet(CarouselModel imageSet) {
        this.imageSet = imageSet;
        if (this.imageSet != null) {
            toolBar.setVisibility(View.VISIBLE);
            navBar.setVisibility(View.VISIBLE);

            if (this.imageSet.getCount() <= 1) {
                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);

            } else {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Arrows follow the index. Example: with 3 images, index 0 hides previous and shows next,
     * index 1 shows both, and index 2 (count - 1) hides next.
     */
    private void updateNavButtons() {
        if (imageSet == null) {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            if (imageSet.index == 0) {

                previousButton.setVisibility(View.INVISIBLE);
            } else {

                previousButton.setVisibility(View.VISIBLE);
            }

            if (imageSet.index == imageSet.getCount() - 1) {

                nextButton.setVisibility(View.INVISIBLE);
            } else {

                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showShareButton() {
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideShareButton() {
        if (shareButton != null) {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A zero delay hides the chrome at once. Any other delay posts a task on the toolbar that
     * checks again when it runs, so chrome that a tap already hid, or hid and showed again, is not
     * hidden a second time by an old task.
     */
    private void scheduleHideChrome(int delay) {
        if (isChromeVisible()) {
            if (delay == 0) {
                if (toolBar != null) {
                    toolBar.setVisibility(View.INVISIBLE);
                }
                if (navBar != null) {
                    navBar.setVisibility(View.INVISIBLE);
                }
                if (commentsWebView != null) {
                    commentsWebView.setVisibility(View.INVISIBLE);
                }
            } else {
                // The delayed path needs all three views, because the posted task uses them
                // without null checks.
                if (toolBar != null && navBar != null && commentsWebView != null) {
                    toolBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isChromeVisible()) {
                                toolBar.setVisibility(View.INVISIBLE);
                                navBar.setVisibility(View.INVISIBLE);
                                commentsWebView.setVisibility(View.INVISIBLE);
                            }
                        }

                    }, delay);


                }
            }
        }
    }


    /**
     * Does nothing when the toolbar is already visible, so a nav bar or comments view that is
     * still hidden is not restored then.
     */
    private void showChrome() {
        if (!isChromeVisible()) {
            if (toolBar != null) {
                toolBar.setVisibility(View.VISIBLE);
            }
            if (navBar != null) {
                navBar.setVisibility(View.VISIBLE);
            }
            if (commentsWebView != null) {
                commentsWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from the image's single-tap handler: it hides at once with delay 0 if the chrome is
     * shown, or shows it otherwise.
     */
    private void toggleChrome() {
        if (isChromeVisible()) {
            scheduleHideChrome(0);
        } else {
            showChrome();
        }
    }

    private boolean isChromeVisible() {
        return toolBar.getVisibility() == View.VISIBLE;
    }

    private void showNextImage() {
        showImageAt(imageSet.nextIndex());
    }

    private void showPreviousImage() {
        showImageAt(imageSet.previousIndex());
    }

    private void shareImage() {
        VPAppDelegate.shareText(shareUrl);
    }

    private void loadContent(String imageUrl, String commentsUrl, String shareUrl) {
        loadImage(imageUrl);
        loadWebContent(commentsUrl);
        setShareUrl(shareUrl);
        updateNavButtons();
    }

    /**
     * Stores the new position in the shared carousel before loading, so the updateNavButtons call
     * at the end of loadContent sees the new index.
     */
    private void showImageAt(int position) {
        imageSet.index = position;
        loadContent(imageSet.getTitle(imageSet.index), imageSet.getSubtitle(imageSet.index), imageSet.getImageUrl(imageSet.index));
    }

    /**
     * On success the spinner is hidden and the image is centred. On failure a toast is shown and
     * the viewer pops itself off the stack, and any exception from that pop is logged to
     * Crashlytics instead of being thrown.
     */
    private void loadImage(String url) {

        VPAppDelegate.getImageLoader()
                .loadWithCallback(url, imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        spinner.setVisibility(View.INVISIBLE);
                        imageView.centerImage();
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(VPAppDelegate.getContext(), "Failed to load image", Toast.LENGTH_SHORT).show();
                        try {
                            VPAppDelegate.getStackController().popBackStack();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                    }
                });
    }

    private void loadWebContent(String commentsUrl) {
        // Blanks the view first, so the previous image's comments never stay on screen while the
        // next page loads or when there is none.
        commentsWebView.loadUrl("about:blank");
        if (commentsUrl != null && !commentsUrl.equals("")) {
            Logger.log("Photo Viewer", "UrL: " + commentsUrl);
            commentsWebView.loadUrl(commentsUrl);
            // The view is made visible again only while the chrome is shown, so loading a new page
            // does not undo a tap that hid it.
            if (isChromeVisible()) {
                commentsWebView.setVisibility(View.VISIBLE);
            }
        } else {
            // GONE, not INVISIBLE, so an image with no comments page also gives up the space the
            // view took in the layout.
            commentsWebView.setVisibility(View.GONE);
        }
    }

    private void setShareUrl(String url) {
        shareUrl = url;
        if (this.shareUrl != null && !this.shareUrl.equals("")) {
            showShareButton();
        } else {
            hideShareButton();
        }
    }
}
