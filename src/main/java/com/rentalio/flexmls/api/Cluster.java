package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentalio.flexmls.map.Point;
import com.rentalio.flexmls.map.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * One cluster of a listings/clusters result: how many listings it holds, the listings sent with
 * it (possibly fewer than the count, or none), the area it covers and its centroid. Built by
 * ClustersDeserializer. The location may be null for shapes that are not parsed.
 */
public class Cluster implements Parcelable {
    private int count;
    private List<Listing> listings = new ArrayList<>();
    private Shape location;
    private Point centroid;

    public Cluster() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    private Cluster(Parcel in) {
        count = in.readInt();
        in.readTypedList(listings, Listing.CREATOR);
        location = in.readParcelable(Shape.class.getClassLoader());
        centroid = in.readParcelable(Point.class.getClassLoader());
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Never null.
     */
    public List<Listing> getListings() {
        return listings;
    }

    public void add(Listing listing) {
        listings.add(listing);
    }

    public Shape getLocation() {
        return location;
    }

    public void setLocation(Shape location) {
        this.location = location;
    }

    public Point getCentroid() {
        return centroid;
    }

    public void setCentroid(Point centroid) {
        this.centroid = centroid;
    }

    @Override
    public String toString() {
        return "Cluster{count=" + count +
                ", listings=" + listings.size() +
                ", location=" + (location != null ? location.getExpression() : null) +
                ", centroid=" + centroid +
                "}\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeTypedList(listings);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(centroid, flags);
    }

    public static final Parcelable.Creator<Cluster> CREATOR = new Parcelable.Creator<Cluster>() {
        @Override
        public Cluster createFromParcel(Parcel in) {
            return new Cluster(in);
        }

        @Override
        public Cluster[] newArray(int size) {
            return new Cluster[size];
        }
    };
}
