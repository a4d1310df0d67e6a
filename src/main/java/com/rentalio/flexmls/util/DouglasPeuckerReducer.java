package com.rentalio.flexmls.util;

import com.google.android.m4b.maps.model.LatLng;

import java.util.ArrayList;

public class DouglasPeuckerReducer {
	/**
	 * Basic Ramer-Douglas-Peucker algorithm for reducing the number of points in a shape, but keeping the general shape
	 * @param shape points in shape to reduce
	 * @param tolerance the tolerance in which to keep the shape (>0)
	 * @return list of points in the reduced shape
	 */
	public static ArrayList<LatLng> reduceWithTolerance(ArrayList<LatLng> shape, double tolerance) {
		ArrayList<LatLng> result = shape;
		int n = shape.size();
		// With a tolerance of zero or below, or fewer than 3 points, the input list itself is
		// returned rather than a new list.
		if (!(tolerance <= 0) && n >= 3) {
			boolean[] marked = new boolean[n];
			int i;
			for (i = 1; i < n - 1; i++) {
				marked[i] = false;
			}
			// Both endpoints are always kept. The recursion only ever marks interior points.
			marked[n - 1] = true;
			marked[0] = true;

			douglasPeuckerReduction(shape, marked, tolerance, 0, n - 1);

			result = new ArrayList<LatLng>(n);

			for (i = 0; i < n; i++) {
				if (marked[i]) {
					result.add(shape.get(i));
				}
			}
		}
		return result;
	}

	/**
	 * Reduces a shape using the Ramer-Douglas-Peucker algorithm on the points stored between firstIdx
	 * and lastIdx within the list of points in a shape
	 * @param shape list of points from shape
	 * @param marked a boolean array the shape-reduction algorithm changes based on the reduction result
	 * @param tolerance the tolerance in which to keep the shape (>0)
	 * @param firstIdx index in shape, start of subset to reduce
	 * @param lastIdx index in shape, end of subset to reduce
	 */
	private static void douglasPeuckerReduction(ArrayList<LatLng> shape, boolean[] marked,
	                                            double tolerance, int firstIdx, int lastIdx) {
		// A span with no interior point has nothing to drop.
		if (lastIdx <= firstIdx + 1) {
			return;
		}
		double maxDistance = 0.0;
		int indexFarthest = 0;

		LatLng firstPoint = shape.get(firstIdx);
		LatLng lastPoint = shape.get(lastIdx);

		for (int idx = firstIdx + 1; idx < lastIdx; ++idx) {
			LatLng point = shape.get(idx);
			double distance = orthogonalDistance(point, firstPoint, lastPoint);
			if (distance > maxDistance) {
				maxDistance = distance;
				indexFarthest = idx;
			}
		}
		// The farthest point beyond tolerance is kept and both halves are reduced around it.
		// Otherwise every interior point of this span stays unmarked and is dropped.
		if (maxDistance > tolerance && indexFarthest != 0) {
			marked[indexFarthest] = true;
			douglasPeuckerReduction(shape, marked, tolerance, firstIdx, indexFarthest);
			douglasPeuckerReduction(shape, marked, tolerance, indexFarthest, lastIdx);
		}
	}

	/**
	 * Orthogonal distance from a line that defines a line segment from pointA to pointB and a
	 * given point.
	 * @param point the location which to calculate the orthogonal distance
	 * @param pointA first point on the line segment
	 * @param pointB second point on the line segment
	 * @return orthogonal distance from line segment to given point
	 */
	public static double orthogonalDistance(LatLng point, LatLng pointA, LatLng pointB) {
		// Shoelace triangle area that treats latitude and longitude as plain x/y, so the distance
		// is in degrees, not meters. The tolerance must use the same units. Example: A=(0,0),
		// B=(0,2), point=(1,1) gives area 1, bottom 2, distance 1.
		double area = Math.abs(.5 * (pointA.latitude * pointB.longitude + pointB.latitude * point.longitude + point.latitude * pointA.longitude
				- pointB.latitude * pointA.longitude - point.latitude * pointB.longitude - pointA.latitude * point.longitude));

		double bottom = Math.hypot(pointA.latitude - pointB.latitude, pointA.longitude - pointB.longitude);
		if (bottom == 0) {
			return Math.hypot(point.latitude - pointA.latitude, point.longitude - pointA.longitude);
		}

		// Height of a triangle is twice its area divided by its base.
		return area / bottom * 2;
	}
}
