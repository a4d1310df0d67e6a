// Stand-in for the maps SDK's MapView: a FrameLayout that owns one GoogleMap and hands it to
// getMapAsync callbacks on the main looper. An inner view draws the map's polygons, polylines and
// markers on a plain background (no tiles), pans on a drag and reports taps; a shown info window
// is a child view placed over its marker. The camera is kept across onSaveInstanceState/onCreate.
package com.google.android.m4b.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.PolylineOptions;

import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "MapView.camera";

    private final GoogleMap map;
    private final MapSurface surface;
    private ShapeDrawable defaultIcon;
    private View infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this);
        surface = new MapSurface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState != null ? savedInstanceState.getDoubleArray(STATE_CAMERA) : null;
        if (camera != null) {
            map.target = new LatLng(camera[0], camera[1]);
            map.zoom = (float) camera[2];
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray(STATE_CAMERA, new double[] {map.target.latitude, map.target.longitude, map.zoom});
    }

    // Nothing runs in the background, so there is nothing to resume, pause or trim.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        map.clear();
    }

    void onMapChanged() {
        surface.invalidate();
        if (infoWindow != null) {
            requestLayout();
        }
    }

    void setInfoWindow(View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            // The window is added as a live child view, so it keeps changing and reacting to
            // touches; the SDK instead draws the view it gets back as a still image.
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && map.infoWindowMarker != null) {
            // The window's bottom centre goes to the marker's info window anchor on its icon.
            MarkerOptions options = map.markers.get(map.infoWindowMarker);
            Rect icon = iconRect(map.getProjection(), options);
            int x = icon.left + Math.round(icon.width() * options.getInfoWindowAnchorU());
            int y = icon.top + Math.round(icon.height() * options.getInfoWindowAnchorV());
            int width = infoWindow.getMeasuredWidth();
            infoWindow.layout(x - width / 2, y - infoWindow.getMeasuredHeight(), x - width / 2 + width, y);
        }
        map.onLaidOut();
    }

    /** The icon's box on screen: its bottom centre is at the marker's position. */
    private Rect iconRect(Projection projection, MarkerOptions options) {
        Point point = projection.toScreenLocation(options.getPosition());
        Drawable icon = icon(options);
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        return new Rect(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
    }

    private Drawable icon(MarkerOptions options) {
        if (options.getIcon() != null) {
            return options.getIcon().getDrawable(getContext());
        }
        if (defaultIcon == null) {
            int size = Math.round(16 * getResources().getDisplayMetrics().density);
            defaultIcon = new ShapeDrawable(new OvalShape());
            defaultIcon.setIntrinsicWidth(size);
            defaultIcon.setIntrinsicHeight(size);
            defaultIcon.getPaint().setColor(Color.RED);
        }
        return defaultIcon;
    }

    private class MapSurface extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int touchSlop;
        private float downX;
        private float downY;
        private float lastX;
        private float lastY;
        private boolean dragging;

        MapSurface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            switch (map.mapType) {
                case GoogleMap.MAP_TYPE_NORMAL:
                    canvas.drawColor(0xFFF2EFE9);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    canvas.drawColor(0xFFE3E8D2);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                case GoogleMap.MAP_TYPE_HYBRID:
                    canvas.drawColor(0xFF45513C);
                    break;
                default:
                    canvas.drawColor(Color.LTGRAY);
            }
            Projection projection = map.getProjection();
            for (PolygonOptions polygon : map.polygons) {
                trace(projection, polygon.getPoints(), true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                stroke(canvas, polygon.getStrokeColor(), polygon.getStrokeWidth());
            }
            for (PolylineOptions polyline : map.polylines) {
                trace(projection, polyline.getPoints(), false);
                stroke(canvas, polyline.getColor(), polyline.getWidth());
            }
            for (MarkerOptions options : map.markers.values()) {
                Drawable icon = icon(options);
                icon.setBounds(iconRect(projection, options));
                icon.draw(canvas);
            }
        }

        private void trace(Projection projection, List<LatLng> points, boolean close) {
            path.reset();
            for (int i = 0; i < points.size(); i++) {
                Point point = projection.toScreenLocation(points.get(i));
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            if (close) {
                path.close();
            }
        }

        private void stroke(Canvas canvas, int color, float width) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(width);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger drags and taps are handled. The SDK's pinch and double-tap zoom,
            // rotation and tilt gestures have no effect on this map.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragging |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                    if (dragging) {
                        map.panBy(event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        map.cameraChanged();
                    } else {
                        tap(Math.round(event.getX()), Math.round(event.getY()));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        private void tap(int x, int y) {
            // The marker drawn last lies on top, so it wins.
            Projection projection = map.getProjection();
            Marker hit = null;
            for (Map.Entry<Marker, MarkerOptions> entry : map.markers.entrySet()) {
                if (iconRect(projection, entry.getValue()).contains(x, y)) {
                    hit = entry.getKey();
                }
            }
            map.onTap(hit, projection.fromScreenLocation(new Point(x, y)));
        }
    }
}
