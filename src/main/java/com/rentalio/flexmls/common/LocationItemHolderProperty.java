package com.rentalio.flexmls.common;

/**
 * A generic interface for classes that want to be able to get and set the
 * {@link com.rentalio.flexmls.common.LocationItemHolder}.
 */
public interface LocationItemHolderProperty {

    /**
     * Getter and setter pair exposing a LocationItemHolder.
     */
    LocationItemHolder getLocationItemHolder();

    void setLocationItemHolder(LocationItemHolder locationItemHolder);
}
