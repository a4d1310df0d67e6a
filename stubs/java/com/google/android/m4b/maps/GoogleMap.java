// Stand-in for the maps SDK's GoogleMap: keeps the markers, polygons, polylines, camera and
// listeners it is given; its MapView draws them and turns taps and drags into listener calls.
// Camera moves take effect at once; an animation's callback is told onFinish after its duration.
package com.google.android.m4b.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static int nextMarkerId;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Read by MapView to draw, in drawing order.
    final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    final List<PolygonOptions> polygons = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = MIN_ZOOM;
    int mapType = MAP_TYPE_NORMAL;
    Marker infoWindowMarker;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, this);
        markers.put(marker, options);
        view.onMapChanged();
        return marker;
    }

    /** Keeps a copy, so later changes to the options do not change the drawn polygon. */
    public void addPolygon(PolygonOptions options) {
        polygons.add(new PolygonOptions().addAll(options.getPoints()).strokeColor(options.getStrokeColor())
                .strokeWidth(options.getStrokeWidth()).fillColor(options.getFillColor()));
        view.onMapChanged();
    }

    /** Keeps a copy, so later changes to the options do not change the drawn line. */
    public void addPolyline(PolylineOptions options) {
        PolylineOptions copy = new PolylineOptions().color(options.getColor()).width(options.getWidth());
        for (LatLng point : options.getPoints()) {
            copy.add(point);
        }
        polylines.add(copy);
        view.onMapChanged();
    }

    /** Removes every marker, polygon and polyline, and the info window. */
    public void clear() {
        infoWindowMarker = null;
        view.setInfoWindow(null);
        markers.clear();
        polygons.clear();
        polylines.clear();
        view.onMapChanged();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.onMapChanged();
    }

    public Projection getProjection() {
        return new Projection(target, degreesPerPixel(zoom), width(), height());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Throws SecurityException, as the SDK does, when enabling without a location permission. The
     * stand-in shows no location dot.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    /** The padding narrows the area that newLatLngBounds fits a box into. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        apply(update);
        if (callback != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, durationMs);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The map counts as loaded once its view has been laid out; the callback is told once. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (view.getWidth() > 0) {
            onLaidOut();
        }
    }

    /**
     * Called by Marker.showInfoWindow and hideInfoWindow. The window comes from the adapter
     * (getInfoWindow, then getInfoContents), else shows the title and snippet; a marker with
     * neither gets none. Only one window is shown at a time.
     */
    public void setInfoWindowShown(Marker marker, boolean shown) {
        View window = null;
        if (shown && markers.containsKey(marker)) {
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    window = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (window == null && marker.getTitle() != null) {
                TextView text = new TextView(view.getContext());
                String snippet = markers.get(marker).getSnippet();
                text.setText(snippet != null ? marker.getTitle() + "\n" + snippet : marker.getTitle());
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.WHITE);
                text.setPadding(16, 8, 16, 8);
                window = text;
            }
        } else if (shown || marker == null || marker != infoWindowMarker) {
            return;
        }
        infoWindowMarker = window != null ? marker : null;
        view.setInfoWindow(window);
    }

    /** A tap on the map from MapView: on a marker (hit) or elsewhere. */
    void onTap(Marker hit, LatLng point) {
        if (hit != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hit)) {
                hit.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
            }
        } else {
            setInfoWindowShown(infoWindowMarker, false);
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(point);
            }
        }
    }

    /** A drag on the map from MapView moves the target against the finger. */
    void panBy(float dx, float dy) {
        double degrees = degreesPerPixel(zoom);
        target = new LatLng(target.latitude + dy * degrees, target.longitude - dx * degrees);
        view.onMapChanged();
    }

    void cameraChanged() {
        view.onMapChanged();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(getCameraPosition());
        }
    }

    void onLaidOut() {
        final OnMapLoadedCallback callback = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    private void apply(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds bounds = update.bounds;
            double latitudeSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double longitudeSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (longitudeSpan < 0) {
                longitudeSpan += 360;
            }
            int fitWidth = Math.max(1, width() - paddingLeft - paddingRight - 2 * update.padding);
            int fitHeight = Math.max(1, height() - paddingTop - paddingBottom - 2 * update.padding);
            double degrees = Math.max(longitudeSpan / fitWidth, latitudeSpan / fitHeight);
            target = new LatLng(bounds.southwest.latitude + latitudeSpan / 2, bounds.southwest.longitude + longitudeSpan / 2);
            // At zoom z, 360 degrees are 256 * 2^z dp wide.
            double fitZoom = Math.log(360 / (256 * density() * degrees)) / Math.log(2);
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fitZoom));
        } else if (update.target != null) {
            target = update.target;
        } else {
            throw new IllegalStateException("CameraUpdate must have either bounds or a center and zoom.");
        }
        cameraChanged();
    }

    private double degreesPerPixel(float zoom) {
        return 360 / (256 * density() * Math.pow(2, zoom));
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    // Before the first layout the view is taken to be 256 dp square.
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : Math.round(256 * density());
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : Math.round(256 * density());
    }
}
