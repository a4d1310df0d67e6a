/*
 * Simple value pair of a display title and a filter fragment.
 */
package com.rentalio.flexmls.api;

public class AreaItem {
	
	public String title;
	public String filterPortion;
	
	public AreaItem(String title, String filterPortion) {
		this.title = title;
		this.filterPortion = filterPortion;
	}
}
