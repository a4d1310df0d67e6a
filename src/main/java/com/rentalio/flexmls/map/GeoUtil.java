package com.rentalio.flexmls.map;

import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.LinkedList;
import java.util.List;

/**
 * Conversions between metres and degrees on a sphere, bounds helpers, and integer-point geometry
 * used to reject self-crossing drawn shapes.
 */
public class GeoUtil {

	public static final String LOG_TAG = GeoUtil.class.getSimpleName();

	// earth radius in meters
	public static final double EARTH_RADIUS = 6366198.0;

	public static final double METERS_PER_MILE = 1609.34;
	public static final double MY_LOCATION_RANGE = 1.0 * METERS_PER_MILE;
	/**
	 * 160.934 m is 0.1 of METERS_PER_MILE.
	 */
	public static final double TIGHT_BOUNDS_RANGE = 160.934;

	public static final double DEFAULT_MARKER_LNG_RATIO = 0.02;
	public static final double DEFAULT_MARKER_LAT_RATIO = 1.0 / 30.0;

	public static final double MAP_POINT_TOLERANCE = 0.001;
	public static final double MAP_BOUNDS_TOLERANCE = 100;

	/**
	 * A degree of longitude shrinks with cos(latitude). 1609.34 m is about 0.0145 degrees at the
	 * equator and about 0.029 degrees at latitude 60. Near the poles the cosine nears 0 and the
	 * result grows without bound.
	 */
	public static double meterToLongitude(double meter, double latitude) {
		return Math.toDegrees(meter / (EARTH_RADIUS * Math.cos(Math.toRadians(latitude))));
	}

	/**
	 * 1609.34 / 6366198 rad is about 0.0145 degrees at any latitude.
	 */
	public static double meterToLatitude(double meter) {
		return Math.toDegrees(meter / EARTH_RADIUS);
	}

	/**
	 * Positive latMeter moves north and positive lngMeter moves east. The longitude step is scaled
	 * by the starting latitude.
	 */
	public static LatLng move(final LatLng location,
							  final double latMeter,
							  final double lngMeter) {
		double lng = meterToLongitude(lngMeter, location.latitude);
		double lat = meterToLatitude(latMeter);
		return new LatLng(location.latitude + lat, location.longitude + lng);
	}

	/**
	 * Both corners convert longitude at the center's latitude. With MY_LOCATION_RANGE the box
	 * reaches one mile from the center in each direction.
	 */
	public static LatLngBounds getBounds(final LatLng center, final double radius) {
		LatLng southwest = move(center, -radius, -radius);
		LatLng northeast = move(center, radius, radius);
		return new LatLngBounds(southwest, northeast);
	}

	/**
	 * The top grows by latRatio of the height and the bottom by three times that. Each side grows
	 * by lngRatio of the width. Example: height 0.3 degrees with latRatio 1/30 adds 0.01 north and
	 * 0.03 south.
	 */
	public static LatLngBounds getOuterBounds(final LatLngBounds bounds,
											  final double latRatio,
											  final double lngRatio) {
		if (bounds == null) {
			Log.e(LOG_TAG, "null bounds passed to getOuterBounds");
			return null;
		}
		double latOffset = (bounds.northeast.latitude - bounds.southwest.latitude) * latRatio;
		double lngOffset = (bounds.northeast.longitude - bounds.southwest.longitude) * lngRatio;
		LatLng outerNortheast = new LatLng(bounds.northeast.latitude + latOffset,
				bounds.northeast.longitude + lngOffset);
		LatLng outerSouthwest = new LatLng(bounds.southwest.latitude - (latOffset * 3),
				bounds.southwest.longitude - lngOffset);
		return new LatLngBounds(outerSouthwest, outerNortheast);
	}

	/**
	 * This mirrors getOuterBounds but works from this box's own span, so it does not exactly undo
	 * it. latRatio must stay below 0.25, or the south edge passes the north edge.
	 */
	public static LatLngBounds getInnerBounds(final LatLngBounds bounds, final double latRatio, final double lngRatio) {
		if (bounds == null) {
			Log.e(LOG_TAG, "null bounds passed to getInnerBounds");
			return null;
		}
		double latOffset = (bounds.northeast.latitude - bounds.southwest.latitude) * latRatio;
		double lngOffset = (bounds.northeast.longitude - bounds.southwest.longitude) * lngRatio;
		LatLng innerNortheast = new LatLng(bounds.northeast.latitude - latOffset,
				bounds.northeast.longitude - lngOffset);
		LatLng innerSouthwest = new LatLng(bounds.southwest.latitude + (latOffset * 3),
				bounds.southwest.longitude + lngOffset);
		return new LatLngBounds(innerSouthwest, innerNortheast);
	}

