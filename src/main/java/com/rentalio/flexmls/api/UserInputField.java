/*
 * Mutable state for one search input control. viewType holds one of the TYPE_ constants, which
 * select the kind of input. Related views and selections live in public fields.
 */
package com.rentalio.flexmls.api;

import android.view.View;

import java.util.Calendar;
import java.util.List;

public class UserInputField {
	public static final int TYPE_CHARACTER_INPUT = 0;
	public static final int TYPE_NUMBER_INPUT_MIN_MAX = 1;
	public static final int TYPE_NUMBER_DECIMAL_INPUT_MIN_MAX = 2;
	public static final int TYPE_SINGLE_CHOICE_LIST = 3;
	public static final int TYPE_MULTI_CHOICE_LIST = 4;
	public static final int TYPE_DATE_PICKERS = 5;
	public static final int TYPE_BOOLEAN = 6;

	public String fieldGroup;
	public boolean isStandardField = true;
	public String fieldKey;
	public List<ListField> fields;
	/**
	 * Fixed two-slot array of views for this input.
	 */
	public View[] viewArray = new View[2];
	public boolean enabled = false;
	/**
	 * Kept alongside enabled to record its prior value.
	 */
	public boolean wasEnabledPreviously = false;
	public int viewType;
	public boolean visible = true;
	/**
	 * Date range bounds, null until set.
	 */
	public Calendar calendarFrom = null;
	public Calendar calendarTo = null;

}
