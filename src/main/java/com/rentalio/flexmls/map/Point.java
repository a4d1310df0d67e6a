package com.rentalio.flexmls.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;

/**
 * A single position. Its text form is WKT order, longitude then latitude separated by a space, as in
 * the centroid "Point (-109.458641726115 25.7533629227984)" the clusters API sends. toString writes
 * that form and valueOf reads it; Polygon and Linestring join these texts with commas, so the text
 * holds no comma. As a shape the expression is point('longitude latitude').
 */
public class Point extends Shape {
	private double latitude;
	private double longitude;

	public Point(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Reads "longitude latitude", e.g. "-111.83 33.41"; surrounding blanks are ignored.
	 */
	public static Point valueOf(String text) {
		String[] parts = text.trim().split("\\s+");
		return new Point(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public LatLng toLatLng() {
		return new LatLng(latitude, longitude);
	}

	/**
	 * Accepts point('x y') and point(x y), replacing this point's coordinates.
	 */
	@Override
	public void parseExpression(String expression) {
		String inner = expression.substring(expression.indexOf("(") + 1, expression.lastIndexOf(")"));
		Point parsed = valueOf(inner.replace("'", ""));
		latitude = parsed.latitude;
		longitude = parsed.longitude;
	}

	@Override
	public String getExpression() {
		return Types.POINT + "('" + this + "')";
	}

	@Override
	public LatLngBounds toBounds() {
		return LatLngBounds.builder().include(toLatLng()).build();
	}

	@Override
	public Point getCenter() {
		return this;
	}

	@Override
	public String toString() {
		return longitude + " " + latitude;
	}

	/**
	 * Reads in the order writeToParcel writes: latitude, then longitude.
	 */
	private Point(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
		@Override
		public Point createFromParcel(Parcel in) {
			return new Point(in);
		}

		@Override
		public Point[] newArray(int size) {
			return new Point[size];
		}
	};
}
