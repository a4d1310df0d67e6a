/*
 * Hands back the ResultsOrigin given at construction through the ResultsOriginSupplier interface.
 */
package com.rentalio.flexmls.filter;

public class DefaultResultsOriginSupplier implements ResultsOriginSupplier {

    private ResultsOrigin resultsOrigin;

    public DefaultResultsOriginSupplier(ResultsOrigin resultsOrigin) {
        this.resultsOrigin = resultsOrigin;
    }

    @Override
    public ResultsOrigin getResultsOrigin() {
        return resultsOrigin;
    }
}
