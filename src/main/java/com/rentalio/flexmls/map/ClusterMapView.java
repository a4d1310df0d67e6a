package com.rentalio.flexmls.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.Cluster;
import com.rentalio.flexmls.api.ClustersResult;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.LocationItem;
import com.rentalio.flexmls.api.LocationItemExt;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.events.SearchResultsEvent;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.listingactions.ContactCartHelperFactory;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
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
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Map of listing clusters for one search tab. The flow is: getClusterCountAndBounds →
 * onBoundsSuccess (choose bounds, move camera) → getClusters → onClustersSuccess (move camera) →
 * drawMap. It also lets the user draw a polygon that is added to the filter as a boundary.
 */
public class ClusterMapView extends ChattyMapView {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(ClusterMapView.class);

    private static final int MAP_PADDING = 50;
    private static final int MAP_PADDING_ZERO = 0;

    private static final int CAMERA_CHANGE_REQUERY_DELAY = 500;

    public enum DrawerState {
        OFF, ON, DRAWN
    }

    private GoogleMap map;
    private MapUtil.MapBoundsState mapBoundsState = MapUtil.MapBoundsState.INIT;

    private View mapLocationButton;
    private View mapLayerButton;
    private TextView mapResultsCountButton;

    private LatLngBounds bounds;
    private LatLngBounds filterBounds;
    private int totalListingsCount;
    private int currentListingsCount;
    private ArrayList<Cluster> clusters = null;
    private Map<String, Cluster> markerToCluster;
    private Map<String, Listing> markerToListing;
    private int tabIndex;
    private ViewResultsHelper viewResultsHelper;
    private SplitViewHelper.ListingPageChangeListener pageChangeListener;
    private Marker lastOpenedMarker;
    private CameraChangeListener cameraChangeListener;
    private int mapMovedByUserCount;
    private MarkerClickListener markerClickListener;

    private boolean blockDrawMarkers;

    // for drawing on the map
    private View drawLayer;
    // current polygon that exists on the map, if it exists
    private Shape location;
    private CompletionListener resetCallback;
    // bounds that are saved from the drawn polygon to be used when the map moves to the updated filter
    private LatLngBounds drawnPolygonBoundsOverride;

    private CameraUpdate boundsCameraUpdate;

    private Drawer drawer;
    private SplitViewHelper splitViewHelper;
    private Cluster bigCluster;
    private List<Listing> oldSplitViewListings;
    private TaskManager taskManager;

    public ClusterMapView(final Context context) {
        super(context);
    }

    public ClusterMapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void resume() {
        // close bottom sheet if progress bar is showing
        if (splitViewHelper.isProgressBarVisible() && lastOpenedMarker != null) {
            splitViewHelper.hideListing();
        }
    }

    public void saveInstanceState(final Bundle outState) {
        outState.putParcelable("args_key_bounds", bounds);
        outState.putParcelable("args_key_initial_bounds", filterBounds);
        outState.putInt("args_key_map_bounds_state", mapBoundsState.ordinal());
        // clusters may still be null here if no query has completed yet.
        outState.putParcelableArrayList("args_key_clusters", clusters);
        outState.putInt("args_key_split_view_index", splitViewHelper.getIndex());
        outState.putInt("args_key_map_draw_on", drawer.getState().ordinal());
        outState.putParcelable("args_key_map_location", location);
    }

    public void restoreInstanceState(Bundle savedState) {
        bounds = savedState.getParcelable("args_key_bounds");
        filterBounds = savedState.getParcelable("args_key_initial_bounds");
        // Enum ordinals must match those written in saveInstanceState. Reordering MapBoundsState
        // or DrawerState constants would restore the wrong values.
        mapBoundsState = MapUtil.MapBoundsState.values()[savedState.getInt("args_key_map_bounds_state")];
        clusters = savedState.getParcelableArrayList("args_key_clusters");
        splitViewHelper.setIndex(savedState.getInt("args_key_split_view_index"));
        // setState is used rather than changeState, so restoring does not clear the map or change
        // the filter.
        drawer.setState(DrawerState.values()[savedState.getInt("args_key_map_draw_on")]);
        location = savedState.getParcelable("args_key_map_location");
    }

    public void setTaskManager(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public void init(final int tabIndex, final ResultsOrigin origin, final View container, final CompletionListener resetCallback) {
        this.tabIndex = tabIndex;
        this.viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelper(origin, tabIndex);
        this.resetCallback = resetCallback;

        drawLayer = container.findViewById(R.id.map_draw_layer);
        mapLocationButton = container.findViewById(R.id.map_location_button);
        mapLayerButton = container.findViewById(R.id.map_layer_button);
        mapResultsCountButton = (TextView) container.findViewById(R.id.map_results_count_button);

        final FragmentActivity activity = GeneralUtil.getActivity(getContext());
        // With a bad activity this returns before the split view, the map and the drawer are set
        // up.
        if (GeneralUtil.isBadActivity(activity)) {
            return;
        }

        final View splitViewLayout = container.findViewById(R.id.split_view_layout);

        splitViewHelper = new SplitViewHelper(activity, splitViewLayout, origin);

        if (pageChangeListener != null) {
            splitViewHelper.getListingPager().removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new SplitViewHelper.ListingPageChangeListener(splitViewHelper, bigCluster,
                viewResultsHelper, new TaskListener<Marker>() {
            @Override
            public void finish(boolean result, Marker object) {
                openMarker(object);
            }
        });
        splitViewHelper.getListingPager().addOnPageChangeListener(pageChangeListener);

        setupMap();

        setMotionEventListener(new MotionEventListener() {
            @Override
            public void onMotionEvent(MotionEvent event) {
                // Any touch re-attaches the camera listener, so movements made by the user trigger
                // a re-query.
                setIgnoreCameraChange(false);
                closeMarker();
                splitViewHelper.hideListing();

                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (isMotionEventBeyondTouchSlop(event)) {
                        // These counts are read and reset by CameraChangeListener.onCameraChange2.
                        mapMovedByUserCount++;
                    }
                }
            }
        });

        drawer = new Drawer();
        drawLayer.setOnTouchListener(drawer);
    }

    private void initSplitView() {
        setIgnoreCameraChange(true);
        splitViewHelper.initView();
    }

    public void updateToLatestFilter() {
        if (!viewResultsHelper.getLocationItemHolder().containsBoundary()) {
            // setState is used rather than changeState, so the map is not cleared and
            // resetCallback is not invoked.
            this.location = null;
            drawer.setState(DrawerState.OFF);
        }
    }

    private void setupMap() {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                ClusterMapView.this.map = map;

                final FragmentActivity activity = GeneralUtil.getActivity(getContext());
                if (GeneralUtil.isBadActivity(activity)) {
                    return;
                }
                if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    ClusterMapView.this.map.setMyLocationEnabled(true);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    }
                }
                // The built-in location button is hidden; mapLocationButton takes its place.
                ClusterMapView.this.map.getUiSettings().setMyLocationButtonEnabled(false);

