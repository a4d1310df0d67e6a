/*
 * A two-point line shape. It writes and reads a text expression of the form linestring('p1,p2')
 * built from Point's string forms. It converts to the smallest bounds holding both points. In a
 * Parcel it travels as two nested Points.
 */
package com.rentalio.flexmls.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLngBounds;

public class Linestring extends Shape {

	private Point p1, p2;

	@Override
	public String getExpression() {
		String expression = "linestring('" + p1 + "," + p2;
		return expression + "')";
	}

	@Override
	public void parseExpression(String expression) {
		// The text between the first "('" and the first "')" is split on commas. Only the first
		// two pieces are used, so a round trip needs Point's string form to contain no comma.
		int startAt = expression.indexOf("('") + 2;
		int endAt = expression.indexOf("')");
		String trim = expression.substring(startAt, endAt);
		String[] split = trim.split(",");
		p1 = Point.valueOf(split[0]);
		p2 = Point.valueOf(split[1]);
	}

	@Override
	public Point getCenter() {
		// A line has no center here, so callers must handle null.
		return null;
	}

	@Override
	public LatLngBounds toBounds() {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		builder.include(p1.toLatLng());
		builder.include(p2.toLatLng());
		return builder.build();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private Linestring(Parcel in) {
		// The read order must match the write order in writeToParcel: p1, then p2.
		p1 = in.readParcelable(Point.class.getClassLoader());
		p2 = in.readParcelable(Point.class.getClassLoader());
	}

	/**
	 * Leaves both points null until parseExpression runs. Until then toBounds throws
	 * NullPointerException and getExpression writes "null".
	 */
	public Linestring() {
		// empty
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(p1, 0);
		dest.writeParcelable(p2, 0);
	}

	public static final Parcelable.Creator<Linestring> CREATOR = new Parcelable.Creator<Linestring>() {
		@Override
		public Linestring createFromParcel(Parcel in) {
			return new Linestring(in);
		}

		@Override
		public Linestring[] newArray(int size) {
			return new Linestring[size];
		}
	};
}
