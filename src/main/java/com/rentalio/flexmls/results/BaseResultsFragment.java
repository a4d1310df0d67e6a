package com.rentalio.flexmls.results;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.Cluster;
import com.rentalio.flexmls.api.ClustersResult;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.LocationItem;
import com.rentalio.flexmls.api.LocationItemExt;
import com.rentalio.flexmls.api.NewsFeed;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SearchTemplate;
import com.rentalio.flexmls.api.Sort;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.api.Subscription;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.api.provider.ListingDbHelper;
import com.rentalio.flexmls.collections.BaseSelectedCollection;
import com.rentalio.flexmls.collections.CartUtil;
import com.rentalio.flexmls.common.CursorListingIdSupplier;
import com.rentalio.flexmls.common.OverlayDialogHelper;
import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.filter.DefaultResultsOriginSupplier;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.listingactions.ContactCartHelperFactory;
import com.rentalio.flexmls.listingactions.ListingActionUtil;
import com.rentalio.flexmls.map.ChattyMapView;
import com.rentalio.flexmls.map.GeoUtil;
import com.rentalio.flexmls.map.MapUtil;
import com.rentalio.flexmls.map.Polygon;
import com.rentalio.flexmls.map.Shape;
import com.rentalio.flexmls.map.SplitViewHelper;
import com.rentalio.flexmls.navigation.NavUtil;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.util.HeaderItem;
import com.rentalio.flexmls.util.Item;
import com.rentalio.flexmls.ui.ItemAdapter;
import com.rentalio.flexmls.util.ListItem;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.ui.SimpleDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;
import com.rentalio.flexmls.util.TaskListener;
import com.rentalio.flexmls.util.TaskManager;
import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Base class for the results view, which lets the user view the listings of a filter and switch between the
 * summary, gallery and map views.
 */
public abstract class BaseResultsFragment extends FullScreenDialog implements FragmentResultListener {
    /**
     * Size of padding surrounding bounds
     */
    private static final int MAP_PADDING = 50;
    private static final int MAP_PADDING_ZERO = 0;

