/*
 * Implemented by anything that can report the ResultsOrigin of its results.
 */
package com.rentalio.flexmls.filter;

public interface ResultsOriginSupplier {
    ResultsOrigin getResultsOrigin();
}