                // Padding is 16 dp on the left and 64 dp at the bottom; the top and right have
                // none.
                ClusterMapView.this.map.setPadding(UiUtil.dpToPx(16), MAP_PADDING_ZERO, MAP_PADDING_ZERO, UiUtil.dpToPx(64));

                mapLayerButton.setOnClickListener(new MapUtil.MapTypesButtonClickListener(activity, ClusterMapView.this.map));

                mapLocationButton.setOnClickListener(new MapUtil.MyLocationButtonClickListener(activity,
                        ClusterMapView.this.map, new CompletionListener() {
                    @Override
                    public void complete(boolean success) {

                    }
                }));

                mapResultsCountButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is re-attached so that the zoom to filterBounds re-queries
                        // clusters.
                        setIgnoreCameraChange(false);
                        ClusterMapView.this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(filterBounds, MAP_PADDING));
                    }
                });

                boundsCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, MAP_PADDING);

                // init map event re-query listener but keep it inactive until initial zoom finishes
                cameraChangeListener = new CameraChangeListener();

                // on first run, zoom smartly to user's current location or current data
                if (bounds == null) {
                    // zoom to bounds where clusters might exist
                    updateBounds(MapUtil.initBoundsOnSetup(shouldZoomToUserLocation()), MAP_PADDING_ZERO, true);
                }

                // On first setup, updateBounds above is called with the event suppressed, so no
                // MAP_BOUNDS_UPDATE is posted before the map is shown.
                showMap(boundsCameraUpdate);

                markerClickListener = new MarkerClickListener();
                ClusterMapView.this.map.setOnMarkerClickListener(markerClickListener);
            }
        });
    }


    // wrappers for {@link moveMap} methods (see comments on these methods)

    private void showMap(final CameraUpdate cameraUpdate) {
        if (map == null) {
            return;
        }

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // A dead observer cannot take listeners, so in that case no move happens.
        if (!viewTreeObserver.isAlive()) {
            return;
        }
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so the map is moved only
                // once per showMap call.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                moveMap(cameraUpdate, clusters);
            }
        });
    }

    /**
     * Guards against the failure scenario:
     * java.lang.IllegalStateException: CameraUpdate must have either bounds or a center and zoom.
     * <p/>
     * Animates the camera and draws the given clusters once the animation time has passed; if the
     * map isn't ready yet, moves the camera once the map has loaded instead.
     */
    private void moveMap(final CameraUpdate cameraUpdate, final List<Cluster> clusters) {
        try {
            setIgnoreCameraChange(true);
            // The animation lasts 250 ms. The timer below waits the same 250 ms before drawing, so
            // markers are drawn after the camera has arrived.
            map.animateCamera(cameraUpdate, 250, null);
            final Timer timer = new Timer();
            // The Handler is bound to the calling thread's looper. The TimerTask runs on the
            // Timer's own thread and posts back through it.
            final Handler mainThreadHandler = new Handler();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (clusters != null) {
                                drawMap(clusters);
                            }
                        }
                    });
                }
            }, 250L);
        } catch (IllegalStateException setOnMapLoadedCallbackTmp) {
            // This runs when animateCamera threw IllegalStateException. The move is deferred until
            // the map has loaded, and the camera listener is re-attached at that point.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    setIgnoreCameraChange(false);
                    map.moveCamera(cameraUpdate);
                }
            });
        }
    }

    /**
     * Guards against the failure scenario:
     * java.lang.IllegalStateException: CameraUpdate must have either bounds or a center and zoom.
     * <p/>
     * Animates the camera with the given callback; if the map isn't ready yet, marks the map task as
     * failed and moves the camera once the map has loaded instead.
     */
    private void moveMap(final CameraUpdate cameraUpdate, final GoogleMap.CancelableCallback callback) {
        try {
            setIgnoreCameraChange(true);
            // the map may not be ready yet
            if (map == null || cameraUpdate == null) {
                return;
            }
            map.animateCamera(cameraUpdate, 250, callback);
        } catch (IllegalStateException setOnMapLoadedCallbackTmp) {
            taskManager.failure("task_map");
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (cameraUpdate != null) {
                        setIgnoreCameraChange(false);
                        map.moveCamera(cameraUpdate);
                    }
                }
            });
        }
    }

    /**
     * Centers the camera on the given position, or moves there once the map has loaded if it
     * isn't ready yet.
     */
    private void moveMap(final LatLng latLng, final GoogleMap.CancelableCallback callback) {
        try {
            setIgnoreCameraChange(true);
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng), 250, callback);
        } catch (IllegalStateException setOnMapLoadedCallbackTmp) {
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            });
        }
    }


    private boolean shouldZoomToUserLocation() {
        boolean shouldZoomToUserLocation;

        // Origins that define their own result set never zoom to the user's location. All other
        // origins do.
        switch (viewResultsHelper.getFilterOrigin()) {
            case PROVIDED_SEARCH:
            case SAVED_SEARCH:
                // fall through
            case COLLECTION:
            case SELECTED_CART:
                // fall through
            case ADDRESS:
            case MLS_NUM:
                shouldZoomToUserLocation = false;
                break;
            default:
                shouldZoomToUserLocation = true;
        }

        return shouldZoomToUserLocation;
    }


    public int getTotalListingsCount() {
        return totalListingsCount;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    private void updateBounds(final LatLngBounds bounds, final int padding) {
        // unless otherwise specified, when updating bounds we do not suppress a data refresh
        updateBounds(bounds, padding, false);
    }

    private void updateBounds(final LatLngBounds bounds, final int padding, final boolean suppressEvent) {
        this.bounds = bounds;
        this.boundsCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        if (!suppressEvent) {
            EventBus.getDefault().post(new SearchResultsEvent(tabIndex, SearchResultsEvent.Type.MAP_BOUNDS_UPDATE));
        }
    }

    private void drawMap(List<Cluster> clusters) {
        if (map == null || getContext() == null) {
            return;
        }
        // The selection is captured before the split view's listings are cleared, so it can be
        // re-selected after the redraw.
        Listing selectedListing = splitViewHelper.getCurrentSelectedListing();
        // The lookup maps are rebuilt on every draw, since map.clear() below discards the markers
        // whose ids they held.
        markerToCluster = new HashMap<>();
        markerToListing = new HashMap<>();
        splitViewHelper.getListings().clear();
        splitViewHelper.getListingToMarker().clear();

        map.setOnMapClickListener(new MapClickListener());
        map.setInfoWindowAdapter(new MapUtil.MapInfoWindowAdapter(LayoutInflater.from(getContext()), null, markerToListing));

        drawMarkers(clusters, selectedListing);
    }

    private void drawMarkers(List<Cluster> clusters, Listing selectedListing) {

        // after a user draws on the map, the map needs to clear all markers before displaying the polygon
        // when we set the polygon to the map again, this causes the map to refresh and query. this in turn
        // clears the map again so that it can place a next set of markers
        // this block of code prevents that second clearing of the map so that the polygon is not removed
        if (blockDrawMarkers) {
            // if the polygon still doesn't show on the map, no need to continue
            if (location == null) {
                // This draw still reports an outcome for task_map, even though it stops early.
                taskManager.failure("task_map");
                blockDrawMarkers = false;
                return;
            } else {
                // if the polygon has appeared, then continue populating markers
                blockDrawMarkers = false;
            }
        }

        long timeStart = SystemClock.elapsedRealtime();

        // Clearing the map also removes any drawn polygon, which is why the polygon is redrawn
        // next.
        map.clear();

        // The cast below assumes location holds a Polygon, as drawAndQuerySimplifiedGeometry sets
        // it.
        if (location != null) {
            // keep the polygon drawn on the map if it exists
            drawer.drawPolygon((Polygon) this.location);
        }

        timeStart = SystemClock.elapsedRealtime();

        LinkedList<Listing> listings = new LinkedList<>();

        final FragmentActivity activity = GeneralUtil.getActivity(getContext());
        if (GeneralUtil.isBadActivity(activity)) {
            return;
        }

        Marker marker;
        for (Cluster cluster : clusters) {
            int clusterCount = cluster.getCount();
            List<Listing> clusterListings = cluster.getListings();
            // Clusters with a count from 1 to 20 are expanded into individual listing markers.
            // Clusters with a count of 0 or more than 20 are drawn as a single cluster marker. A
            // count that does not match the number of listings is only logged, and the listings
            // actually present are used.
            if (1 <= clusterCount && clusterCount <= 20) {
                if (clusterCount != clusterListings.size()) {
                    Log.e(LOG_TAG, String.format("Cluster listing contents doesn't match its count. Count: %s, Actual: %s", clusterCount, clusterListings.size()));
                    getResources();
                }
                listings.addAll(cluster.getListings());
            } else {
                marker = MapUtil.drawMarker(activity, map, cluster);
                markerToCluster.put(marker.getId(), cluster);
            }
        }

        splitViewHelper.onDataChanged(listings);

        Listing matchingListing = null;
        for (Listing listing : listings) {
            if ((selectedListing != null) && (listing.getId().equals(selectedListing.getId()))) {
                matchingListing = listing;
            }
            // The total number of individual listings being drawn is passed along with each
            // listing.
            marker = MapUtil.drawMarker(activity, map, listing, listings.size());
            if (marker != null) {
                markerToListing.put(marker.getId(), listing);
                splitViewHelper.getListingToMarker().put(listing.getId(), marker);
            }
        }

        timeStart = SystemClock.elapsedRealtime();

        // after clearing the map on refresh, if a listing was selected prior, then re-select it in the marker
        if (matchingListing != null) {
            // The selected listing is matched by id, because the listing objects in this response
            // are new instances.
            Marker previousMarker = splitViewHelper.getListingToMarker().get(matchingListing.getId());
            markerClickListener.onListingClicked(previousMarker, matchingListing);
        } else {
            splitViewHelper.hideListing();
        }

        taskManager.success("task_map");

        long timeEnd = SystemClock.elapsedRealtime();
    }

    private void openMarker(Marker marker) {
        // The camera listener is detached so that centering on the marker does not re-query
        // clusters.
        setIgnoreCameraChange(true);

        if (marker != null) {
            moveMap(marker.getPosition(), null);
        }

        // if a different marker was opened already close it
        if ((lastOpenedMarker != null) && !lastOpenedMarker.equals(marker)) {
            lastOpenedMarker.hideInfoWindow();
        }

        // show the infoWindow unless the user has clicked a big cluster
        if (bigCluster == null && marker != null) {
            marker.showInfoWindow();
        }

        lastOpenedMarker = marker;
    }

    private void closeMarker() {

        if (lastOpenedMarker != null) {
            lastOpenedMarker.hideInfoWindow();
            lastOpenedMarker = null;
        }

        // Clearing bigCluster makes the next openMarker show an info window again.
        bigCluster = null;
        if (pageChangeListener != null) {
            pageChangeListener.setCluster(null);
        }
    }

    /**
     * We ask for bounds to determine the polygon to use for getClusters.  However, we also use
     * bounds to determine where to center the map.
     */
    public void getClusterCountAndBounds(final boolean updateBounds,
                                         final CompletionListener completionListener) {

        final Map<String, String> params = new HashMap<>(1);
        params.put("_filter", viewResultsHelper.getSearchFilter());

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ClustersResult>>(buildCall(params)) {
            @Override
            protected void doHandleResult(final SparkResponse<ClustersResult> result) {
                // Only the first result is used.
                onBoundsSuccess(result.getResponseData().getResults().get(0), updateBounds);
                completionListener.complete(true);
            }

            @Override
            protected void callCanceled() {
                super.callCanceled();
                completionListener.complete(false);
            }

            @Override
            protected void apiFailure(final ApiError apiError) {
                onBoundsFailure(apiError);
                completionListener.complete(false);
            }
        });
    }

    private void onBoundsSuccess(final ClustersResult clustersResult, boolean updateBounds) {
        if (getContext() == null) {
            return;
        }
        updateClustersResultsCount(clustersResult.getClusters(), true);

        // optimal bounds could be the mls shape or the bounds of all the clusters
        final LatLngBounds filterBoundsTmp;
        // With exactly one listing, the bounds become those of the first cluster's location.
        if (totalListingsCount == 1) {
            // smallest zoom with the listing only partially visible at some zoom levels
            filterBoundsTmp = clustersResult.getClusters().get(0).getLocation().toBounds();
            this.filterBounds = filterBoundsTmp;
            this.updateBounds(filterBoundsTmp, MAP_PADDING);
        } else {
            filterBoundsTmp = clustersResult.getBounds();
            if (filterBoundsTmp == null) {
                Log.e(LOG_TAG, "null result bounds is possibly an api error");
                this.filterBounds = MapUtil.initBoundsOnSetup(shouldZoomToUserLocation());
            } else {
                this.filterBounds = filterBoundsTmp;
            }

            // adjust bounds with mls bounds if able
            final LatLngBounds mlsBounds = MapUtil.fetchMlsBounds();
            // The MLS bounds replace the filter bounds only while the state is not NORMAL.
            if (MapUtil.isBoundsContained(filterBounds, mlsBounds) && mapBoundsState != MapUtil.MapBoundsState.NORMAL) {
                filterBounds = mlsBounds;
            }

            // if requesting the user's location, we should zoom in as appropriate instead
            if (shouldZoomToUserLocation() && mapBoundsState != MapUtil.MapBoundsState.NORMAL) {
                // set bounds to only contain the user's current location bounds, if possible
                LatLngBounds locationBounds = MapUtil.initBoundsToLocationWithFallback(filterBounds, shouldZoomToUserLocation());
                this.updateBounds(locationBounds, MAP_PADDING);
            } else if (updateBounds) {
                this.updateBounds(filterBounds, MAP_PADDING);
            }
        }


        // A drawn polygon's bounds override every bounds chosen above. The state is also forced to
        // NORMAL, so onClustersSuccess will not switch to the user's location.
        if (drawnPolygonBoundsOverride != null) {
            FlurryUtil.logEvent(FlurryEvent.DRAW_ON_MAP_SUCCESS);
            mapBoundsState = MapUtil.MapBoundsState.NORMAL;
            updateBounds(drawnPolygonBoundsOverride, MAP_PADDING);

            // if we drew to remove a polygon, reset the bounds tracking on the polygon
            if (location == null) {
                drawnPolygonBoundsOverride = null;
            }
        }

        // getClusters is chained to the end of the camera move so the query uses the new bounds.
        // If the animation is cancelled, no query follows.
        moveMap(boundsCameraUpdate, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                getClusters();
            }
        });
    }

    private void onBoundsFailure(final ApiError apiError) {
        if (getContext() == null) {
            return;
        }
        if (apiError == null) {
            // A null ApiError is treated as a programming error and throws.
            throw new IllegalArgumentException("ApiError instance should never be null");
        }
        FragmentActivity activity;
        // For a 503, the retry dialog's OK button resets the search through resetCallback.
        if (apiError.getHttpStatusCode() == 503) {
            showRetryDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    resetCallback.complete(true);
                }
            });
        } else if (apiError.getHttpStatusCode() == 400 && drawnPolygonBoundsOverride != null) {
            // A 400 while a drawn polygon is pending is treated as a rejected shape. The override
            // is dropped, with no dialog and no task failure here.
            FlurryUtil.logEvent(FlurryEvent.DRAW_ON_MAP_FAILURE);
            drawnPolygonBoundsOverride = null;
        } else {
            activity = GeneralUtil.getActivity(getContext());
            if (!GeneralUtil.isBadActivity(activity)) {
                ApiUtil.getInstance().handleRetrofitError(activity, apiError);
            }

            taskManager.failure("task_map");
            if (map != null) {
                // clear any lingering markers
                map.clear();
            }
        }
    }

    /**
     * Sums the cluster counts into the current count; the total count is updated when asked to or
     * when the current count exceeds it.
     */
    private void updateClustersResultsCount(List<Cluster> clusters, boolean updateTotalCount) {
        int count = 0;
        for (Cluster cluster : clusters) {
            count += cluster.getCount();
        }

        currentListingsCount = count;
        // if the total count is empty or if we want to force update it to the current count, we need to check
        // if the current count won't exceed the total count -- which may mean the result count button currently
        // displays a filtered search but there is no filter currently set, creating illogical display like
        // this: [88 of 10]
        // as a result of this possibility, we check whether current > total then we should override:
        // [10 of 10]
        if (!updateTotalCount && currentListingsCount <= totalListingsCount) {
            displayClusterResultsCount();
        } else {
            // Here the total is reset to the current sum and the button is refreshed. For
            // example, with a total of 10, a sum of 7 shows "[7 of 10]", but a sum of 88 makes
            // both values 88.
            totalListingsCount = currentListingsCount = count;
            displayClusterResultsCount();
        }
    }

    /**
     * Don't do any checks here, assume the object should update to display the current count
     * since this method doesn't set any properties
     */
    private void displayClusterResultsCount() {
        // A zero total shows "no results" whatever the current count is.
        if (totalListingsCount == 0) {
            mapResultsCountButton.setText(R.string.no_results);
        } else {
            mapResultsCountButton.setText(String.format(getContext().getString(R.string.view_count_of_total),
                    GeneralUtil.formatCount(currentListingsCount), GeneralUtil.formatCount(totalListingsCount)));
        }
    }

    public void onZeroResult() {
        // clear any lingering markers
        if (map != null) {
            map.clear();
        }

        totalListingsCount = 0;
        displayClusterResultsCount();
    }

    private void getClusters() {
        final FragmentActivity activity = GeneralUtil.getActivity(getContext());
        if (GeneralUtil.isBadActivity(activity)) {
            return;
        }

        // If the progress dialog cannot be displayed, the error is only printed and the query
        // still runs.
        try {
            ProgressBarDialog.display(activity.getSupportFragmentManager(), "search_results_progressbar");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Map<String, String> params = new HashMap<>(3);
        params.put("_filter", viewResultsHelper.getSearchFilter());
        params.put("_expand", "Listings");
        // use map bounds for location so the clusters with point locations cluster appropriately for the visible map
        params.put("_location", MapUtil.getPolygon(bounds).getExpression());

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ClustersResult>>(buildCall(params)) {
            @Override
            protected void doHandleResult(final SparkResponse<ClustersResult> result) {
                onClustersSuccess(result);
            }

            @Override
            protected void apiFailure(final ApiError apiError) {
                super.apiFailure(apiError);
                if (!GeneralUtil.isBadActivity(activity)) {
                    onClustersFailure(activity, apiError);
                }
            }
        });
    }

    /**
     * Callback after the api request completes
     */
    private void onClustersSuccess(final SparkResponse<ClustersResult> result) {
        // The clusters are copied into an ArrayList because saveInstanceState stores them as a
        // parcelable ArrayList.
        ClustersResult clustersResult = result.getResponseData().getResults().get(0);
        clusters = new ArrayList<>(clustersResult.getClusters());

        if (MapUtil.MapBoundsState.INIT == mapBoundsState && shouldZoomToUserLocation()) {
            final int count = clustersResult.getClusters().size();

            // Leaving INIT here keeps this first-load branch from running again.
            mapBoundsState = MapUtil.MapBoundsState.USER_LOCATION;
            if (clustersResult.getClusters().size() == 0) {
                // Show map according to bounds searched, ignoring third party location data.
                mapBoundsState = MapUtil.MapBoundsState.NORMAL;

                // no clusters near the user's location: fall back to the bounds of all clusters
                // for the current filter (set in onBoundsSuccess()) and re-fetch clusters
                updateBounds(filterBounds, MAP_PADDING);

                // Moving to NORMAL above means the re-fetch below cannot loop back into this
                // branch.
                moveMap(boundsCameraUpdate, (GoogleMap.CancelableCallback) null);
                getClusters();
                return;
            }

        } else {
            // if we aren't centering to our zoom (never apply to the static mls bounds), then always default back
            // to normal bounds mode so that all overridden bounds are reset when a user drags the map to a new area, etc.
            if (!bounds.equals(MapUtil.fetchMlsBounds())) {
                // While the bounds equal the MLS bounds, the current state is kept.
                mapBoundsState = MapUtil.MapBoundsState.NORMAL;
            }
        }

        moveMap(boundsCameraUpdate, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                // update results count after map has finished moving so that we know the
                // current bounds at the time of query
                updateClustersResultsCount(clusters, false);
                drawMap(clusters);
            }
        });
    }

    private Call<SparkResponse<ClustersResult>> buildCall(Map<String, String> params) {
        final String contactId = ContactCartHelperFactory.getInstance().getHelper().getContactId();
        final FlexMlsService emissaryApiService = FlexMlsServiceFactory.instance().getEmissaryApiService();
        // A contact id selects the contact endpoint. Otherwise a non-empty dynamic URI is used
        // with "/clusters" appended, and failing that the default endpoint.
        if (contactId == null) {
            if (Strings.isNullOrEmpty(viewResultsHelper.getDynamicUri())) {
                return emissaryApiService.getListingClusters(params);
            } else {
                return emissaryApiService.fetchDynamicEndpointListingClusters(String.format("%s/clusters",
                        viewResultsHelper.getDynamicUri()), params);
            }
        } else {
            return emissaryApiService.getContactListingClusters(contactId, params);
        }
    }

    private void onClustersFailure(final FragmentActivity activity, ApiError apiError) {
        Log.w(LOG_TAG, "getClusters failure: " + apiError.getMessage());
        // A 408 offers a retry that re-runs getClusters. Any other error is handed to ApiUtil and
        // fails task_map.
        if (apiError.getHttpStatusCode() == 408) {
            showRetryDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getClusters();
                }
            });
        } else {
            ApiUtil.getInstance().handleRetrofitError(activity, apiError);
            taskManager.failure("task_map");
        }
    }

    private void showRetryDialog(final DialogInterface.OnClickListener okClickListener) {
        GenericDialog genericDialog = GenericDialog.newInstance(getContext().getString(R.string.error_title),
                getContext().getString(R.string.error_msg_cluster_data));
        genericDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is dismissed before the caller's action runs.
                dialogInterface.dismiss();
                okClickListener.onClick(dialogInterface, i);
            }
        });
        genericDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Cancelling fails task_map and clears the map of markers.
                taskManager.failure("task_map");
                map.clear();
            }
        });

        final FragmentActivity activity = GeneralUtil.getActivity(getContext());
        if (!GeneralUtil.isBadActivity(activity)) {
            genericDialog.show(activity.getSupportFragmentManager(), "fragment_tag_generic_error_dialog");
        }
    }

    private void setIgnoreCameraChange(final boolean ignore) {
        if(map == null) {
            return;
        }

        // clear and reset OnCameraChangeListener to avoid a refresh (and infinite recursion) when a user centers a listing
        if (ignore) {
            // A null map makes this a no-op. Detaching the listener is what keeps programmatic
            // camera moves from re-querying clusters.
            map.setOnCameraChangeListener(null);
        } else {
            map.setOnCameraChangeListener(cameraChangeListener);
        }
    }

    private boolean isMotionEventBeyondTouchSlop(final MotionEvent ev) {
        // When the event has no history samples, it never counts as movement.
        if (ev.getHistorySize() > 0) {
            float previousX = ev.getHistoricalX(0);
            float previousY = ev.getHistoricalY(0);
            float currentX = ev.getX();
            float currentY = ev.getY();

            float travelDistanceX = Math.abs(currentX - previousX);
            float travelDistanceY = Math.abs(currentY - previousY);

            // An event counts as movement when it is more than 1 px on either axis from the first
            // historical sample. For example, (100,100) to (101.5,100) counts as movement.
            if (travelDistanceX > 1 || travelDistanceY > 1) {
                return true;
            }
        }

        return false;
    }


    // map drawing stuff

    public DrawerState getDrawerState() {
        return drawer.getState();
    }

    public void changeDrawerState(DrawerState drawerState) {
        drawer.changeState(drawerState);
    }


    /**
     * Debounces camera changes and re-queries clusters 500 ms after the last change, on the main
     * thread.
     */
    private class CameraChangeListener implements GoogleMap.OnCameraChangeListener {

        Timer timer = new Timer();

        @Override
        public void onCameraChange(final CameraPosition cameraPosition) {

            // restart the delay on every camera change so that clusters are requeried only once
            // the camera has settled
            timer.purge();
            // A cancelled Timer cannot be scheduled again, so a new one is created after each
            // cancel. Each camera change restarts the 500 ms wait.
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {

                                   final Activity activity = GeneralUtil.getActivity(getContext());
                                   if (GeneralUtil.isBadActivity(activity)) {
                                       return;
                                   }

                                   activity.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           onCameraChange2(cameraPosition);
                                       }
                                   });

                               }

                           },
                    CAMERA_CHANGE_REQUERY_DELAY);
        }

        /**
         * If the user dragged the map after the last change, the counter is reset and the wait is
         * restarted instead of querying. Otherwise the visible region becomes the new bounds, with
         * no padding, and a MAP_BOUNDS_UPDATE is posted before the query runs.
         */
        private void onCameraChange2(final CameraPosition cameraPosition) {

            if (mapMovedByUserCount > 0) {
                // the user moved the map in the meantime; wait for the camera to settle again
                mapMovedByUserCount = 0;
                onCameraChange(cameraPosition);

            } else {

                // requery clusters for the visible region
                updateBounds(map.getProjection().getVisibleRegion().latLngBounds, MAP_PADDING_ZERO);
                getClusters();
            }
        }

    }


    // LISTENERS

    private class MapClickListener implements GoogleMap.OnMapClickListener {

        @Override
        public void onMapClick(LatLng latLng) {
            // handle closing the bottom sheet when it's open
            closeMarker();
            splitViewHelper.hideListing();
        }
    }

    private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(final Marker marker) {
            // look for the marker in the clusters
            Cluster marked = markerToCluster.get(marker.getId());
            if (marked != null) {
                onClusterClicked(marker, marked);
            } else {
                // look for the marker in the listings
                Listing markedListing = markerToListing.get(marker.getId());
                if (markedListing != null) {
                    onListingClicked(marker, markedListing);
                }
            }
            // Returning true consumes the click, so the map's default marker handling (camera move
            // and info window) does not run.
            return true;
        }

        /**
         * The zoom check treats "fully zoomed in" as within 0.1 of the maximum zoom level. With a
         * maximum of 21, a zoom of 20.95 opens the cluster's listings, while 20.8 animates the
         * camera into the cluster's bounds instead.
         */
        private void onClusterClicked(final Marker marker, Cluster cluster) {
            // If we're zoomed all the way in, show the listings view for the listings in that cluster.  Otherwise just zoom in.
            if (map.getMaxZoomLevel() - map.getCameraPosition().zoom < 0.1) {
                bigCluster = cluster;
                pageChangeListener.setCluster(cluster);
                openMarker(marker);
                initSplitView();
                // Only page 1 of the cluster's listings is requested.
                ListingUtil.getListings(viewResultsHelper.getSearchFilter(), cluster.getLocation(), 1, new TaskListener<List<Listing>>() {
                    @Override
                    public void finish(boolean result, List<Listing> object) {
                        // The current split view listings are saved so that onListingClicked can
                        // restore them when an individual marker is clicked next.
                        oldSplitViewListings = splitViewHelper.getListings();
                        splitViewHelper.onDataReady(object);
                        splitViewHelper.showListing(0);
                    }
                });
            } else {
                Shape location = cluster.getLocation();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(location.toBounds(), MAP_PADDING));
            }
        }

        private void onListingClicked(final Marker marker, final Listing clickedListing) {
            openMarker(marker);

            final List<Listing> listings;
            if (bigCluster != null) {
                // Restores the listings that were replaced when a big cluster was opened.
                splitViewHelper.onDataReady(oldSplitViewListings);
                bigCluster = null;
                pageChangeListener.setCluster(null);
            }
            listings = splitViewHelper.getListings();

            // No open house data means it's a one-off listing clicked listing or it's listing from cluster.
            if (clickedListing.getOpenHousesJson() == null) {
                initSplitView();
                int indexOfClickedListing = listings.indexOf(clickedListing);
                // Takes a window of up to two listings either side of the clicked one. For
                // example, index 5 gives start 3 and end 7, and index 1 gives start 0 and end 3.
                // The start then goes through setStart, and the value it returns is the one used.
                int start = indexOfClickedListing > 1 ? indexOfClickedListing - 2 : 0;
                start = splitViewHelper.setStart(start);
                // The end is clamped to the last index. With 4 listings and a click on index 3,
                // end becomes 3 rather than 5.
                int end = indexOfClickedListing + 2;
                if (end >= listings.size()) {
                    end = listings.size() - 1;
                }
                splitViewHelper.setEnd(end);

                // The latch needs one count per listing fetched in [start, end]. For start 3 and
                // end 7 that is 5. The pager is only shown after every getListing callback has
                // merged its data and counted down.
                final CountDownLatch latch = new CountDownLatch(end - start + 1);
                for (int index = start; index <= end; index += 1) {
                    final Listing l = listings.get(index);
                    ListingUtil.getListing(viewResultsHelper.getSearchFilter(), l.getId(), new TaskListener<List<Listing>>() {
                        @Override
                        public void finish(boolean result, List<Listing> object) {
                            ListingUtil.mergeListingInfo(l, object);
                            latch.countDown();
                        }
                    });
                }

                // Waiting on the latch happens on a separate thread so the main thread is not
                // blocked. The result is then posted back with runOnUiThread, because the pager
                // views must be touched on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        final Activity activity = GeneralUtil.getActivity(getContext());
                        if (GeneralUtil.isBadActivity(activity)) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                splitViewHelper.showListingPager();
                                // The index is looked up again when the data is shown, after all
                                // merges have finished.
                                final int indexOfClickedListing = listings.indexOf(clickedListing);
                                splitViewHelper.showListing(indexOfClickedListing);
                                splitViewHelper.onDataChanged();
                            }
                        });
                    }
                }).start();

            }
            // The clicked listing is a regular listing, which has open houses.
            else {
                splitViewHelper.showListingPager();
                final int indexOfClickedListing = listings.indexOf(clickedListing);
                splitViewHelper.showListing(indexOfClickedListing);
            }
        }
    }

    /**
     * Turns a finger stroke into a boundary polygon. Touches are only handled in the ON state, and
     * drawing a polygon switches the state to DRAWN.
     */
    private class Drawer implements View.OnTouchListener {
        private long lastEventTime = 0;
        private DrawerState state = DrawerState.OFF;

        private PolylineOptions polylineOptions;

        private LinkedList<android.graphics.Point> points;
        private int polylineSampleInterval = 1;
        private int pointSampleInterval = 1;

        private int polylineEventCount;
        private int pointEventCount;

        /**
         * Colors are resolved when the Drawer is constructed, which requires getContext() to be
         * available at that point.
         */
        private final int STROKE_COLOR = ContextCompat.getColor(getContext(), R.color.map_draw_stroke);
        private final int FILL_COLOR = ContextCompat.getColor(getContext(), R.color.map_draw_fill);

        public Drawer() {
        }

        public DrawerState getState() {
            return state;
        }

        public void setState(DrawerState state) {
            this.state = state;
        }

        public void changeState(DrawerState state) {
            this.state = state;
            // Both ON and DRAWN set blockDrawMarkers. The next drawMarkers call then skips its
            // clear if no polygon has been set yet.
            blockDrawMarkers = state != DrawerState.OFF;
            // Every state change clears all markers and polygons from the map.
            map.clear();

            switch (state) {
                case ON:
                    FlurryUtil.logEvent(FlurryEvent.DRAW_ON_MAP_START);
                    closeMarker();
                    splitViewHelper.hideListing();
                    break;
                case OFF:
                    location = null;
                    for (LocationItem locationItem : viewResultsHelper.getLocationItemHolder().getLocationItems()) {
                        // Boundary items are recognised only by this display value. Any other
                        // location items stay in the filter.
                        if ("LocationItemNameBoundary".equals(locationItem.getFieldDisplayValue())) {
                            viewResultsHelper.removeSelectedLocation(locationItem);
                        }
                    }
                    // Signals the owner with false after the drawn boundary has been removed.
                    resetCallback.complete(false);
                    break;
            }
        }

        /**
         * Draw a line as the user drags his finger around the screen, up until the
         * point where he lifts his finger.  The shape may overlap itself, so once the
         * finger is lifted it is simplified and turned into a polygon.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Ignore events older than the first one seen
            if (lastEventTime == 0) {
                // The first event time seen is stored once and never updated afterwards. From then
                // on, only events older than that first one are dropped.
                lastEventTime = event.getEventTime();
            }
            if (event.getEventTime() < lastEventTime) {
                return true;
            }

            // While drawing, every touch is consumed (returns true) so the map underneath does not
            // pan. In any other state, false is returned and touches pass through to the map.
            if (state == DrawerState.ON) {
                int x = Math.round(event.getX());
                int y = Math.round(event.getY());
                android.graphics.Point point = new android.graphics.Point(x, y);
                LatLng latLng = map.getProjection().fromScreenLocation(point);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN starts a new stroke and discards the previous points. It
                        // then falls through to the sampling below, so the down position is
                        // recorded as well.
                        polylineEventCount = 0;
                        pointEventCount = 0;
                        points = new LinkedList<>();
                        polylineOptions = new PolylineOptions();
                        polylineOptions.color(STROKE_COLOR);
                        polylineOptions.width(3);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The lift-off point is appended without the duplicate check applied to
                        // move events.
                        points.add(point);
                        // Handle completing the shape.
                        onGetPoints();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        // Any other action, such as a cancel, is consumed without being recorded.
                        return true;
                }
                // With both intervals at 1, every event is sampled. Raising an interval to N would
                // keep only every Nth event.
                if (polylineEventCount % polylineSampleInterval == 0) {
                    polylineOptions.add(latLng);
                    // Each call adds another polyline holding all points so far. Earlier polylines
                    // stay on the map until map.clear() runs in drawAndQuerySimplifiedGeometry.
                    map.addPolyline(polylineOptions);
                }
                if (pointEventCount % pointSampleInterval == 0) {
                    // Don't add two duplicate subsequent points
                    if ((points.size() <= 0) || (!point.equals(points.getLast()))) {
                        points.add(point);
                    }
                }
                polylineEventCount += 1;
                pointEventCount += 1;
                return true;
            }
            return false;
        }


        private void onGetPoints() {
            GeometryFactory factory = new GeometryFactory();
            Coordinate[] coordinates = GeoUtil.createCoordinates(points);
            Polygonizer polygonizer = new Polygonizer();

            // Simplification tolerance: the smaller of 1/30 of the shape's width and height.
            LineString rawLine = factory.createLineString(coordinates);
            Envelope envelope = rawLine.getEnvelopeInternal();
            double width = envelope.getMaxX() - envelope.getMinX();
            double height = envelope.getMaxY() - envelope.getMinY();
            double fraction = 30;
            // The simplification tolerance is the smaller of width/30 and height/30, in the units
            // of the drawn points. For example, a 300 by 150 stroke gives min(10, 5) = 5. A
            // perfectly flat stroke gives a tolerance of 0.
            double smallestScale = Math.min(width / fraction, height / fraction);
            Geometry simplifiedLine = TopologyPreservingSimplifier.simplify(rawLine, smallestScale);

            try {
                Geometry polygon;
                // If the simplified line is simple, close it into a polygon.
                if (simplifiedLine.isSimple()) {

                    LinkedList<Coordinate> coordinatesTmp = new LinkedList<>();
                    coordinatesTmp.addAll(Arrays.asList(simplifiedLine.getCoordinates()));
                    // Repeating the first coordinate at the end closes the ring. JTS requires a
                    // polygon shell whose first and last coordinates are equal.
                    coordinatesTmp.add(simplifiedLine.getCoordinates()[0]);
                    coordinates = new Coordinate[coordinatesTmp.size()];
                    coordinatesTmp.toArray(coordinates);
                    polygon = factory.createPolygon(coordinates);
                } else {
                    // Otherwise, use the simplified coordinates and remove the self overlap.
                    Geometry unionPoint = factory.createPoint(simplifiedLine.getCoordinate());
                    // Taking the union with one of the line's own points nodes the line at its
                    // self-crossings, so the Polygonizer can form closed rings from the pieces.
                    // Only the first polygon found is kept.
                    unionPoint = simplifiedLine.union(unionPoint);
                    polygonizer.add(unionPoint);
                    Collection<?> polygonCollection = polygonizer.getPolygons();
                    // If no ring was formed, next() throws. That exception and any other geometry
                    // error fall into the catch below, which shows the bad-shape dialog and clears
                    // the map.
                    polygon = (Geometry) polygonCollection.iterator().next();
                }
                drawAndQuerySimplifiedGeometry(polygon);
            } catch (Exception e) {
                FlurryUtil.logEvent(FlurryEvent.DRAW_ON_MAP_FAILURE);
                final FragmentActivity activity = GeneralUtil.getActivity(getContext());
                if (!GeneralUtil.isBadActivity(activity)) {
                    GenericDialog.newInstance(getContext().getString(R.string.error_title),
                            getContext().getString(R.string.error_msg_map_draw_bad_shape))
                            .show(activity.getSupportFragmentManager());
                }
                map.clear();
            }
        }


        private void drawAndQuerySimplifiedGeometry(Geometry polygon) {
            List<LatLng> list = new LinkedList<>();
            for (android.graphics.Point point : GeoUtil.createPoints(polygon.getCoordinates())) {
                // Screen points are converted with the current projection. This conversion must
                // happen before the camera moves, or the polygon would land in the wrong place.
                LatLng latLng = map.getProjection().fromScreenLocation(point);
                list.add(latLng);

            }
            map.clear();
            drawPolygon(list);

            // location is always a Polygon here. drawMarkers relies on this when it casts location
            // to Polygon.
            location = new Polygon();
            for (LatLng latLng : list) {
                // Translate points back into Polygon form.
                Point point = new Point(latLng.latitude, latLng.longitude);
                ((Polygon) location).add(point);
            }

            LocationItemExt locationItem = new LocationItemExt();
            locationItem.initAsBoundary(location, getResources());
            viewResultsHelper.getLocationItemHolder().add(locationItem);

            // retain the bounds for when the results start coming in
            drawnPolygonBoundsOverride = locationItem.getShape().toBounds();

            // This signals the owner with true once the boundary item has been added to the
            // filter.
            resetCallback.complete(true);
        }

        public void drawPolygon(List<LatLng> latLngs) {
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(latLngs);
            polygonOptions.strokeColor(STROKE_COLOR);
            polygonOptions.strokeWidth(2);
            polygonOptions.fillColor(FILL_COLOR);

            map.addPolygon(polygonOptions);

            // Drawing a polygon moves the drawer to DRAWN. drawMarkers also calls this on every
            // redraw, which keeps the state DRAWN while a polygon exists.
            state = DrawerState.DRAWN;

            // When you draw, you zoom to the shape of the polygon.  That does change the bounds.
            // So we don't want to rerun the data query when this happens.
            setIgnoreCameraChange(true);
            // The camera change listener has been detached just above, so this event is posted
            // without triggering a cluster re-query.
            EventBus.getDefault().post(new SearchResultsEvent(tabIndex, SearchResultsEvent.Type.MAP_DRAWN));
        }

        public void drawPolygon(Polygon polygon) {
            final List<LatLng> list = new ArrayList<>();
            for (Point point : polygon.getPoints()) {
                list.add(point.toLatLng());
            }
            drawPolygon(list);
        }
    }

}
