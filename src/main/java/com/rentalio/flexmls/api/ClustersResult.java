package com.rentalio.flexmls.api;

import com.rentalio.flexmls.map.Polygon;
import com.google.android.m4b.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * This represents the results of a clusters request. It guarantees that the {@link #getClusters()} method
 * returns a non-null list, though that list may be empty.
 */
public class ClustersResult {

    /**
     * Stays null until setBoundary is called. The boundary and clusters start out empty rather
     * than null.
     */
    private LatLngBounds bounds = null;
    private Polygon boundary = new Polygon();
    private List<Cluster> clusters = new ArrayList<>();

    /**
     * Get the actual polygon for this cluster.
     */
    public Polygon getBoundary() {
        return boundary;
    }

    /**
     * Set the boundary given an expression-- this is what is generally returned by the
     * server in the API.
     */
    public void setBoundary(String boundaryExpression) {
        // The bounds are recomputed from the freshly parsed boundary, so the two always describe
        // the same shape.
        boundary.parseExpression(boundaryExpression);
        bounds = boundary.toBounds();
    }

    /**
     * Returns the bounds of this cluster.
     */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * Get the list of clusters.  This list is guaranteed to not be null, but may be empty.
     */
    public List<Cluster> getClusters() {
        return clusters;
    }

    /**
     * Duplicates are not checked. Each call appends.
     */
    public void add(Cluster cluster) {
        clusters.add(cluster);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Clusters: ").append(clusters.size()).append("\n");
        buffer.append("boundary: ").append(boundary.getExpression()).append("\n");
        buffer.append(bounds).append("\n");
        for (Cluster cluster : clusters) {
            buffer.append(cluster);
        }
        return buffer.toString();
    }
}