	/**
	 * Expand map bounds to fit the screen proportion.
	 */
	@SuppressWarnings("deprecation")
	public static LatLngBounds normalizeBounds(Context context, LatLngBounds bounds) {
		// screenRatio is height over width, so a portrait screen gives a value above 1.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dMetrics = new DisplayMetrics();
		display.getMetrics(dMetrics);
		float screenRatio = (float) dMetrics.heightPixels / dMetrics.widthPixels;

		// We tread the bounds as a box. And we will only resize the bounds in one of two major directions.
		float[] distance = new float[1];
		// Width is measured in metres along the northern edge.
		Location.distanceBetween(bounds.northeast.latitude,
								 bounds.southwest.longitude,
								 bounds.northeast.latitude,
								 bounds.northeast.longitude,
								 distance);
		float boundsWidth = distance[0];
		// distance is reused; its first value is already copied into boundsWidth.
		Location.distanceBetween(bounds.northeast.latitude,
								 bounds.northeast.longitude,
								 bounds.southwest.latitude,
								 bounds.northeast.longitude,
								 distance);
		float boundsRatio = distance[0] / boundsWidth;
		// Example: 1080x1920 screen (ratio 1.778) and a square 1000 m box spanning 0.009 degrees.
		// The extra offset is 0.009 * 0.778 / 2, about 0.0035 degrees added at top and bottom.
		if (boundsRatio < screenRatio) {
			// Enlarge the bounds vertically.
			double extraOffset = (bounds.northeast.latitude - bounds.southwest.latitude) * (screenRatio / boundsRatio - 1.0) / 2.0;
			LatLng southwest = new LatLng(bounds.southwest.latitude - extraOffset, bounds.southwest.longitude);
			LatLng northeast = new LatLng(bounds.northeast.latitude + extraOffset, bounds.northeast.longitude);
			return new LatLngBounds(southwest, northeast);
		} else {
			// Enlarge the bounds horizontally.
			double extraOffset = (bounds.northeast.longitude - bounds.southwest.longitude) * (boundsRatio / screenRatio - 1.0) / 2.0;
			LatLng southwest = new LatLng(bounds.southwest.latitude, bounds.southwest.longitude - extraOffset);
			LatLng northeast = new LatLng(bounds.northeast.latitude, bounds.northeast.longitude + extraOffset);
			return new LatLngBounds(southwest, northeast);
		}
	}

