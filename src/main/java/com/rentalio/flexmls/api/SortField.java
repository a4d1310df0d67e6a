/*
 * One sort criterion read from JSON: the field's domain, group and name, plus the sort type, all
 * exposed read-only.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class SortField {
	
	@SerializedName("Domain")
	private String domain;

	@SerializedName("GroupField")
	private String groupField;

	@SerializedName("Field")
	private String fieldName;

	@SerializedName("SortType")
	private String sortType;

	public String getDomain() {
		return domain;
	}

	public String getGroupField() {
		return groupField;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getSortType() {
		return sortType;
	}
}
