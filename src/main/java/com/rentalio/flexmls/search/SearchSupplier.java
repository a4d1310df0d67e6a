/*
 * Source of search data, loaded from a skip offset, reporting pagination and provided-data
 * support.
 */
package com.rentalio.flexmls.search;

public interface SearchSupplier {
	
	void getData(int skip);
	
	boolean supportsPagination();
	
	boolean containsProvided();

}
