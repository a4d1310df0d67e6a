/*
 * Field subtype adding a multi-select flag that is persisted alongside the base field columns.
 */
package com.rentalio.flexmls.api;

import android.content.ContentValues;
import android.database.Cursor;

public class StandardField extends Field {
	
	private boolean multiSelect;

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}	
	
	/**
	 * Base columns are filled first, then multi_select is added as a boolean.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues cv = super.getContentValues();
		cv.put("multi_select", isMultiSelect());
		return cv;
	}
	
	@Override
	public void initFromCursor(Cursor cursor) {
		super.initFromCursor(cursor);
		// The stored value is read back as an integer; any non-zero value means true.
		setMultiSelect(cursor.getInt(cursor.getColumnIndex("multi_select")) != 0);
	}
}