    /**
     * Tag for logs.
     */
    private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseResultsFragment.class);
    /**
     * A tag for the progress bar dialog
     */
    private static final String PROGRESSBAR_TAG = "search_results_progressbar";
    /**
     * The task identifier string for loading the map.
     */
    private static final String TASK_MAP = "task_map";
    /**
     * The task identifier string for loading the listings in the summary and gallery views.
     */
    private static final String TASK_LIST = "task_list";

    protected final Gson gson = new Gson();

    protected Toolbar toolbar;
    /**
     * The available view types.
     */
    // do not reorder this enum, its ordinal index matches the index used for storing default preferences
    private enum ViewType {
        SUMMARY,
        GALLERY,
        MAP;
    }
    /**
     * (Selection only) The action bar for the selected collection
     */
    private View selectedCollectionActionBar;
    /**
     * The filter origin for what we are currently looking at
     */
    protected ResultsOrigin resultsOrigin;
    /**
     * The ListView for the summary view
     */
    protected ListView summaryListView;
    /**
     * The ListView for the gallery view
     */
    private ListView galleryListView;
    /**
     * The swipe layout for the summary view, contains a ListView, which might be empty
     */
    private SwipeRefreshLayout summarySwipeLayout;
    /**
     * The swipe layout for the gallery view, contains a ListView, which might be empty
     */
    private SwipeRefreshLayout gallerySwipeLayout;
    /**
     * The text view of the sort header
     */
    private TextView sortHeader;
    /**
     * The list of sort option items
     */
    private List<Item> sortItems;
    /**
     * The array of custom sorts
     */
    private List<Sort> customSorts;

    private TextView resultsCountTextView;
    private SharedPreferences sharedPreferences;
    private boolean showOverlay;
    // Saved Search subscribe views
    private View subscribeView;
    private Switch subscriptionSwitch;
    private SavedSearch savedSearch;

    private ViewType viewType;
    private boolean wasCancelled;

    /**
     * Used to enable the correct show/hide state for the map when map creation crashes and we request the fragment manager
     * to re-create the fragment.
     */
    private boolean mapFailed;

    private ViewGroup listLayout;
    private ViewGroup mapLayout;

    private View summaryButton;
    private View galleryButton;
    private View mapButton;
    private View filterButton;

    private ChattyMapView mapView;
    private ViewResultsHelper viewResultsHelper;
    private GoogleMap map;
    private MapUtil.MapBoundsState mapBoundsState;
    private ArrayList<Cluster> clusters = null;
    private Map<String, Cluster> markerToCluster;
    private Map<String, Listing> markerToListing;
    private MarkerClickListener markerClickListener;
    private CameraChangeListener cameraChangeListener;
    private Marker lastOpenedMarker;
    protected SimpleCursorAdapter summaryListAdapter;
    private Cluster bigCluster;
    private SplitViewHelper splitViewHelper;
    private SplitViewHelper.ListingPageChangeListener pageChangeListener;
    private List<Listing> oldSplitViewListings;
    private LatLngBounds drawnPolygonBoundsOverride;
    private TaskManager taskManager;

    private String lastKnownFilter;

    private View mapLayerButton;
    private View mapLocationButton;
    private View mapDrawButton;
    private View mapDrawLayer;
    private boolean mapDrawOn;
    private boolean blockDrawMarkers;
    private MapDrawer mapDrawer;
    /**
     * The manager for the defined menu
     */
    private MenuManager menuManager;

    /**
     * The number of standard sorts
     */
    private int standardSortsCount;
    /**
     * The cluster bounds
     */
    private LatLngBounds bounds;
    private LatLngBounds filterBounds;
    private CameraUpdate boundsCameraUpdate;
    private TextView mapResultsCountButton;
    private int clusterListingsCount;
    private int mapMovedByUserCount;
    /**
     * The boundary drawn on the map
     */
    private Shape location;

    public static ResultsFragment createInstance(ResultsOrigin resultsOrigin) {
        Bundle args = new Bundle();
        args.putInt("results_origin", resultsOrigin.ordinal());
        args.putInt("selected_tab_index", FlexMlsApplication.getInstance().getMainActivity().getCurrentTabIndex());
        ResultsFragment fragment = new ResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Get fragment arguments
        resultsOrigin = ResultsOrigin.values()[getArguments().getInt("results_origin")];
        int selectedTabIndex = getArguments().getInt("selected_tab_index");

        viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelper(resultsOrigin, selectedTabIndex);
        super.onCreate(savedInstanceState);

        // Getting default preferences for the view
        lastKnownFilter = "";
        mapBoundsState = MapUtil.MapBoundsState.INIT;
        sharedPreferences = GeneralUtil.getSharedPreferencesForUser();
        showOverlay = sharedPreferences.getBoolean("prefs_key_results_help_overlay_show", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_results, container, false);
        initViews(view);
        getCustomSorts();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpMap();
        initListingsAdaptersAndLoaders();
        restoreFromSavedInstanceState(savedInstanceState);
        // mapView.onCreate can throw a NullPointerException on some devices. The failure is logged
        // and a preference is written synchronously with commit. The fragment then dismisses
        // itself and shows a fresh instance for the same origin.
        try {
            mapView.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            // log error
            mapFailed = true;
            FlurryUtil.logError(FlurryEvent.MAP_INITIALIZATION_FAILURE, String.format("Failed to create map on  %s %s %s", Build.BRAND, Build.DEVICE, Build.HARDWARE), e);
            // strip the context used by the map (have both a stripped/non-stripped version so we don't need to catch the NPE
            // every time) & re-create the view
            GeneralUtil.getSharedPreferencesForUser().edit().putBoolean("strip_map_context", true).commit();

            // The fragment manager is captured before dismissing, since the fragment is detached
            // afterwards. The new instance is shown one main-loop turn after the dismiss, once it
            // has gone through.
            final ResultsOrigin origin = resultsOrigin;
            final FragmentManager fragmentManager = getFragmentManager();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ResultsFragment fragment = ResultsFragment.createInstance(origin);
                            fragment.show(fragmentManager);
                        }
                    });
                }
            });
            // The rest of the setup is skipped. mapFailed keeps the map lifecycle calls below from
            // touching the failed map.
            return;
        }

        mapView.setMotionEventListener(new ChattyMapView.MotionEventListener() {
            @Override
            public void onMotionEvent(MotionEvent event) {
                // re-enable handling of camera changes
                setIgnoreCameraChange(false);
                closeMarker();
                splitViewHelper.hideListing();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if(isMotionEventBeyondTouchSlop(event)) {
                            mapMovedByUserCount++;
                        }
                }
            }
        });

        initListViewScrollListeners();

        updateToLatestFilter();

        // && binds tighter than ||. The action bar shows for a selected cart, or for a collection
        // only when opened from member collections.
        if (SearchFilterOrigin.SELECTED_CART == viewResultsHelper.getFilterOrigin() || SearchFilterOrigin.COLLECTION == viewResultsHelper.getFilterOrigin() && ResultsOrigin.MEMBER_COLLECTIONS == resultsOrigin) {
            selectedCollectionActionBar.setVisibility(View.VISIBLE);
            ListingActionUtil.initCollectionActions(resultsOrigin, this, selectedCollectionActionBar);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Subscribe
    @Override
    public void onEvent(BusEvent event) {
        switch(event) {
        case NETWORK_ERROR:
            ProgressBarDialog.hide(getFragmentManager(), PROGRESSBAR_TAG);
            break;
        case RECOMMENDED_CART_UPDATE:
            onRecommendedCartUpdate();
            break;
        case RESULTS_UPDATE:
            getClustersAndListings(true);
            break;
        case LOCATION_ACCESS_GRANTED:
            try {
                if (map != null) {
                    map.setMyLocationEnabled(true);
                }
            } catch (SecurityException ignore) { Log.e(LOG_TAG, "Unable to enable map location");}
            break;
        default:
            super.onEvent(event);
        break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Map lifecycle calls are skipped after a failed map creation, here and in onPause,
        // onDestroy, onLowMemory and onSaveInstanceState.
        if (!mapFailed) {
            mapView.onResume();
        }

        // Set in onStop when a load did not finish. Clearing lastKnownFilter, the fetching flag
        // and the pagination forces a full fresh load instead of continuing from the old page.
        if (wasCancelled) {
            wasCancelled = false;
            // unset fetching data so we can update
            lastKnownFilter = "";
            viewResultsHelper.getListingCacheHelper().setFetchingData(false);
            // reset pagination so it doesn't use the "page.next" listing id param
            viewResultsHelper.getListingCacheHelper().resetPagination();
            getClustersAndListings(true);
        }

        if (customSorts == null) {
            getCustomSorts();
        }

        // A split view still showing its progress bar with a marker open had its details load
        // interrupted, so it is closed.
        if (splitViewHelper.isProgressBarVisible() && lastOpenedMarker != null) {
            splitViewHelper.hideListing();
        }

        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // now set keyboard back to the desired state
            UiUtil.showKeyboard(getActivity(), view, 0, false);
        }

        checkShowOverlay();
    }

    @Override
    public void onPause() {
        if (!mapFailed) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (!mapFailed) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (!mapFailed) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getDefault().post(BusEvent.RESULTS_VIEW_EXIT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!mapFailed) {
            mapView.onSaveInstanceState(outState);
        }
        // The restore method reads these keys back under the same names. The two enum states are
        // stored as ordinals, so reordering MapBoundsState or SearchFilterOrigin breaks restoring.
        outState.putParcelable("args_key_bounds", bounds);
        outState.putParcelable("args_key_initial_bounds", filterBounds);
        outState.putInt("args_key_map_bounds_state", mapBoundsState.ordinal());
        outState.putInt("args_key_split_view_index", splitViewHelper.getIndex());
        outState.putBoolean("args_key_map_draw_on", mapDrawOn);
        outState.putParcelable("args_key_map_location", location);
        outState.putString("args_key_last_known_filter", viewResultsHelper.getSearchFilter());
        outState.putInt("filter_origin", viewResultsHelper.getFilterOrigin().ordinal());
        // Android 7.0 and later throw TransactionTooLargeException for oversized saved state. From
        // 7.0 on, the cluster list is held in memory by the DataManager instead of the bundle. It
        // does not survive the process being killed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            outState.putParcelableArrayList("args_key_clusters", clusters);
        } else {
            // Try a simpleton save state method for clusters
            State state = new State(clusters);
            DataManager manager = FlexMlsApplication.getInstance().getDataManager();
            manager.setResultsState(state);
        }
    }

    /**
     * Holds the clusters while the instance state is saved
     */
    public class State {
        private List<Cluster> clusters;

        public State(List<Cluster> clusters) {
            this.clusters = clusters;
        }

        public List<Cluster> getClusters() {
            return clusters;
        }
    }

    /**
     * Restores the state saved in {@link #onSaveInstanceState}
     * @param savedInstanceState a bundle
     */
    private void restoreFromSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                clusters = savedInstanceState.<Cluster>getParcelableArrayList("args_key_clusters");
            } else {
                // This is a one-shot hand-off. The held state is cleared after reading so that no
                // other instance picks it up. If nothing was held, the map starts with no
                // clusters.
                DataManager manager = FlexMlsApplication.getInstance().getDataManager();
                State state = manager.getResultsState();
                if (state != null) {
                    clusters = (ArrayList<Cluster>) state.getClusters();
                } else {
                    clusters = new ArrayList<>();
                }
                manager.setResultsState(null);
            }

            bounds = savedInstanceState.<LatLngBounds>getParcelable("args_key_bounds");
            filterBounds = savedInstanceState.<LatLngBounds>getParcelable("args_key_initial_bounds");
            mapBoundsState = MapUtil.MapBoundsState.values()[savedInstanceState.getInt("args_key_map_bounds_state")];
            splitViewHelper.setIndex(savedInstanceState.getInt("args_key_split_view_index"));
            mapDrawOn = savedInstanceState.getBoolean("args_key_map_draw_on");
            location = savedInstanceState.<Shape>getParcelable("args_key_map_location");
            lastKnownFilter = savedInstanceState.getString("args_key_last_known_filter", "");

            SearchFilterOrigin origin = SearchFilterOrigin.values()[savedInstanceState.getInt("filter_origin")];
            if (SearchFilterOrigin.SELECTED_CART == origin) {
                selectedCollectionActionBar.setVisibility(View.VISIBLE);
                BaseSelectedCollection.getInstance().updateSelectedListingBadge();
            }

            // false keeps the restored bounds instead of recomputing them from the new cluster
            // response.
            getClustersAndListings(false);
        }
    }

    /**
     * Accesses the property viewResultsHelper
     * @return viewResultsHelper
     */
    public ViewResultsHelper getViewResultsHelper() {
        return viewResultsHelper;
    }

    /**
     * Initializes the views
     * @param rootView root view
     */
    private void initViews(ViewGroup rootView) {
        initToolbar(rootView);
        initTemplatesView(rootView);

        listLayout = (ViewGroup) rootView.findViewById(R.id.results_list_layout);
        mapLayout = (ViewGroup) rootView.findViewById(R.id.results_map_layout);
        summarySwipeLayout = (SwipeRefreshLayout) listLayout.findViewById(R.id.summary_swipe_layout);
        gallerySwipeLayout = (SwipeRefreshLayout) listLayout.findViewById(R.id.gallery_swipe_layout);

        // sorts
        sortHeader = (TextView) listLayout.findViewById(R.id.sort_header);
        sortHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });

        resultsCountTextView = (TextView) rootView.findViewById(R.id.results_number_text_view);

        // saved search subscribing
        subscribeView = rootView.findViewById(R.id.saved_search_subscribe_layout);
        subscriptionSwitch = (Switch) subscribeView.findViewById(R.id.subscription_switch);

        // button containers for the different views
        summaryButton = rootView.findViewById(R.id.results_summary_button);
        galleryButton = rootView.findViewById(R.id.results_gallery_button);
        mapButton = rootView.findViewById(R.id.results_map_button);
        filterButton = rootView.findViewById(R.id.results_filter_button);

        // handle the results tabs on click
        View.OnClickListener viewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case R.id.results_summary_button:
                    showSummaryView();
                    break;
                case R.id.results_gallery_button:
                    showGalleryView();
                    break;
                case R.id.results_map_button:
                    showMapView();
                    break;
                case R.id.results_filter_button:
                    showFilterDialog();
                    break;
                default:
                    break;
                }
            }
        };
        summaryButton.setOnClickListener(viewClickListener);
        galleryButton.setOnClickListener(viewClickListener);
        mapButton.setOnClickListener(viewClickListener);
        filterButton.setOnClickListener(viewClickListener);

        // map views
        mapView = (ChattyMapView) mapLayout.findViewById(R.id.map_view);
        mapDrawLayer = mapLayout.findViewById(R.id.map_draw_layer);
        mapDrawButton = mapLayout.findViewById(R.id.map_draw_button);
        mapLocationButton = mapLayout.findViewById(R.id.map_location_button);
        mapLayerButton = mapLayout.findViewById(R.id.map_layer_button);
        mapResultsCountButton = (TextView) mapLayout.findViewById(R.id.map_results_count_button);
        View splitView = mapLayout.findViewById(R.id.split_view_layout);
        splitViewHelper = new SplitViewHelper(getActivity(), splitView, resultsOrigin);

        initListView(rootView);

        // initial map view
        initFromViewResultsHelper();

        // view for collection actions
        selectedCollectionActionBar = rootView.findViewById(R.id.collection_action_layout);
    }

    private void initToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismiss();
                } else {
                    FlurryUtil.logEvent(FlurryEvent.DEAD_ACTIVITY, "BaseResultsFragment#Toolbar#dismiss");
                }
            }
        });

        // set toolbar title
        // IN_APP_CREATED case is handled in initTemplatesView()
        if (viewResultsHelper.getFilterOrigin() == SearchFilterOrigin.IN_APP_CREATED) {
            toolbar.setTitle("");
        } else if (viewResultsHelper.getFilterTitle() != null && !viewResultsHelper.getFilterTitle().isEmpty()) {
            toolbar.setTitle(viewResultsHelper.getFilterTitle());
        } else {
            toolbar.setTitle(R.string.results);
        }

        // setting up the option menu
        toolbar.inflateMenu(R.menu.menu_results);

        // setting up menu manager and listener for menu
        DefaultResultsOriginSupplier supplier = new DefaultResultsOriginSupplier(resultsOrigin);
        menuManager = new MenuManager(toolbar.getMenu(), supplier);
        toolbar.setOnMenuItemClickListener(menuManager.new ResultsMenuItemClickListener(this, supplier));
    }

    /**
     * Inits the search template spinner as title if the filter origin is IN_APP_CREATED.
     */
    protected void initTemplatesView(View rootView) {
        List<SearchTemplate> searchTemplates = FlexMlsApplication.getInstance().getDataManager().getSearchTemplatesWithoutFields();
        if (searchTemplates != null && SearchFilterOrigin.IN_APP_CREATED == viewResultsHelper.getFilterOrigin()) {
            final int currentTemplatePosition = searchTemplates.indexOf(viewResultsHelper.getSearchTemplate());

            ArrayAdapter<SearchTemplate> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, searchTemplates);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            final Spinner titleSpinnerView = (Spinner) rootView.findViewById(R.id.toolbar_spinner);
            titleSpinnerView.setVisibility(View.VISIBLE);
            titleSpinnerView.setAdapter(spinnerArrayAdapter);
            titleSpinnerView.setSelection(currentTemplatePosition);
            titleSpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Starts at the position set above, so the call the spinner makes with its initial
                // selection is ignored and does not reload the template.
                int lastSelectedItemPosition = titleSpinnerView.getSelectedItemPosition();

                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                    if (selectedItemView != null && position != lastSelectedItemPosition) {
                        lastSelectedItemPosition = position;
                        final SearchTemplate newTemplate = (SearchTemplate) parent.getItemAtPosition(lastSelectedItemPosition);

                        FlexMlsApplication.getInstance().getDataManager().fetchSearchTemplate(getFragmentManager(), newTemplate.getId(), new RetrofitCompletionCallback<SearchTemplate>() {
                            @Override
                            public void success(SearchTemplate searchTemplate) {
                                ImmutableMap<String, String> eventMap = ImmutableMap.of(
                                        "search_template_selected", searchTemplate.getName(),
                                        "mls_id", searchTemplate.getMlsId());
                                FlurryUtil.logEvent(FlurryEvent.SEARCH_TEMPLATE_SELECTED, eventMap);

                                // reset the bounds so that the map will center to new search
                                bounds = null;
                                filterBounds = null;
                                boundsCameraUpdate = null;
                                mapBoundsState = MapUtil.MapBoundsState.INIT;

                                viewResultsHelper.setTemplate(searchTemplate);
                                viewResultsHelper.setSelectedPropertyStatusesBasedOnTemplate();
                                viewResultsHelper.setSelectedPropertyTypesBasedOnTemplate();

                                // update the filter
                                lastKnownFilter = viewResultsHelper.getSearchFilter();
                                // close any open details
                                splitViewHelper.hideListing();
                                // load the listings and map
                                getClustersAndListings(true);
                            }

                            @Override
                            public void failure(Throwable cause) {
                                // do nothing, the original template is still in the ViewResultsHelper
                            }
                        });
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Sets click listener to the results count button to zoom out to the initial zoom
     */
    private void setResultsCountButtonListener() {
        mapResultsCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIgnoreCameraChange(false);
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(filterBounds, MAP_PADDING));
            }
        });
    }

    /**
     * Shows the view for the current view type after a short delay.
     */
    private void showViewType() {
        switch (viewType) {
        case GALLERY:
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showGalleryView();
                }
            }, 75);
            break;
        case MAP:
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showMapView();
                }
            }, 75);

            break;
        case SUMMARY:
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showSummaryView();
                }
            }, 75);

            break;
        }
    }

    private void showSummaryView() {
        listLayout.setVisibility(View.VISIBLE);
        summarySwipeLayout.setVisibility(View.VISIBLE);
        gallerySwipeLayout.setVisibility(View.GONE);
        mapLayout.setVisibility(View.GONE);
        summaryButton.setSelected(true);
        galleryButton.setSelected(false);
        mapButton.setSelected(false);
        viewType = ViewType.SUMMARY;
    }

    private void showGalleryView() {
        listLayout.setVisibility(View.VISIBLE);
        summarySwipeLayout.setVisibility(View.GONE);
        gallerySwipeLayout.setVisibility(View.VISIBLE);
        mapLayout.setVisibility(View.GONE);
        summaryButton.setSelected(false);
        galleryButton.setSelected(true);
        mapButton.setSelected(false);
        viewType = ViewType.GALLERY;
    }

    private void showMapView() {
        listLayout.setVisibility(View.GONE);
        mapLayout.setVisibility(View.VISIBLE);
        summaryButton.setSelected(false);
        galleryButton.setSelected(false);
        mapButton.setSelected(true);
        viewType = ViewType.MAP;

        // init the map view
        showMap(boundsCameraUpdate);
    }

    /**
     * The filter button stays disabled until the filter dialog returns CHANGE_FILTER. The current
     * filter is recorded so that updateToLatestFilter can tell whether it changed.
     */
    private void showFilterDialog() {
        // prevent multiple launches
        filterButton.setEnabled(false);
        ResultsFilterFragment.newInstance(viewResultsHelper.getLocationItemHolder(), resultsOrigin)
        .setTargetFragAndShow(this, RequestCode.CHANGE_FILTER.ordinal());

        lastKnownFilter = viewResultsHelper.getSearchFilter();
        // close any open details and hide split view
        closeMarker();
        splitViewHelper.hideListing();
    }

    /**
     * Initial setup when we first get the map view.
     */
    private void setUpMap() {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // The location result reaches the activity, not this fragment. Location is enabled
                // later through the LOCATION_ACCESS_GRANTED event.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION  ) != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    }
                }else {
                    map.setMyLocationEnabled(true);
                }
                // The map's own location button is hidden. mapLocationButton is used instead.
                map.getUiSettings().setMyLocationButtonEnabled(false);
                boundsCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, MAP_PADDING);
                cameraChangeListener = new CameraChangeListener();
                mapLayerButton.setOnClickListener(new MapUtil.MapTypesButtonClickListener(getActivity(), map));
                mapLocationButton.setOnClickListener(new MapUtil.MyLocationButtonClickListener(getActivity(), map, new CompletionListener() {
                    @Override
                    public void complete(boolean success) {
                        // do nothing with this value right now
                    }
                }));
                mapDrawer = new MapDrawer();
                mapDrawLayer.setOnTouchListener(mapDrawer);
                mapDrawButton.setOnClickListener(mapDrawer);
                // A restored draw mode is cleared and then toggled back on through the button.
                // This runs the same on-path as a tap: markers blocked, map cleared, button
                // selected.
                if (mapDrawOn) {
                    mapDrawOn = false;
                    mapDrawButton.performClick();
                }
                if (pageChangeListener != null) {
                    // remove old listener in case this is the second time creating the map
                    splitViewHelper.getListingPager().removeOnPageChangeListener(pageChangeListener);
                }
                pageChangeListener = new SplitViewHelper.ListingPageChangeListener(splitViewHelper, bigCluster, viewResultsHelper, new TaskListener<Marker>() {
                    @Override
                    public void finish(boolean succeeded, Marker marker) {
                        openMarker(marker);
                    }
                });
                splitViewHelper.getListingPager().addOnPageChangeListener(pageChangeListener);

                // init map bounds if we aren't getting map bounds from saved instance state
                if (bounds == null) {
                    updateBounds(MapUtil.initBoundsOnSetup(shouldZoomToUserLocation()), MAP_PADDING_ZERO);
                }

                // show view type from shared prefs or check setting map view from saved instance state
                showViewType();
                markerClickListener = new MarkerClickListener();
                map.setOnMarkerClickListener(markerClickListener);
            }
        });
    }

    /**
     * Shows the map view with the bounds defined from the CameraUpdate
     * @param initCamera CameraUpdate defining the view window
     */
    private void showMap(final CameraUpdate initCamera) {
        // This does nothing unless the map is ready and a camera update exists. It waits for the
        // next layout pass so the map has its final size before the bounds are applied.
        if (map != null && initCamera != null && mapView.getViewTreeObserver().isAlive()) {
            // wait for map layout to finish before changing map perspectives
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // remove the listener so we don't end up in a loop
                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // move the map view
                    moveMap(initCamera, clusters);
                }
            });
        }
    }

    /**
     * Draws markers for the clusters on the map.
     * @param clusters the list of clusters to draw on the map
     */
    private void drawMap(List<Cluster> clusters) {
        if (map != null && getActivity() != null) {
            // keep track of selected listing, so we can reopen it after redrawing map
            Listing selectedListing = splitViewHelper.getCurrentSelectedListing();

            // cache for info window clicking
            markerToCluster = new HashMap<>();
            markerToListing = new HashMap<>();

            // clear old data
            splitViewHelper.getListings().clear();
            splitViewHelper.getListingToMarker().clear();

            map.setOnMapClickListener(new MapClickListener());
            map.setInfoWindowAdapter(new MapUtil.MapInfoWindowAdapter(getActivity().getLayoutInflater(), null, markerToListing));

            drawMarkers(clusters, selectedListing);
        }
    }

    /**
     * Adds Markers to the map for each cluster passed in. Clusters with count >= 1 and <= 20 get drawn as single markers,
     * Clusters with count over 20 will draw as cluster markers.
     * This method should run in order, first clear map, then draw the Markers and polygons, then select the correct
     * split view listing if it exists, then if nothing is selected and the progressBarView is still visible the progress bar should be hidden
     * @param clusters the clusters to draw
     * @param selectedListing the listing selected in the split view pager
     */
    private void drawMarkers(List<Cluster> clusters, Listing selectedListing) {
        // A block set by entering draw mode is consumed by exactly one call. With no shape yet,
        // this call fails the map task and draws nothing. With a shape, drawing goes ahead
        // normally.
        if(blockDrawMarkers) {
            if (this.location == null) {
                // we have had a failed attempt to draw on map. Clear our overlay and cleanly handle the original submitted search
                taskManager.failure(TASK_MAP);
                blockDrawMarkers = false;
                return;
            } else {
                blockDrawMarkers = false;
            }
        }

        SystemClock.elapsedRealtime();

        // wipe any previous items drawn
        map.clear();

        // draw polygon if has been done mapping out
        if (this.location != null) {
            mapDrawer.drawPolygon((Polygon) this.location);
        }

        SystemClock.elapsedRealtime();

        // clusters with 1 to 20 listings are drawn as single listing markers, larger ones as cluster markers
        LinkedList<Listing> listings = new LinkedList<>();
        // Clusters holding 1 to 20 listings are split into single listing markers. A count of 0 or
        // over 20 becomes one cluster marker. Counts 5, 30 and 0 give 5 listing markers and 2
        // cluster markers. A count that does not match the listing list is only logged; the
        // listings it has are still drawn.
        for (Cluster cluster : clusters) {
            int clusterCount = cluster.getCount();
            List<Listing> clusterListings = cluster.getListings();
            if (1 <= clusterCount && clusterCount <= 20) {
                if (clusterCount != clusterListings.size()) {
                    Log.e(LOG_TAG, String.format("Cluster listing contents doesn't match its count. Count: %s, Actual: %s", clusterCount, clusterListings.size()));
                    getResources();
                }
                listings.addAll(cluster.getListings());
            } else {
                Marker marker = MapUtil.drawMarker(getActivity(), map, cluster);
                markerToCluster.put(marker.getId(), cluster);
            }
        }
        // The split view gets every single listing before markers are drawn. Listings whose
        // drawMarker call returns null stay in the pager but have no marker and cannot be clicked
        // on the map.
        splitViewHelper.onDataChanged(listings);
        Listing listingToReopen = null;
        for (Listing listing : listings) {
            // Is the listing currently selected (ids are the same as we create these objects locally)
            if (selectedListing != null && listing.getId().equals(selectedListing.getId())) {
                listingToReopen = listing;
            }

            // The total number of single listings is passed to drawMarker along with each listing.
            Marker marker = MapUtil.drawMarker(getActivity(), map, listing, listings.size());
            if (marker != null) {
                markerToListing.put(marker.getId(), listing);
                // update the listingToMarker map cache if the listings has a marker for it
                splitViewHelper.getListingToMarker().put(listing.getId(), marker);
            }
        }

        SystemClock.elapsedRealtime();
        // Reopening goes through the normal click path, so the pager and info window return to the
        // same listing after a redraw. With nothing to reopen, the split view is hidden.
        if(listingToReopen != null) {
            Marker marker = (Marker) splitViewHelper.getListingToMarker().get(listingToReopen.getId());
            // open the pager to the correct listing for the listing
            markerClickListener.onListingClicked(marker, listingToReopen);
        } else {
            splitViewHelper.hideListing();
        }

        // Without a task manager there is no pair of tasks to wait for, so the progress overlay is
        // hidden directly.
        if (taskManager != null) {
            taskManager.success(TASK_MAP);
        } else {
            ProgressBarDialog.hide(getFragmentManager(), PROGRESSBAR_TAG);
        }

        SystemClock.elapsedRealtime();
    }

    /**
     * Moves the map viewing window to the bounds described in camera.
     * @param camera bounds for the map
     * @param clusters clusters to draw on the map
     */
    private void moveMap(final CameraUpdate camera, final List<Cluster> clusters) {
        // The camera animates for 250 ms, and the clusters are drawn on the main thread once that
        // time has passed. The Handler is built here, on the calling thread, and the Timer posts
        // to it.
        try {
            setIgnoreCameraChange(true);
            map.animateCamera(camera, 250, null);

            final Timer timer = new Timer();
            final Handler mainThreadHandler = new Handler();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mainThreadHandler.post(new Runnable() {
                        public void run() {
                            if (clusters != null) {
                                drawMap(clusters);
                            }
                        }
                    });
                    timer.cancel();
                }
            }, 250);
        } catch (IllegalStateException e) {
            // try to move after the map is done being created
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    setIgnoreCameraChange(false);
                    map.moveCamera(camera);
                }
            });
        }
    }

    /**
     * Moves the map viewing window to the bounds described in camera.
     * @param camera bounds for the map
     * @param cancelableCallback callback that should be executed when move finishes
     */
    private void moveMap(final CameraUpdate camera, GoogleMap.CancelableCallback cancelableCallback) {
        try {
            setIgnoreCameraChange(true);
            // A missing map or camera returns after the camera listener has already been switched
            // off. It stays off until a touch, the results count button or a map-loaded retry
            // turns it back on.
            if (map == null || camera == null) {
                return;
            }
            map.animateCamera(camera, 250, cancelableCallback);
        } catch (IllegalStateException e) {
            // The map task is failed before the retry is set up, so the progress overlay does not
            // wait on it.
            taskManager.failure(TASK_MAP);
            // try to move after the map is done being created
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (camera != null) {
                        setIgnoreCameraChange(false);
                        map.moveCamera(camera);
                    }
                }
            });
        }
    }

    /**
     * Moves the map center to latLng
     * @param latLng center to move to
     * @param cancelableCallback callback when centering completes
     */
    private void moveMap(final LatLng latLng, GoogleMap.CancelableCallback cancelableCallback) {
        // Unlike the bounds variants, the map-loaded retry here leaves the camera listener off.
        try {
            setIgnoreCameraChange(true);
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng), 250, cancelableCallback);
        } catch (IllegalStateException ise) {
            // try to move after the map is done being created
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            });
        }
    }

    /**
     * Checks if a MotionEvent has moved more than 1px in any direction
     * @param ev MotionEvent to check
     * @return boolean of if event is beyond the touch slop threshold
     */
    private boolean isMotionEventBeyondTouchSlop(MotionEvent ev) {
        // Compares the first historical sample of this batch with the current position. A move
        // from (100, 100) to (101.5, 100) gives diffX 1.5, so it counts. An event with no history
        // always returns false.
        boolean isBeyondTouchSlop = false;
        int histSize = ev.getHistorySize();
        if(histSize > 0) {
            float startX = ev.getHistoricalX(0);
            float startY = ev.getHistoricalY(0);
            float currX = ev.getX();
            float currY = ev.getY();
            float diffX = Math.abs(currX - startX);
            float diffY = Math.abs(currY - startY);
            isBeyondTouchSlop = (diffX > 1 || diffY > 1);
        }

        return isBeyondTouchSlop;
    }

    /**
     * Centres the map on the marker with camera handling off, so the move does not start a cluster
     * query. The info window is shown only for single listings, not while a big cluster is being
     * paged.
     */
    private void openMarker(Marker newMarker) {
        setIgnoreCameraChange(true);
        // move the selected listing to the middle of the map
        if (newMarker != null) {
            moveMap(newMarker.getPosition(), null);
        }
        // hide last opened marker window if new marker and not last
        if (lastOpenedMarker != null && !lastOpenedMarker.equals(newMarker)) {
            lastOpenedMarker.hideInfoWindow();
        }
        // show new marker window if not using cluster details
        if (bigCluster == null && newMarker != null) {
            newMarker.showInfoWindow();
        }
        // save the last opened info window so we can close it as needed
        lastOpenedMarker = newMarker;
    }

    /**
     * Closes the info window and leaves big-cluster mode. The page listener's cluster is cleared
     * with it, so the two stay in step.
     */
    private void closeMarker() {
        // close previously opened marker window
        if (lastOpenedMarker != null) {
            lastOpenedMarker.hideInfoWindow();
            lastOpenedMarker = null;
        }
        bigCluster = null;
        if (pageChangeListener != null) {
            pageChangeListener.setCluster(null);
        }
    }

    private class MapClickListener implements GoogleMap.OnMapClickListener {
        @Override
        public void onMapClick(LatLng latLng) {
            closeMarker();
            splitViewHelper.hideListing();
        }
    }

    private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(Marker marker) {
            Cluster cluster = markerToCluster.get(marker.getId());
            if (cluster != null) {
                onClusterClicked(marker, cluster);
            } else {
                final Listing listing = markerToListing.get(marker.getId());
                if (listing != null) {
                    onListingClicked(marker, listing);
                }
            }
            // Returning true consumes the click, so the map's default centring and info window are
            // skipped. The click handlers do that themselves.
            return true;
        }

        /**
         * Within 0.1 of the maximum zoom a cluster cannot be split by zooming. Its listings are
         * then fetched and paged in the split view instead. With max zoom 21 and current zoom
         * 20.95 the difference is 0.05, so the listings are shown.
         */
        private void onClusterClicked(Marker marker, final Cluster cluster) {
            double maxZoom = map.getMaxZoomLevel();
            double curZoom = map.getCameraPosition().zoom;
            if (maxZoom - curZoom < 0.1) {
                // too small to zoom in any more, show listings of cluster
                bigCluster = cluster;
                pageChangeListener.setCluster(cluster);
                openMarker(marker);
                initSplitView();
                ListingUtil.getListings(viewResultsHelper.getSearchFilter(), cluster.getLocation(), 1, new TaskListener() {
                    @Override
                    public void finish(boolean succeeded, Object data) {
                        // show the first listing
                        List<Listing> listings = (List<Listing>) data;
                        // The pager's current listings are kept so that clicking a single listing
                        // later can restore them.
                        oldSplitViewListings = splitViewHelper.getListings();
                        splitViewHelper.onDataReady(listings);
                        splitViewHelper.showListing(0);
                    }
                });
            } else {
                // zoom in on cluster
                Shape shape = cluster.getLocation();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(shape.toBounds(), MAP_PADDING));
            }
        }

        private void onListingClicked(Marker marker, Listing listing) {
            openMarker(marker);
            // Leaving a big cluster puts back the listings the pager had before the cluster was
            // opened.
            if (bigCluster != null) {
                // restore old listings
                splitViewHelper.onDataReady(oldSplitViewListings);
                bigCluster = null;
                pageChangeListener.setCluster(bigCluster);
            }

            final List<Listing> listings = splitViewHelper.getListings();
            // A listing with no open-houses data is treated as a summary that still needs a
            // details fetch before it is shown.
            if (listing.getOpenHousesJson() == null) {
                // No details available. Fill in summary details, then show details once received.
                initSplitView();

                // get surrounding listings
                int i = listings.indexOf(listing);
                // Fetch full details for a window of up to five listings centred on the clicked
                // one, clamped to the list. The value returned by setStart is used as the start.
                // With 10 listings and i = 5 the window is 3..7; with i = 0 it is 0..2; with i = 9
                // it is 7..9. If the listing is not in the list, i is -1 and the window is 0..1.
                int start = splitViewHelper.setStart(i > 1 ? i - 2 : 0);
                int end = i + 2;
                if (end >= listings.size()) {
                    end = listings.size() - 1;
                }

                splitViewHelper.setEnd(end);

                // get listing details from API
                final CountDownLatch latch = new CountDownLatch(end - start + 1);
                for (; start <= end; start++) {
                    final Listing l = listings.get(start);
                    ListingUtil.getListing(viewResultsHelper.getSearchFilter(), l.getId(), new TaskListener() {
                        @Override
                        public void finish(boolean succeeded, Object data) {
                            List<Listing> fullListings = (List<Listing>) data;
                            ListingUtil.mergeListingInfo(l, fullListings);
                            latch.countDown();
                        }
                    });
                }
                // Wait on a background thread so the UI thread never blocks on the latch. Every
                // fetch above counts down whether it succeeded or not, so the wait ends once all
                // of them have answered. The pager is updated only if the fragment is still
                // attached by then.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    splitViewHelper.showListingPager();
                                    int index = listings.indexOf(listing);
                                    splitViewHelper.showListing(index);
                                    splitViewHelper.onDataChanged();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                // fill in complete listing details if we have them.
                splitViewHelper.showListingPager();
                int index = listings.indexOf(listing);
                splitViewHelper.showListing(index);
            }
        }
    }

    private class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
        int CAMERA_CHANGE_REQUERY_DELAY_MILLIS = 500;
        Timer timer;

        public CameraChangeListener() {
            timer = new Timer();
        }

        /**
         * This debounces camera changes. Each change cancels the pending timer and schedules a new
         * one, so only the last change in a burst runs, 500 ms after it. The timer fires off the
         * UI thread, so the work is posted back to the activity's UI thread. Nothing runs once the
         * fragment is detached.
         */
        @Override
        public void onCameraChange(final CameraPosition cameraPosition) {
            timer.purge();
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onCameraChange2(cameraPosition);
                            }
                        });
                    }
                }

            }, CAMERA_CHANGE_REQUERY_DELAY_MILLIS);

        }
        /**
         * After a user gesture the query is deferred by one more 500 ms round instead of running
         * at once. The count is cleared first, so the next round queries unless the user has moved
         * the map again in between. A camera move made in code, with no touch moves counted,
         * queries the visible region at once.
         */
        private void onCameraChange2(CameraPosition cameraPosition) {
            if(mapMovedByUserCount > 0) {
                // User did the moving, we only want the next camera callback after the gesture completes. Handled later.
                mapMovedByUserCount = 0;
                onCameraChange(cameraPosition);
            } else {
                // query new bounds from map
                updateBounds(map.getProjection().getVisibleRegion().latLngBounds, MAP_PADDING_ZERO);
                getClusters();
            }
        }
    }

    private class MapDrawer implements View.OnClickListener, View.OnTouchListener {

        // Sampling intervals for the drawn line. To disable sampling, set both to 1.
        int polylineSampleInterval = 1;        // polyline: a point is added this often
        int pointSampleInterval = 1;        // the raw captured points are saved at this interval (to simplify)

        int polylineSampleCount, pointSampleCount;

        private PolylineOptions polylineOptions;
        private LinkedList<Point> points;

        private boolean mapMovable;

        private long lastEventTime = 0;

        @Override
        public void onClick(View v) {
            // toggle state
            mapDrawOn = !mapDrawOn;
            // While draw mode is on, drawMarkers is blocked once. A cluster redraw that arrives
            // after entering draw mode, before any shape exists, is dropped and its map task
            // failed, so markers do not reappear under the drawing.
            blockDrawMarkers = mapDrawOn;
            mapDrawButton.setSelected(mapDrawOn);

            // clear old data, it will be in the way
            map.clear();

            if (mapDrawOn) {
                FlurryUtil.logEvent(FlurryEvent.DRAW_ON_MAP_START);
                // user is trying to draw a shape
                mapMovable = false;
                closeMarker();
                splitViewHelper.hideListing();
            } else {
                //remove all boundary items from list of selected location
                // clear the old location item so if draw button tapped again, resets to whole bounds of mls
                location = null;
                List<LocationItem> items = new ArrayList<>(viewResultsHelper.getLocationItemHolder().getLocationItems());
                for(LocationItem item : items) {
                    if("LocationItemNameBoundary".equals(item.getFieldDisplayValue())) {
                        viewResultsHelper.removeSelectedLocation(item);
                    }
                }
                getClustersAndListings(false);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // lastEventTime is set only from the first touch this drawer ever sees. After that,
            // any event with an earlier event time is consumed and dropped.
            if (lastEventTime == 0) {
                lastEventTime = event.getEventTime();
            }
            if (event.getEventTime() < lastEventTime) {
                // discard old events
                return true;
            }

            // Returning false lets the map pan, zoom and select markers. Touches are consumed only
            // while drawing is on and no shape has been finished since draw mode was entered.
            if (!mapDrawOn || mapMovable) {
                // map draw not in progress. Return false to indicate we don't consume the event, allowing map moving & marker selecting
                // to work as if map draw was not even possible.
                return false;
            }

            int x = Math.round(event.getX());
            int y = Math.round(event.getY());
            Point point = new Point(x, y);
            LatLng latLng = map.getProjection().fromScreenLocation(point);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // initialize
                pointSampleCount = polylineSampleCount = 0;
                points = new LinkedList<>();
                polylineOptions = new PolylineOptions();
                polylineOptions.color(Color.BLUE);
                polylineOptions.width(3);
                // allow code fall-thru: perform case ACTION_DOWN as if case ACTION_MOVE

            case MotionEvent.ACTION_MOVE:
                if (polylineSampleCount % polylineSampleInterval == 0) {
                    polylineOptions.add(latLng);
                    map.addPolyline(polylineOptions);
                }
                if (pointSampleCount % pointSampleInterval == 0) {
                    if (points.size() > 0) {
                        // avoid duplicate points
                        Point lastPoint = points.getLast();
                        if (! point.equals(lastPoint)) {
                            points.add(point);
                        }
                    } else {
                        points.add(point);
                    }
                }
                polylineSampleCount++;
                pointSampleCount++;
                break;

            case MotionEvent.ACTION_UP:
                // release lastPoint
                points.add(point);
                onGetPoints();
                break;

            }

            return true;
        }

        private void onGetPoints() {
            GeometryFactory factory = new GeometryFactory();
            Polygonizer polygonizer = new Polygonizer();

            // The simplify tolerance is the smaller side of the stroke's bounding box divided by
            // 30, in the units of these coordinates. A 300 by 150 box gives min(10, 5) = 5. A
            // stroke with no width or height gives 0, which leaves the line as drawn.
            LineString frobShape = factory.createLineString(GeoUtil.createCoordinates(points));

            Envelope env = frobShape.getEnvelopeInternal();
            double targetDivisions = 30;        // 1/30 bounding box
            double minWidth = (env.getMaxX() - env.getMinX()) / targetDivisions;
            double minHeight = (env.getMaxY() - env.getMinY()) / targetDivisions;
            double polygonizationTolerance = Math.min(minWidth, minHeight);

            Geometry geometry = TopologyPreservingSimplifier.simplify(frobShape, polygonizationTolerance);
            Geometry rv;
            try {
                // A stroke that never crosses itself is closed into a ring by repeating its first
                // coordinate at the end. A JTS polygon needs a closed ring of at least four
                // coordinates, so a very short stroke throws here and lands in the catch below.
                if (geometry.isSimple()) {
                    // linestring drawn without crossing over itself, so got simple polygon already
                    LinkedList<Coordinate> list = new LinkedList<>();
                    list.addAll(Arrays.asList(geometry.getCoordinates()));                        // start with one of the points
                    list.add(geometry.getCoordinates()[0]);                                // close the loop!
                    Coordinate[] coordinates = new Coordinate[list.size()];
                    list.toArray(coordinates);
                    rv = factory.createPolygon(coordinates);
                } else {
                    // A stroke that crosses itself is unioned with one of its own points. This
                    // nodes the line where it crosses, so the polygonizer can form faces from the
                    // loops. Only the first polygon found is kept. If none is formed, next()
                    // throws and the bad-shape dialog is shown.
                    polygonizer.add(geometry.union(factory.createPoint(geometry.getCoordinate())));
                    rv = (Geometry) polygonizer.getPolygons().iterator().next();
                }

                drawAndQuerySimplifiedGeometry(rv);
            } catch (Exception badShape){
                FlurryUtil.logEvent(FlurryEvent.DRAW_ON_MAP_FAILURE);
                GenericDialog.newInstance(getString(R.string.error_title), getString(R.string.error_msg_map_draw_bad_shape))
                .show(getActivity().getSupportFragmentManager());
                map.clear();
            }
        }

        private void drawAndQuerySimplifiedGeometry(Geometry polygon) {
            List<LatLng> coordinatesOnMap = new LinkedList<LatLng>();
            // The shape was captured in screen pixels. It is turned back into coordinates with the
            // current projection. The draw layer consumes touches while a shape is drawn, so the
            // map has not panned since capture and the projection still matches.
            for(Point point : GeoUtil.createPoints(polygon.getCoordinates())){
                LatLng latLng = map.getProjection().fromScreenLocation(point);
                coordinatesOnMap.add(latLng);
            }
            // put a polygon shaped border around the area
            map.clear();
            drawPolygon(coordinatesOnMap);

            // convert to a polygon to query on
            location = new Polygon();
            for (LatLng coord : coordinatesOnMap) {
                com.rentalio.flexmls.map.Point mapPoint = new com.rentalio.flexmls.map.Point(coord.latitude, coord.longitude);
                ((Polygon) location).add(mapPoint);
            }

            // convert to a location item
            LocationItemExt item = new LocationItemExt();
            item.initAsBoundary(location, getResources());

            // add location to list of location items
            viewResultsHelper.getLocationItemHolder().add(item);

            // save the map bounds from the location item
            drawnPolygonBoundsOverride = item.getShape().toBounds();
            // ask the api for listings inside polygon
            getClustersAndListings(true);
        }

        /**
         * draws the polygon on the map
         * @param coordinatesOnMap
         */
        public void drawPolygon(List<LatLng> coordinatesOnMap) {
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(coordinatesOnMap);
            polygonOptions.strokeColor(Color.BLUE);
            polygonOptions.strokeWidth(2);
            polygonOptions.fillColor(0x33CCCCCC);//alpha 20%
            map.addPolygon(polygonOptions);
            // After a shape is drawn, touches go to the map again. Another shape can only be drawn
            // after draw mode is turned off and on again.
            mapMovable = true;
            // dont let camera change as having issues with zoom to bounds
            setIgnoreCameraChange(true);
        }

        /**
         * draws the polygon on the map
         * @param polygon
         */
        public void drawPolygon(Polygon polygon) {
            List<LatLng> points = new ArrayList<>();
            for(com.rentalio.flexmls.map.Point point : polygon.getPoints()) {
                points.add(point.toLatLng());
            }
            drawPolygon(points);
        }
    }

    /**
     * Enables or disables the camera change listener.
     * This method should be run right before anything is performed that moves the camera view.
     * This should normally be managed by calling the correct {@link #moveMap} method. This should not be handled
     * by toggling the listener directly.
     * @param ignore  True if the camera listener should ignore camera moves. False if it should execute.
     */
    private void setIgnoreCameraChange(boolean ignore) {
        if (map == null) {return;}
        // Camera changes are ignored by detaching the listener, not by a flag. Every code-driven
        // move turns it off, and a touch, the results count button or a map-loaded retry turns it
        // back on.
        if (ignore) {
            map.setOnCameraChangeListener(null);
        } else {
            map.setOnCameraChangeListener(cameraChangeListener);
        }
    }

    private void initSplitView() {
        setIgnoreCameraChange(true);
        splitViewHelper.initView();
    }

    private void initListView(View rootView) {
        final SwipeRefreshLayout summarySwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.summary_swipe_layout);
        final SwipeRefreshLayout gallerySwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.gallery_swipe_layout);
        SwipeRefreshLayout.OnRefreshListener l = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once. The progress overlay from the reload shows
                // instead.
                summarySwipeContainer.setRefreshing(false);
                gallerySwipeContainer.setRefreshing(false);
                getClustersAndListings(true);
            }
        };
        summarySwipeContainer.setOnRefreshListener(l);
        gallerySwipeContainer.setOnRefreshListener(l);

        summaryListView = (ListView) rootView.findViewById(R.id.summary_list_view);
        galleryListView = (ListView) rootView.findViewById(R.id.gallery_list_view);

        ItemClickListener listener = new ItemClickListener();
        summaryListView.setOnItemClickListener(listener);
        galleryListView.setOnItemClickListener(listener);

        summaryListView.setSelector(R.drawable.pressable_selector);
        galleryListView.setSelector(R.drawable.pressable_selector);
    }

    protected void initListingsAdaptersAndLoaders() {
        initSummaryListing();
        initGalleryListing();
    }

    protected void initSummaryListing() {
        String[] from = ListingDbHelper.LISTING_SHORT_COLUMNS;
        int[] to = new int[] {R.id.more_actions_button, R.id.thumb_image_view, R.id.tour_tag_text_view, R.id.tour_line_layout,
                R.id.address_line_one_text_view, R.id.address_line_two_text_view, R.id.quick_details_text_view, R.id.price_text_view, R.id.status_text_view};
        summaryListAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listing_summary_view, null, from, to, 0);
        summaryListAdapter.setViewBinder(new ListingViewBinder(gson, this, false, resultsOrigin));
        // Each adapter has its own loader id. Reusing an id would hand both adapters the same
        // loader.
        getLoaderManager().initLoader(0, null, new LoaderCallbackHandler(summaryListAdapter));
        summaryListView.setAdapter(summaryListAdapter);
    }

    private void initGalleryListing() {
        String[] from = ListingDbHelper.LISTING_GALLERY_COLUMNS;
        int[] to = new int[] {R.id.more_actions_button, R.id.pager_container, R.id.tour_tag_text_view, R.id.tour_line_layout,
                R.id.address_line_one_text_view, R.id.address_line_two_text_view, R.id.quick_details_text_view, R.id.price_text_view, R.id.status_text_view, R.id.public_remarks_text_view};
        SimpleCursorAdapter galleryListAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.listing_gallery, null, from, to, 0);
        galleryListAdapter.setViewBinder(new ListingViewBinder(gson, this, true, resultsOrigin));
        getLoaderManager().initLoader(1, null, new LoaderCallbackHandler(galleryListAdapter));
        galleryListView.setAdapter(galleryListAdapter);
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // show listing details fragment when clicked
            final Cursor cursor = summaryListAdapter.getCursor();
            // the cursor sits on the last bound row, move it to the clicked one
            cursor.moveToPosition(position);
            final String listingId = cursor.getString(cursor.getColumnIndex("listingId"));

            CartUtil.getCartByName(VOWPortalCart.Recommended.name(), new TaskListener<ListingCart>() {
                @Override
                public void finish(boolean succeeded, ListingCart cart) {
                    ListingDetailsFragment.newInstance(listingId, new CursorListingIdSupplier(cursor).getListingIds(), cart, resultsOrigin)
                    .show(getFragmentManager());
                }
            }, false);
        }
    }

    private void initListViewScrollListeners() {
        ScrollListener scrollListener = new ScrollListener();
        summaryListView.setOnScrollListener(scrollListener);
        galleryListView.setOnScrollListener(scrollListener);
    }

    /**
     * Checks if we should show the overlay for map buttons.
     */
    private void checkShowOverlay() {
        // only show for origin with search filter
        if (!mapFailed && showOverlay && SearchFilterOrigin.IN_APP_CREATED == viewResultsHelper.getFilterOrigin()) {
            // Cleared even when the overlay is not shown, so it is checked once per fragment. It
            // shows only on the search tab in map view.
            showOverlay = false;
            if (NavUtil.isCurrentTab(TabHolder.SEARCH) && ViewType.MAP == viewType) {
                OverlayDialogHelper.showResultsOverlay();
            }
        }
    }

    private void initFromViewResultsHelper() {
        boolean showSubscribe = false;
        final SearchFilterOrigin filterOrigin = viewResultsHelper.getFilterOrigin();
        switch (filterOrigin) {
        case PROVIDED_SEARCH:
        case SAVED_SEARCH:
            if (viewResultsHelper.getContactId() != null) {
                // this is for associate's clients and subscribing, we display the subscribe option
                showSubscribe = true;
            }
        // No break: saved and provided searches also hide the filter button and use the stored
        // default view.
        case SELECTED_CART:
        case COLLECTION:
        case HOT_SHEET:
        case ADDRESS:
        case MLS_NUM:
        case DO_NOT_CARE:
            filterButton.setVisibility(View.GONE);
            int defaultViewOrdinal = sharedPreferences.getInt("prefs_key_results_view_tab_default", ViewType.SUMMARY.ordinal());
            viewType = ViewType.values()[defaultViewOrdinal];
            break;
        case IN_APP_CREATED:
            filterButton.setVisibility(View.VISIBLE);
            // In-app searches always open on the map, whatever default view is stored.
            viewType = ViewType.MAP;
            break;
        default:
            Log.e(LOG_TAG, "Invalid SearchFilterOrigin");
            break;
        }

        subscribeView.setVisibility(showSubscribe ? View.VISIBLE : View.GONE);
        if (showSubscribe) {
            // start as disabled while we determine if we have a saved search or not for this saved search
            subscriptionSwitch.setEnabled(false);

            prepSubscriptionsSwitch();
        } else {
            // make sure switch is disabled
            subscriptionSwitch.setEnabled(false);
            subscriptionSwitch.setOnCheckedChangeListener(null);
        }

        // Collections and provided searches never offer map drawing. Saved searches lose it only
        // on the search tab.
        if (SearchFilterOrigin.COLLECTION == filterOrigin || SearchFilterOrigin.PROVIDED_SEARCH == filterOrigin
        || SearchFilterOrigin.SAVED_SEARCH == filterOrigin && NavUtil.isCurrentTab(TabHolder.SEARCH)) {
            // remove button to draw on map
            mapDrawButton.setVisibility(View.GONE);
        }

    }

    protected void updateToLatestFilter() {
        // check if filter changed
        String newFilter = viewResultsHelper.getSearchFilter();
        // Filters that differ only in letter case count as unchanged. A changed filter keeps the
        // drawn shape only if its location items still hold a boundary.
        if (!lastKnownFilter.equalsIgnoreCase(newFilter)) {
            // filter changed, update
            if(!viewResultsHelper.getLocationItemHolder().containsBoundary()) {
                this.location = null;
                mapDrawButton.setSelected(mapDrawOn = false);
            }
            lastKnownFilter = newFilter;
            getClustersAndListings(true);
        }
    }

    /**
     * Main method used to get map clusters and listings and keeps all of the needed request data in sync. This
     * may have to trigger some chain reactions and do some work after requests complete and until we have all the data needed to
     * fill the UI.
     * @param resort If true updates the map bounds from the returned clusters
     */
    private void getClustersAndListings(final boolean resort) {
        // An empty filter shows zero results without any request. For a selected cart an empty
        // filter is expected, so it is not logged.
        if (Strings.isNullOrEmpty(viewResultsHelper.getSearchFilter())) {
            // log further details related to this cause of failure, if unexpected
            if (SearchFilterOrigin.SELECTED_CART != viewResultsHelper.getFilterOrigin()) {
                FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, String.format("Empty Search Filter for %s", viewResultsHelper.getFilterOrigin()));
            }
            onZeroResult();
            return;
        }

        // A new task manager replaces any earlier one. The progress overlay closes only after both
        // the list task and the map task have reported.
        taskManager = new TaskManager(new String[]{TASK_LIST, TASK_MAP}, new CompletionListener() {
            @Override
            public void complete(boolean succeeded) {
                ProgressBarDialog.hide(getFragmentManager(), PROGRESSBAR_TAG);
            }
        });

        // false leaves the list scroll position alone. Only sort changes ask for a scroll back to
        // the top.
        getListViewListings(false);
        updateClusterCountAndBounds(resort, new CompletionListener() {
            @Override
            public void complete(boolean succeeded) {
                if (succeeded) {
                    // With the map hidden, its task is marked done at once. The camera is still
                    // moved so that the map is current when the user switches to it.
                    if (ViewType.MAP != viewType) {
                        // map is not shown, so its task is done
                        taskManager.success(TASK_MAP);
                    }

                    // move the camera to show the new bounds
                    moveMap(boundsCameraUpdate, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // A finished move queries clusters within the new bounds. A cancelled
                            // move, such as one interrupted by a touch, queries nothing here; the
                            // camera listener handles it.
                            getClusters();
                        }

                        @Override
                        public void onCancel() {
                            // not entertaining this noise
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a request for the clusters to find bounds and get the number of clusters
     * @param updateBounds to update the bounds from these clusters
     */
    private void updateClusterCountAndBounds(final boolean updateBounds, final CompletionListener completionListener) {
        // call to get the count and the initial bounds
        Map<String, String> queries = new HashMap<>(1);
        queries.put("_filter", viewResultsHelper.getSearchFilter());
        String contactId = ContactCartHelperFactory.getInstance().getHelper().getContactId();
        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
        // With a contact set, the contact's cluster endpoint is used for both this request and
        // getClusters.
        Call<SparkResponse<ClustersResult>> call = contactId == null ? service.getListingClusters(queries) :
                service.getContactListingClusters(contactId, queries);
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ClustersResult>>(call) {
            @Override
            protected void apiFailure(ApiError apiError) {
                // handle error conditions
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A null error is treated as a programming error and thrown, after the
                    // activity checks.
                    if (apiError == null) {
                        throw new IllegalArgumentException("ApiError instance should never be null");
                    }

                    completionListener.complete(false);

                    // A 503 offers to rerun the whole load. A 400 after a drawn polygon only drops
                    // the polygon's zoom override. Other errors are reported, the map task is
                    // failed and the markers are cleared.
                    if (apiError.getHttpStatusCode() == 503) {
                        showRetryDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getClustersAndListings(true);
                            }
                        });
                    } else if (apiError.getHttpStatusCode() == 400 && drawnPolygonBoundsOverride != null) {
                        // drawn polygon was rejected, go back to not drawn on map state. aka original search.
                        FlurryUtil.logEvent(FlurryEvent.DRAW_ON_MAP_FAILURE);
                        drawnPolygonBoundsOverride = null;
                    } else {
                        ApiUtil.getInstance().handleRetrofitError(getActivity(), apiError);
                        taskManager.failure(TASK_MAP);

                        if (map != null) {
                            // clears any old markers from the map
                            map.clear();
                        }
                    }
                }
            }

            @Override
            protected void callCanceled() {
                super.callCanceled();
                completionListener.complete(false);
            }

            @Override
            protected void doHandleResult(SparkResponse<ClustersResult> result) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    final ClustersResult clustersResult = result.getResponseData().getResults().get(0);

                    // update UI text
                    updateClustersResultsCount(clustersResult.getClusters());
                    setResultsCountButtonListener();

                    // update bounds, handle cases for single cluster as well as multiple clusters, also for normal view (no drawn polygon)
                    // and the drawn polygon view
                    if (clusterListingsCount == 1) {
                        // zoom more if we only have a single listing, thus below check to compare with 1
                        filterBounds = clustersResult.getClusters().get(0).getLocation().toBounds();
                        updateBounds(filterBounds, MAP_PADDING);
                    } else {
                        filterBounds = clustersResult.getBounds();
                        // show whole mls if no bounds came back
                        if (filterBounds == null) {
                            Log.e(LOG_TAG, "null result bounds is possibly an api error");
                            filterBounds = MapUtil.initBoundsOnSetup(shouldZoomToUserLocation());
                        }

                        // use the mls bounds if the filter bounds contain them
                        LatLngBounds mlsBounds = MapUtil.fetchMlsBounds();
                        // When the filter bounds enclose the whole MLS area, the MLS bounds are
                        // used instead, until the bounds state reaches NORMAL.
                        if (isBoundsContained(filterBounds, mlsBounds) && mapBoundsState != MapUtil.MapBoundsState.NORMAL) {
                            filterBounds = mlsBounds;
                        }

                        // A zoom to the user's location wins over the filter bounds until the
                        // state reaches NORMAL. After that, bounds change only when updateBounds
                        // is true.
                        if (shouldZoomToUserLocation() && mapBoundsState != MapUtil.MapBoundsState.NORMAL) {
                            updateBounds(MapUtil.initBoundsToLocationWithFallback(filterBounds, shouldZoomToUserLocation()), MAP_PADDING);
                        } else if (updateBounds){
                            updateBounds(filterBounds, MAP_PADDING);
                        }
                    }
                    // A drawn shape overrides every bounds choice above and sets the state to
                    // NORMAL. The override is kept while the shape exists, so later reloads also
                    // zoom to it.
                    if (drawnPolygonBoundsOverride != null) {
                        FlurryUtil.logEvent(FlurryEvent.DRAW_ON_MAP_SUCCESS);
                        // zoom to the shape if we just drew it
                        mapBoundsState = MapUtil.MapBoundsState.NORMAL;
                        updateBounds(drawnPolygonBoundsOverride, MAP_PADDING);
                        if (location == null) {
                            drawnPolygonBoundsOverride = null;
                        }
                    }

                    completionListener.complete(true);
                }
            }

            // Containment is checked by the two corners of the MLS box. Filter bounds spanning
            // latitudes 30 to 40 contain an MLS box spanning 32 to 38.
            private boolean isBoundsContained(LatLngBounds bounds, LatLngBounds mlsBounds) {
                return bounds.contains(mlsBounds.northeast) && bounds.contains(mlsBounds.southwest);
            }
        });
    }

    /**
     * Gets cluster data from the API, draws the markers and moves the camera view.
     * Should only be called after updating the bounds, since this gets called to update view when centering map.
     */
    private void getClusters() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // will show an overlay as we make the request
            ProgressBarDialog.display(getFragmentManager(), PROGRESSBAR_TAG);

            Map<String, String> queryParams = new HashMap<>(3);
            queryParams.put("_filter", viewResultsHelper.getSearchFilter());
            queryParams.put("_expand", "Listings");

            // Clusters are queried only inside the current bounds. When no bounds are known yet,
            // the MLS bounds are used.
            Polygon location;
            if (bounds == null) {
                new RuntimeException().fillInStackTrace();
                location = Polygon.valueOf(MapUtil.fetchMlsBounds());
            } else {
                location = Polygon.valueOf(bounds);
            }

            queryParams.put("_location", location.getExpression());

            String contactId = ContactCartHelperFactory.getInstance().getHelper().getContactId();
            FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
            Call<SparkResponse<ClustersResult>> call = contactId == null ? service.getListingClusters(queryParams) :
                    service.getContactListingClusters(contactId, queryParams);
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ClustersResult>>(call) {
                @Override
                protected void apiFailure(ApiError apiError) {
                    super.apiFailure(apiError);

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        handleClustersFailure(getActivity(), apiError);
                    }
                }

                @Override
                protected void doHandleResult(SparkResponse<ClustersResult> sparkResponse) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        handleClustersSuccess(sparkResponse);
                    }
                }

            });
        } else {
            Log.w(LOG_TAG, "trying to update clusters and we are not attached to an activity");
        }
    }

    private void handleClustersFailure(FragmentActivity activity, ApiError apiError) {
        Log.w(LOG_TAG, "getClusters failure: " + apiError.getMessage());
        // A 408 timeout offers to retry only this cluster query. Any other error is reported and
        // fails the map task.
        if (apiError.getHttpStatusCode() == 408) {
            showRetryDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getClusters();
                }
            });
        } else {
            ApiUtil.getInstance().handleRetrofitError(activity, apiError);
            taskManager.failure(TASK_MAP);
        }
    }

    private void showRetryDialog(final DialogInterface.OnClickListener okClickListener) {
        GenericDialog dialog = GenericDialog.newInstance(getString(R.string.error_title), getString(R.string.error_msg_cluster_data));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                okClickListener.onClick(dialog, which);
            }
        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // don't show any markers
                taskManager.failure(TASK_MAP);
                map.clear();
            }
        });

        dialog.show(getFragmentManager(), "fragment_tag_generic_error_dialog");
    }

    private void handleClustersSuccess(SparkResponse<ClustersResult> sparkResponse) {
        ClustersResult clustersResult = sparkResponse.getResponseData().getResults().get(0);

        // clear any potentially old clusters and save the clusters if we refresh later on
        clusters = new ArrayList<>(clustersResult.getClusters());

        // handle case between user location and mls bounds
        if (MapUtil.MapBoundsState.INIT == mapBoundsState && shouldZoomToUserLocation()) {
            clustersResult.getClusters().size();
            // if the user location has 0 results, zoom out to the filter bounds and query again
            mapBoundsState = MapUtil.MapBoundsState.USER_LOCATION;
            if (clustersResult.getClusters().size() == 0) {
                // zoom on mls and recurse again
                mapBoundsState = MapUtil.MapBoundsState.NORMAL;
                updateBounds(filterBounds, MAP_PADDING);
                moveMap(boundsCameraUpdate, (GoogleMap.CancelableCallback) null);
                getClusters();
                return;
            }
        } else if (!bounds.equals(MapUtil.fetchMlsBounds())) {
            mapBoundsState = MapUtil.MapBoundsState.NORMAL;
        }

        // Markers are drawn only after the camera move finishes. A cancelled move leaves the map
        // without markers until the next query.
        moveMap(boundsCameraUpdate, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                drawMap(clusters);
            }

            @Override
            public void onCancel() {
                // not entertaining this noise
            }
        });
    }

    /**
     * Updates map bounds and bounds CameraUpdate
     * @param padding the map padding added to fit box
     */
    private void updateBounds(LatLngBounds newBounds, int padding) {
        // The bounds and their camera update are always replaced together, so the update never
        // points at stale bounds.
        bounds = newBounds;
        boundsCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }

    /**
     * Updates the clusters results count
     */
    private void updateClustersResultsCount(List<Cluster> clusters) {
        int count = countListings(clusters);
        mapResultsCountButton.setText(GeneralUtil.getResultsLabelWithCount(getActivity(), count));
        clusterListingsCount = count;
    }

    /**
     * The sum of the cluster counts, not the number of clusters. Clusters of 12, 1 and 40 give 53.
     */
    private int countListings(List<Cluster> clusters) {
        int count = 0;
        for (Cluster cluster : clusters) {
            count += cluster.getCount();
        }
        return count;
    }

    /**
     * Zoom to user location
     */
    private boolean shouldZoomToUserLocation() {
        // Saved, provided and address-type searches, collections and carts open on the MLS area.
        // Every other origin, including IN_APP_CREATED and HOT_SHEET, opens on the user's
        // location.
        boolean zoomToUserLocation;
        switch (viewResultsHelper.getFilterOrigin()) {
        // these search origins get a zoom level for the mls and any other option defaults to zooming to user location
        case PROVIDED_SEARCH:
        case SAVED_SEARCH:
        case COLLECTION:
        case SELECTED_CART:
        case ADDRESS:
        case MLS_NUM:
            zoomToUserLocation = false;
            break;
        default:
            zoomToUserLocation = true;
            break;
        }
        return zoomToUserLocation;
    }

    /**
     * Updates the adapters cursor used by the summary and gallery listViews. Resets the view listview
     * to the start position.
     */
    private void getListViewListings(final boolean resort) {
        // The local cache and pagination are reset before fetching, so the list starts again from
        // the first page under the current filter and sort. With resort, both lists scroll back to
        // the top once the fetch succeeds.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // will show an overlay as we make the request
            ProgressBarDialog.display(getFragmentManager(), PROGRESSBAR_TAG);

            // get more results from api in the background
            viewResultsHelper.getListingCacheHelper().setFilter(viewResultsHelper.getSearchFilter());
            viewResultsHelper.getListingCacheHelper().setSortOrder(FlexMlsApplication.getInstance().getDataManager().getSortOrder());
            // clear the local listing cache
            viewResultsHelper.getListingCacheHelper().deleteLocalCache();
            viewResultsHelper.getListingCacheHelper().resetPagination();
            viewResultsHelper.getListingCacheHelper().getMore(new CompletionListener() {
                @Override
                public void complete(boolean succeeded) {
                    if (succeeded && resort) {
                        summaryListView.setSelection(0);
                        galleryListView.setSelection(0);
                    }
                }
            });
        } else {
            Log.w(LOG_TAG, "trying to update listings list views and we are not attached to an activity");
        }
    }

    /**
     * Populates the Sorts options dialog with data from the built-in options and custom options
     */
    private void getCustomSorts() {
        // The sort list is set to empty before the request, so onResume does not start a second
        // request while this one is still running.
        customSorts = new ArrayList<>();
        setupStandardSorts();

        //populate custom sorts
        BaseCallback<SparkResponse<Sort>> callback = new BaseCallback<SparkResponse<Sort>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getCustomSorts()) {
            @Override
            protected void doHandleResult(SparkResponse<Sort> response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    customSorts = response.getResponseData().getResults();
                    // The header and custom entries are added only when at least one custom sort
                    // exists.
                    if (customSorts.size() > 0) {
                        setupCustomSorts();
                    }
                }
            }
        };
        CallExecutor.getInstance().executeCall(callback);
    }

    private void getCustomSort(final Dialog dialog, final String sortName, final String id) {
        BaseCallback<SparkResponse<Sort>> callback = new BaseCallback<SparkResponse<Sort>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getCustomSort(id)) {
            @Override
            protected void doHandleResult(SparkResponse<Sort> response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Sort loadedSort = response.getResponseData().getResults().get(0);
                    // A sort with invalid fields is not applied. The sort dialog stays open behind
                    // the warning.
                    if (!loadedSort.validateFields()) {
                        String eventString = String.format("invalid Fields in Sort %s", id);
                        FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, eventString);
                        SimpleDialog.newInstance(getString(R.string.warning), getString(R.string.error_msg_sort))
                        .setPositiveButton(R.string.ok)
                        .show(getFragmentManager());
                        return;
                    }
                    FlexMlsApplication.getInstance().getDataManager().setSort(loadedSort.getOrderByString(), loadedSort.getName());
                    // reload listing data
                    getListViewListings(true);
                    sortHeader.setText(sortName);
                    dialog.dismiss();
                }
            }
        };
        CallExecutor.getInstance().executeCall(callback);
    }

    /**
     * Layout of sortItems: the standard sorts are at 0 to standardSortsCount - 1, the "my sorts"
     * header is at standardSortsCount, and the custom sorts follow it. Only sorts whose field
     * exists and is searchable are listed.
     */
    private void setupStandardSorts() {
        // list items for dialog selector view
        sortItems = new ArrayList<>();
        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();

        sortItems.add(StandardSort.RecommendedOrder.getListItem());

        Field field = dataManager.getField(StandardFieldName.ModificationTimestamp.name());
        if (field != null && field.isSearchable()) {
            sortItems.add(StandardSort.ModificationTimestampDescending.getListItem());
        }
        field = dataManager.getField(StandardFieldName.CurrentPrice.name());
        if (field != null && field.isSearchable()) {
            sortItems.add(StandardSort.CurrentPriceAscending.getListItem());
            sortItems.add(StandardSort.CurrentPriceDescending.getListItem());
        }
        field = dataManager.getField(StandardFieldName.MlsStatus.name());
        if (field != null && field.isSearchable()) {
            sortItems.add(StandardSort.MlsStatusAscending.getListItem());
        }
        field = dataManager.getField(StandardFieldName.City.name());
        if (field != null && field.isSearchable()) {
            sortItems.add(StandardSort.CityAscending.getListItem());
        }
        field = dataManager.getField(StandardFieldName.DaysOnMarket.name());
        if (field != null && field.isSearchable()) {
            // The days-on-market sorts are shown under the field's own label.
            // lookupOrderByFromDisplayName must then resolve that same label back to its sort.
            StandardSort.DOMAscending.setDisplayName(field.getLabel());
            sortItems.add(StandardSort.DOMAscending.getListItem());
        }
        field = dataManager.getField(StandardFieldName.CumulativeDaysOnMarket.name());
        if (field != null && field.isSearchable()) {
            StandardSort.CDOMAscending.setDisplayName(field.getLabel());
            sortItems.add(StandardSort.CDOMAscending.getListItem());
        }
        field = dataManager.getField(StandardFieldName.BedsTotal.name());
        if (field != null && field.isSearchable()) {
            sortItems.add(StandardSort.BedsTotalAscending.getListItem());
        }
        field = dataManager.getField(StandardFieldName.BathsTotal.name());
        if (field != null && field.isSearchable()) {
            sortItems.add(StandardSort.BathsTotalAscending.getListItem());
        }

        standardSortsCount = sortItems.size();

        setupSearchHeader();
    }

    /**
     * Adds the custom sort options to the existing options
     */
    public void setupCustomSorts() {
        if (getResources() != null) {
            // other option
            HeaderItem customHeader = new HeaderItem(getResources().getString(R.string.my_sorts));
            sortItems.add(customHeader);
            // add custom sorts
            for (Sort sort : customSorts) {
                sortItems.add(new ListItem(sort.getName(), -1));
            }
        }
    }

    public void setupSearchHeader() {
        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        sortHeader.setText(dataManager.getSortName());
    }

    /**
     * Called when user taps the sort header.
     * Opens a dialog that shows the standard and custom sort options.
     */
    private void showSortDialog() {

        // The sort dialog is rebuilt on every tap from the current sortItems, so custom sorts that
        // arrive later appear next time.
        final Dialog sortDialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.sorts_dialog, null);

        // set cancel option for dialog
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortDialog.dismiss();
            }
        });

        TextView standardSortsHeaderView = (TextView) view.findViewById(R.id.standard_sort_header);
        standardSortsHeaderView.setText(R.string.standard_sorts);

        ListView listView = (ListView) view.findViewById(R.id.sort_list_view);
        listView.setSelector(R.drawable.pressable_selector);

        final ItemAdapter sortAdapter = new ItemAdapter(getActivity(), sortItems);
        listView.setAdapter(sortAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header check comes first, since the header is not a sort. Choosing the sort
                // already in use just closes the dialog.
                if (position == standardSortsCount) {
                    // header was clicked
                    Log.w(LOG_TAG, "Ran into sort header, returning");
                } else if (sortAdapter.getItem(position).getTitle().
                        equals(FlexMlsApplication.getInstance().getDataManager().getSortName())) {
                    // same sort option was selected, exit out of dialog & return
                    Log.i(LOG_TAG, String.format("Selected same sort %s returning.", sortAdapter.getItem(position).getTitle()));
                    sortDialog.dismiss();
                } else if (position < standardSortsCount) {
                    // standard sort was selected
                    Item item = sortAdapter.getItem(position);
                    // update adapter with new sort and pull listings
                    Log.i(LOG_TAG, "Ran into standard sort " + item.getTitle());
                    String sortValue = StandardSort.lookupOrderByFromDisplayName(item.getTitle());
                    FlexMlsApplication.getInstance().getDataManager().setSort(sortValue, item.getTitle());
                    // reload listing data
                    getListViewListings(true);
                    sortHeader.setText(item.getTitle());
                    sortDialog.dismiss();
                } else {
                    // custom sort was selected
                    Item item = sortAdapter.getItem(position);
                    Log.i(LOG_TAG, "Kicking off custom sort " + item.getTitle());
                    // The offset skips the standard sorts and the header. With 5 standard sorts,
                    // position 7 is customSorts[1].
                    Sort customSort = customSorts.get(position - standardSortsCount - 1);
                    getCustomSort(sortDialog, item.getTitle(), customSort.getId());
                }
            }
        });

        sortDialog.setContentView(view);
        sortDialog.show();
    }

    @Override
    public void onFragmentResult(RequestCode requestCode, ResultCode resultCode, Intent data) {
        switch (requestCode) {
        case CHANGE_FILTER:
            filterButton.setEnabled(true);
            updateToLatestFilter();
            break;
        case CONFIRM_CLEAR_SELECTION:
            if (ResultCode.OK == resultCode) {
                BaseSelectedCollection.getInstance().clearListings();
                BaseSelectedCollection.getInstance().saveState();
                dismiss();
            }
            break;
        case RENAME:
            onSearchRenamed(data);
            break;
        case LISTING_ACTION:
            switch(resultCode) {
            case LISTING_DESELECTED:
                onListingsDeselected(data);
                break;
            case LISTING_REMOVED:
                onListingRemoved(data);
                break;
            default:
                FlurryUtil.logEvent(FlurryEvent.ILLEGAL_ARGUMENT,
                  String.format("onFragmentResult called: %s, %s", requestCode, resultCode));
            }
            break;
        default:
            FlurryUtil.logEvent(FlurryEvent.ILLEGAL_ARGUMENT,
              String.format("onFragmentResult called: %s, %s", requestCode, resultCode));
            break;
        }
    }

    private void onSearchRenamed(Intent data) {
        String newName = data.getStringExtra("args_key_name");
        viewResultsHelper.setFilterTitle(newName);
        toolbar.setTitle(newName);
    }

    private void onListingsDeselected(Intent data) {
        ArrayList<String> listingIds = data.getStringArrayListExtra("listing_ids");
        // If every loaded listing was deselected, nothing is left to show, so the view closes.
        if (listingIds.size() == viewResultsHelper.getListingCacheHelper().getTotalRows()) {
            dismiss();
        } else {
            // not all listings unselected, replace original selection space with updated selection
            if (SearchFilterOrigin.SELECTED_CART == viewResultsHelper.getFilterOrigin()) {
                viewResultsHelper.setSimpleFilterString(BaseSelectedCollection.getInstance().getFilter());
                getClustersAndListings(true);
            }
        }
    }

    private void onListingRemoved(Intent data) {
        if (SearchFilterOrigin.COLLECTION == viewResultsHelper.getFilterOrigin()) {
            getClustersAndListings(true);
        }
    }

    private void onRecommendedCartUpdate() {
        // update recommended cart, then refresh the gallery list
        CartUtil.getCartByName(VOWPortalCart.Recommended.name(), new TaskListener<ListingCart>() {
            @Override
            public void finish(boolean succeeded, ListingCart listingCart) {
                ((BaseAdapter) galleryListView.getAdapter()).notifyDataSetChanged();
            }
        }, true);
    }

    /**
     * Loader data corresponding to the summary and gallery listviews. Updates the results count text and the menu.
     */
    protected class LoaderCallbackHandler implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Only the summary adapter drives the list task. Its first load, made before any fetch, is
         * skipped. After that, a non-empty result reports success on the next main-loop turn, and
         * an empty one reports after 1250 ms.
         */
        private final SimpleCursorAdapter adapter;
        private boolean firstLoad;
        private int loadedResultsCount;

        protected LoaderCallbackHandler(SimpleCursorAdapter adapter) {
            this.adapter = adapter;
            firstLoad = true;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = ListingDbHelper.LISTING_ALL_COLUMNS;
            return new CursorLoader(getActivity(), viewResultsHelper.getListingsProvider(), projection, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            adapter.swapCursor(data);
            loadedResultsCount = data.getCount();

            int totalListingsCount = viewResultsHelper.getListingCacheHelper().getTotalRows();
            if (summaryListAdapter == adapter) {
                // for now showing the progressbar till the summary listings come back
                if (firstLoad) {
                    firstLoad = false;
                } else if (totalListingsCount> 0) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            taskManager.success(TASK_LIST);
                        }
                    });
                } else {
                    // artificially inserts a wait time to allow the progressbar to show and not show flicker
                    final Handler mainThreadHandler = new Handler();
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mainThreadHandler.post(new Runnable() {
                                public void run() {
                                    taskManager.success(TASK_LIST);
                                }
                            });
                        }
                    }, 1250);
                }
            }

            String countText = GeneralUtil.getResultsLabelWithCount(getActivity(), totalListingsCount);
            resultsCountTextView.setText(countText);
            menuManager.updateMenu(viewResultsHelper, totalListingsCount);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            adapter.swapCursor(null);
        }
    }

    private void onZeroResult() {
        resultsCountTextView.setText(R.string.zero_result);
        summaryListAdapter.swapCursor(null);
        summaryListAdapter.notifyDataSetChanged();
        SimpleCursorAdapter adapter = ((SimpleCursorAdapter) galleryListView.getAdapter());
        adapter.swapCursor(null);
        adapter.notifyDataSetChanged();
        if (map != null) {
            map.clear();
        }
        mapResultsCountButton.setText(R.string.zero_result);
    }

    /**
     * The switch stays disabled until the saved search is found. The listener is attached after
     * setChecked, so setting the initial state sends no subscription request.
     */
    private void prepSubscriptionsSwitch() {
        // need the news feed id to subscribe
        Map<String, String> queries = new HashMap<>(1);
        queries.put("_expand", "NewsFeeds");
        GeneralUtil.getUserSession().getSavedSearchForContact(queries, viewResultsHelper.getContactId(),
          viewResultsHelper.getSavedSearchId(), new RetrofitCompletionCallback<SavedSearch>() {
            @Override
            public void success(SavedSearch savedSearch) {
                BaseResultsFragment.this.savedSearch = savedSearch;
                if (savedSearch != null) {
                    subscriptionSwitch.setEnabled(true);
                    subscriptionSwitch.setChecked(BaseResultsFragment.this.savedSearch.isActiveSubscription());
                    subscriptionSwitch.setOnCheckedChangeListener(new SubscriptionSwitchListener());
                } else {
                    subscriptionSwitch.setOnCheckedChangeListener(null);
                    subscriptionSwitch.setChecked(false);
                    subscriptionSwitch.setEnabled(false);
                }
            }

            // On failure the switch is turned off and disabled with the listener detached, so no
            // request is sent. The listener is attached again afterwards.
            @Override
            public void failure(Throwable cause) {
                try {
                    // prevent triggering of event listener till done changing state
                    subscriptionSwitch.setOnCheckedChangeListener(null);
                    // reset state and disable switch
                    subscriptionSwitch.setChecked(false);
                    subscriptionSwitch.setEnabled(false);

                } finally {
                    // re-enable event listener
                    subscriptionSwitch.setOnCheckedChangeListener(new SubscriptionSwitchListener());
                }
            }
        });
    }

    /**
     * Turning the switch on reuses the first news feed, or creates one named after the saved
     * search. It sets email notifications and links the feed to the saved search id. The returned
     * feed is appended to the list, and get(0) keeps reading the first entry.
     */
    private class SubscriptionSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                NewsFeed newsFeed;
                boolean hasNewsFeed = false;

                if (BaseResultsFragment.this.savedSearch.getNewsFeeds().isEmpty()) {
                    newsFeed = new NewsFeed();
                    newsFeed.setName(savedSearch.getName());
                } else {
                    newsFeed = savedSearch.getNewsFeeds().get(0);
                    hasNewsFeed = true;
                }
                newsFeed.setActive(true);
                newsFeed.setNotificationsActive(true);
                newsFeed.setUseDefaultEvents(true);
                Set<String> notificationMethods = new HashSet<>();
                notificationMethods.add("Email");
                newsFeed.setNotificationMethods(notificationMethods);

                Subscription subscription = new Subscription();
                subscription.setId(viewResultsHelper.getSavedSearchId());
                newsFeed.setSubscription(subscription);

                SparkRequest<NewsFeed> sparkRequest = new SparkRequest<>();
                sparkRequest.setData(newsFeed);


                if (hasNewsFeed) {
                    // update the existing news feed
                    CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<NewsFeed>>(FlexMlsServiceFactory.instance().getEmissaryApiService().updateNewsFeedSubscriptionForContact(
                      viewResultsHelper.getContactId(), newsFeed.getId(), sparkRequest)) {
                        @Override
                        protected void doHandleResult(SparkResponse<NewsFeed> sparkResponse) {
                            BaseResultsFragment.this.savedSearch.getNewsFeeds().add(sparkResponse.getResponseData().getResults().get(0));
                            UiUtil.showToast(R.string.subscribe_to_saved_seard_success);
                        }

                        @Override
                        protected void callFailed(Throwable cause) {
                            subscriptionFailure();
                        }
                    });
                } else {
                    // no news feed exists, so create a new one
                    CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<NewsFeed>>(FlexMlsServiceFactory.instance().getEmissaryApiService().subscribeNewsFeedForContact(
                      viewResultsHelper.getContactId(), sparkRequest)) {
                        @Override
                        protected void doHandleResult(SparkResponse<NewsFeed> sparkResponse) {
                            BaseResultsFragment.this.savedSearch.getNewsFeeds().add(sparkResponse.getResponseData().getResults().get(0));
                            UiUtil.showToast(R.string.subscribe_to_saved_seard_success);
                        }

                        @Override
                        protected void callFailed(Throwable cause) {
                            subscriptionFailure();
                        }
                    });
                }
            } else {
                // Turning the switch off with no news feed sends nothing.
                NewsFeed newsFeed;
                if (savedSearch.getNewsFeeds().isEmpty()) {
                    newsFeed = null;
                } else {
                    newsFeed = savedSearch.getNewsFeeds().get(0);
                }
                if (newsFeed != null) {
                    newsFeed.setActive(false);
                    newsFeed.setNotificationsActive(false);

                    SparkRequest<NewsFeed> sparkRequest = new SparkRequest<>();
                    sparkRequest.setData(newsFeed);

                    CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<NewsFeed>>(FlexMlsServiceFactory.instance().getEmissaryApiService().updateNewsFeedSubscriptionForContact(
                      viewResultsHelper.getContactId(), newsFeed.getId(), sparkRequest)) {
                        @Override
                        protected void doHandleResult(SparkResponse<NewsFeed> sparkResponse) {
                            UiUtil.showToast(R.string.unsubscribe_to_saved_search_success);
                        }

                        @Override
                        protected void callFailed(Throwable cause) {
                            // The switch is set back to on with the listener detached, so the
                            // revert does not send another request.
                            super.callFailed(cause);

                            try {
                                // prevent triggering of event listener till done changing state
                                subscriptionSwitch.setOnCheckedChangeListener(null);
                                // reset state
                                subscriptionSwitch.setChecked(true);
                            } finally {
                                // re-enable event listener
                                subscriptionSwitch.setOnCheckedChangeListener(new SubscriptionSwitchListener());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The switch goes back to off without firing the listener. It stays enabled, so the user can
     * try again.
     */
    private void subscriptionFailure() {
        try {
            // prevent triggering of event listener till done changing state
            subscriptionSwitch.setOnCheckedChangeListener(null);
            // reset state, keep switch visible
            subscriptionSwitch.setChecked(false);
        } finally {
            // re-enable event listener
            subscriptionSwitch.setOnCheckedChangeListener(new SubscriptionSwitchListener());
        }
    }

    /**
     * Checks if we need to get more on listing scroll
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // More listings are fetched when the last visible row is within 2 rows of the end.
            // With 50 rows, 40 + 8 = 48 is not below 48, so the fetch runs; 39 + 8 = 47 returns
            // early. hasMore and the fetching flag keep one page from being requested twice.
            if (totalItemCount > 0) {
                if (firstVisibleItem + visibleItemCount < totalItemCount - 2) {
                    // not within 2 items of last item
                    return;
                }
                // near end of list
                if (viewResultsHelper.getListingCacheHelper().hasMore() && !viewResultsHelper.getListingCacheHelper().isFetchingData()) {
                    // Paging uses a task manager with the list task only, so the overlay does not
                    // wait on the map.
                    taskManager = new TaskManager(new String[]{TASK_LIST}, new CompletionListener() {
                        @Override
                        public void complete(boolean succeeded) {
                            ProgressBarDialog.hide(getFragmentManager(), PROGRESSBAR_TAG);
                        }
                    });
                    ProgressBarDialog.display(getFragmentManager(), PROGRESSBAR_TAG);

                    viewResultsHelper.getListingCacheHelper().getMore(new CompletionListener() {
                        @Override
                        public void complete(boolean succeeded) {
                            // do nothing right now
                        }
                    });
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Any map or list task that has not reported yet is failed, so the progress overlay closes.
     * wasCancelled then records whether the load finished, and onResume reloads if it did not.
     */
    @Override
    public void onStop() {
        super.onStop();
        // close progress bars if stopping activities for another activity or whatnot
        if (null != taskManager) {
            taskManager.failIfNotRan(TASK_MAP);
            taskManager.failIfNotRan(TASK_LIST);
            wasCancelled = !taskManager.allTasksSuccessful();
        }
        ProgressBarDialog.hide(getFragmentManager(), PROGRESSBAR_TAG);
   }
}
