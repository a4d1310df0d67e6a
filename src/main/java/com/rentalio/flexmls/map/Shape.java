/*
 * Base class for map shapes written as text expressions of the form type(...), turned into bounds
 * and a center, and passed through Parcels. Types holds the type words used as expression
 * prefixes.
 */
package com.rentalio.flexmls.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLngBounds;

public abstract class Shape implements Parcelable {
	public interface Types {
		public static final String POINT = "point";
		public static final String LINESTRING = "linestring";
		public static final String POLYGON = "polygon";
		public static final String RECTANGLE = "rectangle";
		public static final String RADIUS = "radius";
	}
	
	public Shape() {
	}
	
	public abstract void parseExpression(String expression);
	public abstract String getExpression();
	public abstract LatLngBounds toBounds();
	public abstract Point getCenter();

	/**
	 * Returns the trimmed text before the first "(", so "polygon('...')" gives "polygon"; it
	 * returns null when there is no "(" or the "(" is the first character.
	 */
	public static String getType(String expression) {
		String type = null;
		
		int index = expression.indexOf("(");
		if (index > 0)
			type = expression.substring(0, index).trim();
		
		return type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	protected Shape(Parcel in) {
	}
}
