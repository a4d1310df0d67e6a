/*
 * Holds an ordered list of points as a polygon and converts it to and from a text expression, map
 * bounds and an Android Parcel. valueOf turns a LatLngBounds into four corners, and toBounds goes
 * back through LatLngBounds.Builder. getExpression and parseExpression round-trip through each
 * Point's string form, joined by commas.
 */
package com.rentalio.flexmls.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a polygon made of points.
 */
public class Polygon extends Shape {
	private List<Point> points = new ArrayList<Point>();

	public Polygon() {
	}
	
	/**
	 * Returns the plain average of the vertices, or null when there are none; for the corners
	 * (0,0), (0,4), (2,4) and (2,0) it gives (1,2).
	 */
	public Point getCenter() {
		int count = points.size();
		Point centroid = null;
		
		if (count > 0) {
			double latitude = 0;
			double longitude = 0;
			
			for (Point point : points) {
				latitude += point.getLatitude();
				longitude += point.getLongitude();		
			}
			
			centroid = new Point(latitude / (double)count, longitude / (double)count);
		}
		
		return centroid;
	}
	
	public List<Point> getPoints() {
		return points;
	}

	public void add(Point point) {
		points.add(point);
	}

	/**
	 * Produces polygon('p1,p2,...') from each Point's string form.
	 */
	public String getExpression() {
		String expression = Types.POLYGON + "('" + Joiner.on(',').join(points);
		expression += "')";

		return expression;
	}
	
	/**
	 * Expects the "('" and "')" delimiters and replaces the whole point list with the comma-split
	 * pieces, so a Point's string form must contain no comma for this to read back what
	 * getExpression wrote.
	 */
	public void parseExpression(String expression) {
		int start = expression.indexOf("('") + 2;
		int end = expression.indexOf("')");

		String pointsExpression = 
				expression.substring(start, end);

		String[] pointExpressions = pointsExpression.split(",");
		points = new ArrayList<Point>(pointExpressions.length);
		for (String pointExpression : pointExpressions) {
			points.add(Point.valueOf(pointExpression));
		}
	}
	
	public LatLngBounds toBounds() {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (Point point : points)
			builder.include(new LatLng(point.getLatitude(), point.getLongitude()));	

		LatLngBounds b = builder.build();
		
		/* Check for wrap discontinuity.  We can only represent longitudes in the range [-180, 180] in
		   LatLng.  Boundaries will be represented by VISIBLE REGION, and include wraps with one 
		   extending past (northEast.lng < southWest.lng.)
		*/
		
		if (b.southwest.longitude - b.northeast.longitude > 180) {
			// When the southwest longitude exceeds the northeast by more than 180 degrees, the two
			// longitudes are swapped: southwest 170 and northeast -170 differ by 340, so the
			// result runs from -170 to 170 instead.
			LatLng sw = new LatLng(b.southwest.latitude, b.northeast.longitude);
			LatLng ne = new LatLng(b.northeast.latitude, b.southwest.longitude);
			b = new LatLngBounds(sw, ne);
		}
		
		return b;
		
	}
	
	/**
	 * Corners are added in the order southwest, southeast, northeast, northwest.
	 */
	public static Polygon valueOf(LatLngBounds bounds) {
		double minLatitude = bounds.southwest.latitude;
		double minLongitude = bounds.southwest.longitude;
		double maxLongitude = bounds.northeast.longitude;
		double maxLatitude = bounds.northeast.latitude;
		
		Polygon polygon = new Polygon();
		polygon.add(new Point(minLatitude, minLongitude));
		polygon.add(new Point(minLatitude, maxLongitude));
		polygon.add(new Point(maxLatitude, maxLongitude));
		polygon.add(new Point(maxLatitude, minLongitude));
		
		return polygon;
	}
	
	/**
	 * The points field is already the empty list from its initializer when readTypedList fills it;
	 * the read must match writeToParcel, which writes only the point list.
	 */
	private Polygon(Parcel in) {
		in.readTypedList(points, Point.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(points);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Polygon> CREATOR = new Parcelable.Creator<Polygon>() {
		public Polygon createFromParcel(Parcel in) {
			return new Polygon(in);
		}

		public Polygon[] newArray(int size) {
			return new Polygon[size];
		}
	};
}
