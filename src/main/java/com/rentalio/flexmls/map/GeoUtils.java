/*
 * Converts meter distances into degree offsets on a spherical earth, builds and resizes
 * LatLngBounds boxes, stretches a box to the screen's aspect ratio, and tests whether a polygon of
 * screen points forms a simple shape. move turns north and east meter offsets into a new LatLng
 * through meterToLatitude and meterToLongitude, and getBounds uses move to make a square box
 * around a point. checkShape relies on checkSingleLine and haveIntersection. These in turn build
 * on the slope, parallel and on-segment tests, which compare values with MAP_POINT_TOLERANCE, and
 * intersections are held as DoublePoint.
 */
package com.rentalio.flexmls.map;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;

public class GeoUtils {

    /**
     * Radius in meters. With this value one meter of latitude is about 9e-6 degrees, so 1000 m
     * comes out near 0.009 degrees.
     */
    public static final double EARTH_RADIUS = 6366198.0;

    // Default vertical bounds extension.
    public static final double DEFAULT_MARKER_LAT_RATIO = 1 / 30.0;

    // Default horizontal bounds extension.
    public static final double DEFAULT_MARKER_LNG_RATIO = 0.02;

    // Range in meters around the My Location point.
    public static final double MY_LOCATION_RANGE = 1609.34; // 1 mile

    // Tight range in meters, a tenth of a mile.
    public static final double TIGHT_BOUNDS_RANGE = 160.934;

    // Default tolerance used to compare map bounds.
    public static final double MAP_BOUNDS_TOLERANCE = 100;

    // Default tolerance used to compare map points.
    public static final double MAP_POINT_TOLERANCE = 1e-3;

    // Number of meters in one mile.
    public static final double METERS_PER_MILE = 1609.34;

    // Logging tag.
    public static final String LOG_TAG = GeoUtils.class.getSimpleName();

    /**
     * Divides by the radius of the circle of latitude, cos(latitude) times EARTH_RADIUS, so a
     * meter spans more longitude away from the equator. For example, 1000 m at latitude 60 gives
     * about 0.018 degrees, twice the equator value. Near the poles the cosine tends to zero and
     * the result grows without bound.
     */
    public static double meterToLongitude(double meterToLongitude, double latitude) {
        double latArc = Math.toRadians(latitude);
        double radius = Math.cos(latArc) * EARTH_RADIUS;
        double rad = meterToLongitude / radius;
        return Math.toDegrees(rad);
    }

    /**
     * Unlike longitude, this needs no latitude, because every meridian has the full earth radius.
     */
    public static double meterToLatitude(double meterToLatitude) {
        double rad = meterToLatitude / EARTH_RADIUS;
        return Math.toDegrees(rad);
    }

    /**
     * Computes a LatLng from a start position and a displacement offset in north
     * and east directions (in meters).
     *
     * @param from LatLng with initial position
     * @param toNorth double with offset north in meters
     * @param toEast double with offset east in meters
     * @return LatLng with final position
     */
    public static LatLng move(LatLng from, double toNorth, double toEast) {
        // The longitude offset uses the starting latitude, so east-west distances are exact only
        // at the start point's parallel.
        double lngOffset = meterToLongitude(toEast, from.latitude);
        double latOffset = meterToLatitude(toNorth);
        return new LatLng(from.latitude + latOffset, from.longitude + lngOffset);
    }

