/*
 * Five kinds of list row, declared in a fixed ordinal order.
 */
package com.rentalio.flexmls.util;

public enum RowType {
	LIST_ITEM, LIST_ITEM_URL_PIC, LIST_ITEM_RIGHT_SIDE_TEXT, HEADER_ITEM, LIST_ITEM_WITH_COUNT
}
