package com.rentalio.flexmls.api;

/**
 * Result of POST api/v1/sharedlistings. It has the shape of a SharedLink; its SharedUri is what
 * gets shared.
 */
public class SharedListing extends SharedLink {
}
