/*
 * Shows a three-column grid of photos loaded from a gallery URL, with pull-to-refresh and an
 * optional "Add" toolbar button. The fragment is built by newInstance, which stores the URL and
 * context key in its arguments. onCreateView reads them back, builds the grid inside an overscroll
 * layout and starts the first load. Each load, whether from the first view, a pull or a returned
 * activity result, goes through loadPhotos. loadPhotos fills the adapter, title and add target on
 * the UI thread. Colours follow the venue config for the context key and fall back to the default
 * style; the event handlers re-apply them.
 */
package com.velvatro.android.stack_controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.normelia.maine.tfrepo.tf_views.TFEdgeGridView;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.RefreshListener;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.TFOverScrollLayout;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.spark.SparkView;
import com.normelia.maine.tfrepo.tf_views.tf_toolbar.TextItem;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.BooleanEvent;
import com.velvatro.android.MainContextEvent;
import com.velvatro.android.MenuBarHeightEvent;
import com.velvatro.android.gallery.CarouselModel;
import com.velvatro.android.gallery.GalleryAdapter;
import com.velvatro.android.gallery.GalleryItem;
import com.velvatro.android.network.TFNetwork;
import com.velvatro.android.style.VenueConfig;
import com.velvatro.android.views.VPToolbar;

import java.util.List;

import works.lifted.strain.R;

public class GalleryFragment extends StackFragment implements RefreshListener {
    private VPToolbar toolbar        = null;
    private TFEdgeGridView gridView  = null;
    private TFOverScrollLayout overScrollLayout = null;
    private SparkView headerView = null;
    private GalleryAdapter adapter = null;
    /**
     * Link the "Add" toolbar button passes to VPAppDelegate.handleUrl; an empty or null value
     * means no button is shown.
     */
    private String addTarget = "";
    /**
     * Gallery source passed to TFNetwork.loadGallery; onCreateView turns a missing argument into
     * "" so it is never null there.
     */
    private String photoUrl = "";

    /**
     * Packs the photo URL and the optional context key into the arguments. A null contextId leaves
     * "venue_context" unset, so onCreateView then passes a null community key.
     */
    public static final GalleryFragment newInstance(String contextId, String photoUrl) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle(2);
        args.putString("photoURL", photoUrl);

        if (contextId != null) {
            args.putString("venue_context", contextId);
        }
        fragment.setArguments(args);