	/**
	 * Check if a line-loop represents a simple geometric shape, that is to say, it doesn't intersect itself. It is
	 * either a shape or a line which has more than three points and without any intersections. So the following does
	 * not apply:
	 * <p/>
	 * - line on a single slope using more than two points
	 * <p/>
	 * - 3 points making two lines which has one linear section
	 * <p/>
	 * - two and only two lines which overlap or cross one another
	 *
	 * @return TRUE if the line-loop represents a simple geometric shape
	 */
	public static boolean checkShape(android.graphics.Point[] points) {
		// Fewer than 3 points, or all points on one line, are rejected before any edge test.
		if (checkSingleLine(points)) {
			return false;
		}
		// Three points that are not on one line always form a triangle.
		if (points.length == 3) {
			return true;
		}
		int length = points.length;
		// Each edge is tested against every later edge that does not touch it, then against the
		// closing edge. With points a,b,c,d the tests are ab vs cd and bc vs da.
		for (int gapLength = 0; gapLength < length - 2; ) {
			for (int linkEnd = gapLength + 2; linkEnd < length - 1; ) {
				// points[linkEnd] is read before ++linkEnd runs. This tests the edge from linkEnd
				// to linkEnd+1 and also advances the loop.
				if (haveIntersection(points[gapLength], points[gapLength + 1], points[linkEnd], points[++linkEnd])) {
					return false;
				}
			}
			int linkStart = gapLength++;
			// Edge 0 is skipped here because it shares points[0] with the closing edge.
			// haveIntersection treats any shared endpoint as a crossing.
			if (linkStart > 0 && haveIntersection(points[linkStart], points[gapLength], points[length - 1], points[0])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if a line loop represents a single slope line
	 *
	 * @param points the points of a bounded shape
	 * @return TRUE if more than two points have the same slope or all points are on an upright line
	 */
	public static boolean checkSingleLine(android.graphics.Point[] points) {
		if (points.length < 3) {
			return true;
		}
		android.graphics.Point gap1 = points[0];
		android.graphics.Point gap2 = points[1];
		// This is an upright line
		if (gap1.x == gap2.x) {
			// TODO: This model has an intrinsic problem. Considering the possible deviation in coordinates, the point
			// has to be locate on a single X meridian when drawn which is nearly impossible when the map is zooming
			// in. However, a more fluent zooming will eventually dismiss our problem.
			for (int ind = 2; ind < points.length; ++ind) {
				if (gap1.x != points[ind].x) {
					return false;
				}
			}
			return true;
		}
		// This is a normal shape-line
		double baseSlope = getSlope(gap1, gap2);
		for (int ind = 2; ind < points.length; ++ind) {
			android.graphics.Point ref = points[ind];
			// A point equal to points[0] is accepted without a slope check.
			if (gap1.equals(ref) || isClose(baseSlope, getSlope(gap2, ref))) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Check if two edges formed by the four points have an inner-intersection. If yes the area bounded by the four
	 * points is not a simple geometric shape, with edge involved
	 *
	 * @return TRUE if the two edges have at least one intersection TODO: Not yet checked if they are two overlapping
	 *         linear lines
	 */
	public static boolean haveIntersection(android.graphics.Point p1, android.graphics.Point p2, android.graphics.Point p3, android.graphics.Point p4) {
		// Edges touching at a shared endpoint count as intersecting, so callers must not pass
		// adjacent edges.
		if (p1.equals(p3) || p1.equals(p4) || p2.equals(p3) || p2.equals(p4)) {
			return true;
		} else if (areParallel(p1, p2, p3, p4)) {
			// Yes if both p3 or (and) p4 locate on [p1p2]
			return isOnLine(p3, p1, p2) || isOnLine(p4, p1, p2);
		} else {
			// Reached only for non-parallel edges, so at most one edge is vertical and the slopes
			// differ.
			DoublePoint intersection = getIntersection(p1, p2, p3, p4);
			return isOnLine(intersection, p1, p2) && isOnLine(intersection, p3, p4);
		}
	}

	public static boolean isClose(double value1, double value2) {
		// This is an absolute tolerance, used for both slopes and coordinates. Slopes 1.0 and
		// 1.0009 count as equal.
		return Math.abs(value1 - value2) < MAP_POINT_TOLERANCE;
	}

	/**
	 * Check if a point is on a given edge on a plane using the two end points.
	 *
	 * @param point Tested point
	 * @param start One end point of the tested edge
	 * @param end   Another end point of the tested edge
	 * @return TRUE if the point is on the edge defined by the two end points
	 */
	public static boolean isOnLine(android.graphics.Point point, android.graphics.Point start, android.graphics.Point end) {
		// Endpoints count as on the edge here, because isBetween excludes them.
		if (point.equals(start) || point.equals(end)) {
			return true;
		}
		// This is a horizontal line section
		if (point.y == start.y && start.y == end.y) {
			return isBetween(point.x, start.x, end.x);
		} else if (point.x == start.x && start.x == end.x || point.x != start.x && point.x != end.x && isClose(getSlope(point, start), getSlope(start, end))) {
			return isBetween(point.y, start.y, end.y);
		} else {
			return false;
		}
	}

	/**
	 * Check if a point is located on a given edges on a xy-plane using the calculated intersection. However, since the
	 * intersection is calculated from loosely given double numbers, we can't tell if it is accurate enough.
	 *
	 * @param point Tested point
	 * @param start One end point of the tested edge
	 * @param end   Another end point of the tested edge
	 * @return TRUE if the point is on the edge defined by the two end points
	 */
	public static boolean isOnLine(DoublePoint point, android.graphics.Point start, android.graphics.Point end) {
		// The computed point is matched with tolerance. The x inequality checks below are still
		// exact.
		if (isClose(point.x, start.x) && isClose(point.y, start.y) || isClose(point.x, end.x) && isClose(point.y, end.y)) {
			return true;
		}
		// This is a horizontal line section
		if (isClose(point.y, start.y) && start.y == end.y) {
			return isBetween(point.x, start.x, end.x);
		} else if (isClose(point.x, start.x) && start.x == end.x || point.x != start.x && point.x != end.x && isClose(getSlope(point, start), getSlope(start, end))) {
			return isBetween(point.y, start.y, end.y);
		} else {
			return false;
		}
	}

	/**
	 * Check if two edges have parallel relationship or more than more no intersection
	 *
	 * @return TRUE if the two edges are either two parallel lines or two lines on a single slope both upright
	 */
	public static boolean areParallel(android.graphics.Point p1, android.graphics.Point p2, android.graphics.Point p3, android.graphics.Point p4) {
		// Two vertical edges are parallel. A vertical and a non-vertical edge never are.
		if (p1.x == p2.x) {
			return p3.x == p4.x;
		} else if (p3.x == p4.x) {
			return false;
		} else {
			// TODO: could be wrong since it may lose the precision of a calculated slope value.
			return isClose(getSlope(p1, p2), getSlope(p3, p4));
		}
	}

	/**
	 * Get the x-y axis intersection of the two lines defined by the four points
	 *
	 * @return A virtual point at the intersection
	 */
	public static DoublePoint getIntersection(android.graphics.Point p1, android.graphics.Point p2, android.graphics.Point p3, android.graphics.Point p4) {
		if (p1.x == p2.x) {
			double slope2 = getSlope(p3, p4);
			double b2 = p3.y - p3.x * slope2;
			double y = slope2 * p1.x + b2;
			return new DoublePoint(p1.x, y);
		} else if (p3.x == p4.x) {
			double slope1 = getSlope(p1, p2);
			double b1 = p1.y - p1.x * slope1;
			double y = slope1 * p3.x + b1;
			return new DoublePoint(p3.x, y);
		} else {
			double slope1 = getSlope(p1, p2);
			double slope2 = getSlope(p3, p4);
			double b1 = p1.y - p1.x * slope1;
			double b2 = p3.y - p3.x * slope2;
			// Example: y = x and y = -x + 4 give b1 0 and b2 4. x = 4 / 2 = 2 and y = 2.
			double x = -(b1 - b2) / (slope1 - slope2);
			return new DoublePoint(x, slope1 * x + b1);
		}
	}

	/**
	 * Get the slope of a linear line which is always linear on a xy-plane. Precondition: the two points are different
	 * x-asis points
	 *
	 * @return The slope coefficient k, y = kx + b
	 */
	public static double getSlope(android.graphics.Point p1, android.graphics.Point p2) {
		// Multiplying by 1.0 forces double division: rise 1 over run 2 gives 0.5, not 0. Equal x
		// gives an infinite or NaN slope.
		return (p2.y - p1.y) * 1.0 / (p2.x - p1.x);
	}

	/**
	 * Get the slope of a linear line which is always linear on a xy-plane. Precondition: the two points are different
	 * x-asis points
	 *
	 * @return The slope coefficient k, y = kx + b
	 */
	public static double getSlope(DoublePoint p1, android.graphics.Point p2) {
		return (p2.y - p1.y) / (p2.x - p1.x);
	}

	/**
	 * Transform the line/ring/polygon defining points into coordinates which help get a jts Geometry and executes all
	 * the fancy things GIS has to offer
	 *
	 * @param points The points defining a line or shape
	 * @return Coordinate[], an array of coordinates
	 */
	public static Coordinate[] createCoordinates(List<android.graphics.Point> points) {
		LinkedList<Coordinate> coordinates = new LinkedList<>();
		for (android.graphics.Point point : points) {
			coordinates.add(new Coordinate(point.x, point.y));
		}
		return coordinates.toArray(new Coordinate[coordinates.size()]);
	}

	/**
	 * Transform the transformed geometry out of a line/ring/polygon geometry back into a List of {@link
	 * android.graphics.Point}
	 *
	 * @param coordinates the coordinates of a line/ring/polygon geometry from jts
	 * @return List<android.graphics.Point>
	 */
	public static List<android.graphics.Point> createPoints(Coordinate[] coordinates) {
		LinkedList<android.graphics.Point> points = new LinkedList<>();
		for (Coordinate coordinate : coordinates) {
			// intValue truncates toward zero: 2.9 becomes 2 and -0.7 becomes 0.
			int x = Double.valueOf(coordinate.x).intValue();
			int y = Double.valueOf(coordinate.y).intValue();
			points.add(new android.graphics.Point(x, y));
		}
		return points;
	}

	public static boolean isBetween(double target, int max, int min) {
		// Both bounds are exclusive and may come in either order. A target equal to a bound
		// returns false.
		return min < target && target < max || max < target && target < min;
	}

	/**
	 * An immutable point with double coordinates, used for computed intersections.
	 */
	static class DoublePoint
	{
		public final double x;
		public final double y;

		DoublePoint(double x, double y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return "Point(" + x + ", " + y + ")";
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			else if (o == null || getClass() != o.getClass()) {
				return false;
			}

			DoublePoint that = (DoublePoint) o;
			// Equality is exact and does not use MAP_POINT_TOLERANCE.
			return !(x != that.x || y != that.y);
		}

		@Override
		public int hashCode() {
			// Coordinates are truncated, so points equal under equals always share a hash.
			return (int)x * 31 + (int)y;
		}
	}
}