    /**
     * Returns the bigger square bounds around the given point using the given
     * range specified as distance from the center.
     *
     * @param center LatLng the center of the circle
     * @param range double distance from the center
     * @return LatLngBounds an abstract bounding box representing a bigger
     *         rectangular region around the given point
     */
    public static LatLngBounds getBounds(LatLng center, double range) {
        // range is in meters from the center on each axis, so the box is 2 * range on a side. With
        // MY_LOCATION_RANGE the latitude spans about plus and minus 0.0145 degrees around the
        // center.
        LatLng southwest = GeoUtils.move(center, -range, -range);
        LatLng northeast = GeoUtils.move(center, range, range);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Widens each edge by a share of the box's own span, with the south edge moved three times as
     * far as the north. For example, latitude 40 to 41 with latRatio 1/30 becomes 39.9 to about
     * 41.033, and longitude -105 to -104 with lngRatio 0.02 becomes -105.02 to -103.98.
     */
    public static LatLngBounds getOuterBounds(LatLngBounds bounds, double latRatio, double lngRatio) {
        if (bounds == null) {
            Log.e(LOG_TAG, "null bounds passed to getOuterBounds");
            return null;
        }

        double latDiff = (bounds.northeast.latitude - bounds.southwest.latitude) * latRatio;
        double lngDiff = (bounds.northeast.longitude - bounds.southwest.longitude) * lngRatio;
        LatLng southwest = new LatLng(
                bounds.southwest.latitude - latDiff * 3, bounds.southwest.longitude - lngDiff);
        LatLng northeast = new LatLng(
                bounds.northeast.latitude + latDiff, bounds.northeast.longitude + lngDiff);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Shrinks the box with the same three-to-one split between south and north as getOuterBounds.
     * The spans are taken from the box passed in, so the shift is a share of that larger box.
     */
    public static LatLngBounds getInnerBounds(LatLngBounds outerBounds, double latRatio, double lngRatio) {
        if (outerBounds == null) {
            Log.e(LOG_TAG, "null bounds passed to getInnerBounds");
            return null;
        }

        double latDiff = (outerBounds.northeast.latitude - outerBounds.southwest.latitude) * latRatio;
        double lngDiff = (outerBounds.northeast.longitude - outerBounds.southwest.longitude) * lngRatio;
        LatLng southwest = new LatLng(
                outerBounds.southwest.latitude + latDiff * 3, outerBounds.southwest.longitude + lngDiff);
        LatLng northeast = new LatLng(
                outerBounds.northeast.latitude - latDiff, outerBounds.northeast.longitude - lngDiff);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Grows either the latitude or the longitude span so the box's height-to-width ratio in meters
     * matches the screen's. The box is never made smaller.
     */
    public static LatLngBounds normalizeBounds(Context context, LatLngBounds bounds) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The screen's height over width; for example, a 1080 by 1920 portrait screen gives about
        // 1.778.
        float ratio = (float) outMetrics.heightPixels / outMetrics.widthPixels;

        float[] results = new float[1];
        // The width is measured along the north edge and the height along the east edge, both in
        // meters.
        Location.distanceBetween(bounds.northeast.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude, results);
        float boundsWidth = results[0];
        Location.distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude,
                bounds.southwest.latitude, bounds.northeast.longitude, results);
        float boundsHeight = results[0];

        LatLngBounds normalizedBounds;
        // Here the box is flatter than the screen, so latitude is padded on both sides. For
        // example, a box 1000 m wide and 500 m tall at ratio 1.778 gets diff = latDiff * (1.778 /
        // 0.5 - 1) / 2, about 1.278 * latDiff. That makes the total span about 3.556 times the old
        // one, or roughly 1778 m.
        if (boundsHeight / boundsWidth < ratio) {
            double latDiff = bounds.northeast.latitude - bounds.southwest.latitude;
            double diff = (latDiff * (ratio / (boundsHeight / boundsWidth) - 1)) / 2.;
            LatLng southwest = new LatLng(bounds.southwest.latitude - diff, bounds.southwest.longitude);
            LatLng northeast = new LatLng(bounds.northeast.latitude + diff, bounds.northeast.longitude);
            normalizedBounds = new LatLngBounds(southwest, northeast);
        } else {
            double lngDiff = bounds.northeast.longitude - bounds.southwest.longitude;
            // Here the box is taller than the screen, so longitude is padded instead. For example,
            // 1000 m by 2000 m at ratio 1.778 gives diff of about 0.0625 * lngDiff, for a width of
            // about 1125 m.
            double diff = (lngDiff * ((boundsHeight / boundsWidth) / ratio - 1)) / 2.;
            LatLng southwest = new LatLng(bounds.southwest.latitude, bounds.southwest.longitude - diff);
            LatLng northeast = new LatLng(bounds.northeast.latitude, bounds.northeast.longitude + diff);
            normalizedBounds = new LatLngBounds(southwest, northeast);
        }
        return normalizedBounds;
    }

    /**
     * Returns true only for a polygon that is not degenerate and whose edges do not cross; the
     * last point joins back to the first. Fewer than three points, or points that all lie on one
     * line, give false, and a triangle is accepted at once.
     */
    public static boolean checkShape(Point[] points) {
        if (checkSingleLine(points)) {
            return false;
        }
        if (points.length == 3) {
            return true;
        }

        // Only edges that are not adjacent are compared, because haveIntersection reports a shared
        // endpoint as an intersection. The inner loop covers edge pairs (i, i+1) and (j, j+1) with
        // j at least i+2.
        for (int i = 0, length = points.length; i < length - 2; i++) {
            for (int j = i + 2; j < length - 1; j++) {
                if (haveIntersection(points[i], points[i + 1], points[j], points[j + 1])) {
                    return false;
                }
            }
            // The closing edge from the last point to the first is tested against each open edge
            // except the first and the last, which touch it.
            if ((i > 0) && haveIntersection(points[i], points[i + 1], points[length - 1], points[0])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Vertical first pairs are compared by x alone. Otherwise each point's slope from p0 must stay
     * within MAP_POINT_TOLERANCE of the first slope.
     */
    public static boolean checkSingleLine(Point[] points) {
        if (points.length < 3) {
            return true;
        }

        Point p0 = points[0];
        Point p1 = points[1];
        if (p0.x == p1.x) {
            for (int i = 2; i < points.length; i++) {
                if (p0.x != points[i].x) {
                    return false;
                }
            }
        } else {
            double k = getSlope(p0, p1);
            for (int i = 2; i < points.length; i++) {
                Point p = points[i];
                // Points with the same x as p0 lie on the line only if they equal p0.
                if (p0.x == p.x ? p0.y != p.y : !isClose(k, getSlope(p0, p))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Segment intersection test. Segments that share an endpoint count as intersecting. Parallel
     * segments count only when an endpoint of the second lies on the first. Other segments are
     * tested by whether their lines' crossing point lies on both segments.
     */
    public static boolean haveIntersection(Point p1, Point p2, Point p3, Point p4) {
        if (p1.equals(p3) || p1.equals(p4) || p2.equals(p3) || p2.equals(p4)) {
            return true;
        }

        if (areParallel(p1, p2, p3, p4)) {
            return isOnLine(p3, p1, p2) || isOnLine(p4, p1, p2);
        } else {
            DoublePoint p = getIntersection(p1, p2, p3, p4);
            return isOnLine(p, p1, p2) && isOnLine(p, p3, p4);
        }
    }

    /**
     * The comparison is strict, so x equal to a or b is false; isOnLine handles endpoint matches
     * before calling this.
     */
    public static boolean isBetween(double x, int a, int b) {
        return ((a < x) && (x < b)) || ((b < x) && (x < a));
    }

    public static boolean isClose(double m, double n) {
        return Math.abs(m - n) < MAP_POINT_TOLERANCE;
    }

    /**
     * The first branch covers horizontal segments and checks x, and the second covers vertical or
     * matching-slope segments and checks y. A point that is collinear but off the segment fails
     * the range test.
     */
    public static boolean isOnLine(Point p, Point p1, Point p2) {
        if (p.equals(p1) || p.equals(p2)) { return true; }

        if ((p.y == p1.y) && (p1.y == p2.y)) {
            return isBetween(p.x, p1.x, p2.x);
        } else if (((p.x == p1.x) && (p1.x == p2.x)) ||
                ((p.x != p1.x) && (p.x != p2.x) && isClose(getSlope(p, p1), getSlope(p1, p2)))) {
            return isBetween(p.y, p1.y, p2.y);
        }

        return false;
    }

    /**
     * Same test as above for a computed point, but matches with p1 and p2 use the tolerance, since
     * a computed intersection rarely lands on integer coordinates exactly.
     */
    public static boolean isOnLine(DoublePoint p, Point p1, Point p2) {
        if ((isClose(p.x, p1.x) && isClose(p.y, p1.y)) ||
                (isClose(p.x, p2.x) && isClose(p.y, p2.y))) {
            return true;
        }

        if (isClose(p.y, p1.y) && (p1.y == p2.y)) {
            return isBetween(p.x, p1.x, p2.x);
        } else if ((isClose(p.x, p1.x) && (p1.x == p2.x)) ||
                ((p.x != p1.x) && (p.x != p2.x) && isClose(getSlope(p, p1), getSlope(p1, p2)))) {
            return isBetween(p.y, p1.y, p2.y);
        }

        return false;
    }

    /**
     * Two vertical segments are parallel, and exactly one vertical segment is not; otherwise the
     * slopes are compared within tolerance.
     */
    public static boolean areParallel(Point p1, Point p2, Point p3, Point p4) {
        boolean parallel = false;
        if (p1.x == p2.x) {
            if (p3.x == p4.x) { parallel = true; }
        } else if (p3.x != p4.x) {
            parallel = isClose(getSlope(p1, p2), getSlope(p3, p4));
        }

        return parallel;
    }

    /*
     * Intersection of the line through p1 and p2 with the line through p3 and p4.
     */
    public static DoublePoint getIntersection(Point p1, Point p2, Point p3, Point p4) {
        // The lines must not be parallel; haveIntersection only calls this after areParallel is
        // false. When one line is vertical, its x is fixed and y comes from the other line's
        // equation.
        if (p1.x == p2.x) {
            double a2 = getSlope(p3, p4);
            double b2 = (p3.y) - (a2 * (p3.x));
            double x, y;
            x = p1.x; y = (a2 * x) + b2;
            return new DoublePoint(x, y);
        } else if (p3.x == p4.x) {
            double a1 = getSlope(p1, p2);
            double b1 = (p1.y) - (a1 * (p1.x));
            double x, y;
            x = p3.x; y = (a1 * x) + b1;
            return new DoublePoint(x, y);
        }

        double a1 = getSlope(p1, p2);
        double a2 = getSlope(p3, p4);
        double b1 = p1.y - (a1 * p1.x);
        double b2 = p3.y - (a2 * p3.x);
        // Solves a1*x + b1 = a2*x + b2. For example, (0,0)-(2,2) and (0,2)-(2,0) give a1=1, b1=0,
        // a2=-1, b2=2, so x=1 and y=1.
        double x = -(b1 - b2) / (a1 - a2);
        double y = (a1 * x) + b1;
        return new DoublePoint(x, y);
    }

    public static double getSlope(Point p1, Point p2) {
        // Multiplying by 1.0 makes the division floating point, so equal x values give an infinite
        // slope or NaN rather than an exception.
        return ((p2.y - p1.y) * 1.0) / (p2.x - p1.x);
    }

    public static double getSlope(DoublePoint p1, Point p2) {
        return (p2.y - p1.y) / (p2.x - p1.x);
    }

    /*
     * Point with double coordinates, used for computed intersections.
     */
    static class DoublePoint {

        /* Object fields. */

        public final double x;
        public final double y;

        /* Object creation. */

        DoublePoint(double x, double y) {
            this.x = x;
            this.y = y;
        }

        /* Object overrides. */

        @Override
        public String toString() {
            return "Point" + "(" + x + ", " + y + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) { return true; }
            if ((o == null) || (getClass() != o.getClass())) { return false; }

            DoublePoint point = (DoublePoint) o;
            return (x == point.x) && (y == point.y);
        }

        @Override
        public int hashCode() {
            // Both coordinates are truncated to int, so points that differ only in their fractions
            // share a hash. Equal points still hash alike; for example, (1.7, 2.3) gives 31 * 1 +
            // 2 = 33.
            int result = (int) x;
            result = (31 * result) + (int) y;
            return result;
        }
    }
}
