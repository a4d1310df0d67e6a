/*
 * Extends LocationItem with the data for a geographic search item, and moves it between Android
 * components as a Parcel. The item holds either a centre point with a radius and distance unit, or
 * a map Shape for a drawn boundary. initAsBoundary installs a shape and picks a localized display
 * value by whether it is a Polygon, while isMyLocation spots the other kind by a null shape and
 * the radius unit in the display text. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order. equals and hashCode add all five own fields to the
 * inherited state checked through super.
 */
package com.rentalio.flexmls.api;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.map.Polygon;
import com.rentalio.flexmls.map.Shape;
import com.rentalio.flexmls.search.C;

//this class supports functionality specific for boundary location items (shapes).
public class LocationItemExt extends LocationItem implements Parcelable {

    private float radius;
    private double latitude = 0d;
    private double longitude = 0d;
    private DistanceUnit distanceUnit;
    /**
     * A non-null shape marks a boundary item; isMyLocation relies on it being null for
     * point-and-radius items.
     */
    private Shape shape;            //used for boundary location

    public LocationItemExt(){

    }

    private LocationItemExt(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
        int dUnit = in.readInt();
        // The unit travels as its ordinal, with -1 standing for null, so both sides must share the
        // same DistanceUnit constant order.
        distanceUnit = dUnit == -1 ? null : DistanceUnit.values()[dUnit];
        shape = in.readParcelable(Shape.class.getClassLoader());

        displayValue = in.readString();
        fieldDisplayValue = in.readString();
        standardFieldName = in.readString();
        fieldValue = in.readString();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public DistanceUnit getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(DistanceUnit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public Shape getShape() {
        return shape;
    }

    /**
     * The shape is stored before the display value is chosen, because that choice inspects it; the
     * field display value is always the fixed key LocationItemNameBoundary.
     */
    public void initAsBoundary(Shape shape, Resources res) {
        this.shape = shape;
        setLocalizedShapeDisplayValue(res);
        setFieldDisplayValue("LocationItemNameBoundary");
    }

    private void setLocalizedShapeDisplayValue(Resources res) {
        // A Polygon gets the polygon string; any other shape, null included, falls through to the
        // boundary string.
        if (shape instanceof Polygon)
            setDisplayValue(res.getString(R.string.polygon));
        else {
            setDisplayValue(res.getString(R.string.boundary));
        }
    }

    /**
     * True only when there is no shape and the display text contains the default radius unit's
     * string form, so displayValue must be non-null when this is called.
     */
    public boolean isMyLocation(){
        return shape == null && this.displayValue.contains(C.DEFAULT_RADIUS_UNIT.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocationItemExt that = (LocationItemExt) o;

        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (Float.compare(that.radius, radius) != 0) return false;
        if (distanceUnit != that.distanceUnit) return false;
        if (shape != null ? !shape.equals(that.shape) : that.shape != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Folds the 64 bits of the double into an int by XOR of its high and low halves.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Both +0.0f and -0.0f pass the != test as equal to +0.0f, so either hashes as 0, while
        // equals still separates them through Float.compare; unequal objects may share a hash.
        result = 31 * result + (radius != +0.0f ? Float.floatToIntBits(radius) : 0);
        result = 31 * result + (distanceUnit != null ? distanceUnit.hashCode() : 0);
        result = 31 * result + (shape != null ? shape.hashCode() : 0);
        return result;
    }

    public static final Creator<LocationItemExt> CREATOR = new Creator<LocationItemExt>() {
        @Override
        public LocationItemExt createFromParcel(Parcel in) {
            return new LocationItemExt(in);
        }

        @Override
        public LocationItemExt[] newArray(int size) {
            return new LocationItemExt[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeInt(distanceUnit == null ? -1 : distanceUnit.ordinal());
        dest.writeParcelable(shape, 0);

        // The inherited LocationItem strings come after the own fields, matching the read order of
        // the Parcel constructor.
        dest.writeString(displayValue);
        dest.writeString(fieldDisplayValue);
        dest.writeString(standardFieldName);
        dest.writeString(fieldValue);
    }
}