        return fragment;
    }


    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is created here, before onCreateView runs, so it already exists when the
        // grid is given it and when loadPhotos fills it.
        adapter = new GalleryAdapter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Bundle myArgs = getArguments();
        // The community key must be set before the toolbar is styled and refreshColors runs, since
        // both read getCommunity().
        setCommunityKey(myArgs.getString("venue_context", null));

        View rootView = inflater.inflate(R.layout.gallery_layout, container, false);

        toolbar = (VPToolbar)rootView.findViewById(R.id.galleryToolbar);
        toolbar.setStyle(getCommunity());
        // A blank placeholder title; loadPhotos replaces it with the title returned by the
        // network.
        toolbar.setTitle(" ");


        overScrollLayout = (TFOverScrollLayout)rootView.findViewById(R.id.overScrollGallery);
        overScrollLayout.setDelegate(this);


        // The footer reserves room for the menu bar. It is 0 when there is no stack controller,
        // and MenuBarHeightEvent updates it later.
        int menuBarHeight = VPAppDelegate.getStackController() != null ? VPAppDelegate.getStackController().getMenuBar().getCurrentHeight() : 0;
        overScrollLayout.setFooterHeight(menuBarHeight);

        gridView = new TFEdgeGridView(getActivity());
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setGravity(Gravity.CENTER);
        // A fully transparent selector, so tapped cells show no highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setNumColumns(3);

        gridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.vp_gallery_spacing));
        gridView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.vp_gallery_spacing));
        final int padding = getResources().getDimensionPixelSize(R.dimen.vp_gallery_padding);
        gridView.setPadding(padding, padding, padding, padding);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

                // The carousel model reads every value from the grid's adapter each time it is
                // asked, so it follows the adapter's current items rather than a copy. It is
                // stored globally for the image viewer, together with the tapped position as its
                // start index.
                VPAppDelegate.imageSet = new CarouselModel(){
                    @Override
                    public String getSubtitle(int index) {
                        return ((GalleryItem)parent.getAdapter().getItem(index)).linkUrl;
                    }

                    @Override
                    public String getImageUrl(int index) {
                        return ((GalleryItem)parent.getAdapter().getItem(index)).description;
                    }

                    @Override
                    public String getTitle(int index) {
                        return ((GalleryItem)parent.getAdapter().getItem(index)).title;
                    }

                    @Override
                    public int getCount() {
                        return parent.getAdapter().getCount();
                    }
                };

                VPAppDelegate.imageSet.index = position;
                GalleryItem item = (GalleryItem)parent.getAdapter().getItem(position);
                VPAppDelegate.getStackController().showImageViewer(item.title, item.linkUrl, item.description);
            }
        });


        //overscroll view
        headerView = new SparkView(getActivity());
        headerView.setPath("LOADING...");
        overScrollLayout.setContentView(gridView);
        overScrollLayout.setHeaderView(headerView);


        photoUrl = myArgs.getString("photoURL");
        if (photoUrl == null) {
            photoUrl = "";
        }


        // Runs the first load as soon as the view exists; no scroll is requested.
        reloadGallery();

        refreshColors();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result code leaves the grid untouched. On RESULT_OK the photos are reloaded
        // and the grid scrolls to the last item.
        if (resultCode == Activity.RESULT_OK) {
            loadPhotos(true);
        }
    }

    private void applyDefaultColors() {
        if (gridView != null) {
            gridView.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
            overScrollLayout.setBackgroundColor(VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb());
        }

        if (headerView != null) {
            headerView.setSparkColor(VPAppDelegate.defaultVenueStyle.getRefreshColorRgb());
        }
    }

    /**
     * For each colour, a value of 0 from the community config counts as unset and the default
     * style's colour is used instead. With no community at all, every colour comes from the
     * default style.
     */
    public void refreshColors() {
        VenueConfig community = getCommunity();
        if (community != null) {
            if (gridView != null) {
                int rgb = community.getMainBackgroundRgb();
                if (rgb == 0) rgb = VPAppDelegate.defaultVenueStyle.getMainBackgroundRgb();
                gridView.setBackgroundColor(rgb);
                overScrollLayout.setBackgroundColor(rgb);
            }

            if (headerView != null) {
                int rgb = community.getRefreshColorRgb();
                if (rgb == 0) rgb = VPAppDelegate.defaultVenueStyle.getRefreshColorRgb();
                headerView.setSparkColor(rgb);
            }
        } else {
            applyDefaultColors();
        }

        toolbar.showTitle();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    public void onEventMainThread(BooleanEvent event) {
        if (event.isEnabled()) {
            refreshColors();
        }
    }

    public void onEventMainThread(MenuBarHeightEvent event) {
        if (overScrollLayout != null) {
            overScrollLayout.setFooterHeight(event.getMenuBarHeight());
        }
    }
    
    /**
     * With no community key of its own, the fragment reacts only to the context ids "main_context"
     * and the literal string "null". Otherwise it reacts only to an event with exactly its own
     * key.
     */
    public void onEventMainThread(MainContextEvent event) {
        String contextId = getCommunityKey();
        if (contextId == null) {
            if ("main_context".equals(event.getContextId()) || "null".equals(event.getContextId())) {
                refreshColors();
            }
        } else if (contextId.equals(event.getContextId())) {
            refreshColors();
        }
    }

    @Override
    public void onRefresh(TFOverScrollLayout view) {
        loadPhotos(false);
    }

    /**
     * A null or empty target removes the right-hand toolbar items. Any other value installs a
     * single "Add" text item, replacing the previous right item. The toolbar must already exist,
     * so this is only valid after onCreateView.
     */
    public void setAddTarget(String addTarget) {
        this.addTarget = addTarget;

        if (this.addTarget == null || this.addTarget.equals("")) {
            toolbar.clearRightItems();
        } else {
            TextItem item = new TextItem("Add");
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so a later setAddTarget call changes where an
                    // existing button leads.
                    if (GalleryFragment.this.addTarget != null) {
                        VPAppDelegate.handleUrl(GalleryFragment.this.addTarget);
                    }
                }
            });
            toolbar.setRightItem(item);
        }
    }

    private void reloadGallery()
    {
        loadPhotos(false);
    }

    /**
     * Shows the refresh spinner, then fetches the gallery. When scroll is true, the grid scrolls
     * to the last item after loading; for example, with 12 items it scrolls to position 11.
     */
    public void loadPhotos(final boolean scroll)
    {
        overScrollLayout.setRefreshing();
        final Activity activity = this.getActivity();
        TFNetwork.getInstance().loadGallery(photoUrl, new TFNetwork.GalleryCallback() {
            @Override
            public void onGalleryLoaded(final String title, final List<GalleryItem> urls, final String addTarget) {
                // The callback's thread is not fixed here, so all view and adapter updates are
                // posted to the UI thread of the activity captured when the load started.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(urls);
                        toolbar.setTitle(title);
                        toolbar.showTitle();
                        setAddTarget(addTarget);
                        overScrollLayout.stopRefreshing();
                        // Refreshing is stopped first, then the completion animation of the
                        // overscroll header is scheduled.
                        overScrollLayout.refreshCompleteDelayed();
                        if (scroll) {
                            gridView.smoothScrollToPosition(adapter.getCount() - 1);
                        }
                    }
                });
            }
        });
    }
}
