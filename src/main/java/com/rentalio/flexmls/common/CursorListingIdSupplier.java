/*
 * Collects the "listingId" value of every row in a cursor, in row order, and leaves the cursor at
 * the position it had before the call.
 */
package com.rentalio.flexmls.common;

import android.database.Cursor;

import java.util.ArrayList;

public class CursorListingIdSupplier implements ListingIdSupplier {

    private Cursor cursor;

    public CursorListingIdSupplier(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public ArrayList<String> getListingIds() {

        // getColumnIndex returns -1 when the cursor has no "listingId" column.
        int listingIdColumnIndex = cursor.getColumnIndex("listingId");

        ArrayList<String> listingIds = new ArrayList<String>();

        // Saving the position, which can be -1 (before the first row), lets the loop move freely
        // while callers keep their place.
        int position = cursor.getPosition();

        for (int i = 0; i < cursor.getCount(); i++) {

            cursor.moveToPosition(i);
            listingIds.add(cursor.getString(listingIdColumnIndex));

        }

        // restore cursor
        cursor.moveToPosition(position);

        return listingIds;
    }

}
