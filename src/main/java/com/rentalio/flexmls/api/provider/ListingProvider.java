/*
 * Base ContentProvider over one ListingDbHelper table. Subclasses supply only the database file
 * name, the content URI and the URI matcher, so each subclass serves its own file with the same
 * schema. Every public operation is synchronized on the provider instance. query and insert never
 * consult the matcher; only delete does.
 */
package com.rentalio.flexmls.api.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.rentalio.flexmls.util.GeneralUtil;

public abstract class ListingProvider extends ContentProvider{
	
	private static final String LOG_TAG = GeneralUtil.logTagForClass(ListingProvider.class);
	
	protected static final int LISTINGS = 1;
	
	private ListingDbHelper listingDbHelper;

	@Override
	public boolean onCreate() {
		// The platform calls onCreate before any other operation, so listingDbHelper is set by
		// then. getDbName is called this early, so subclasses return a constant.
		listingDbHelper = new ListingDbHelper(getContext(), getDbName());
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		queryBuilder.setTables(ListingDbHelper.LISTING_TABLE);
		
		// Any URI that reaches this provider queries the whole table, narrowed only by the
		// selection. There is no grouping and no having clause.
		final Cursor cursor = queryBuilder.query(listingDbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		
		// Cursor registers for descendants, so a cursor obtained on .../listings is notified by
		// the row URI that insert announces.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public synchronized String getType(Uri uri) {
		return "vnd.rentalio.cursor.dir/listing";
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		
		final long rowId = listingDbHelper.insertListing(values);
		
		// Both the -1 of a failed insert and the helper's 0 for a missing database fall to the
		// exception below.
		if (rowId > 0) {
			
			// For example, row 12 becomes .../listings/12 under the subclass's content URI.
			Uri rowUri = ContentUris.withAppendedId(getContentUri(), rowId);
			
			getContext().getContentResolver().notifyChange(rowUri, null);
			
			return rowUri;
			
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		
		// Only a URI that matches LISTINGS deletes rows; a row URI such as .../listings/12 gives
		// NO_MATCH and returns 0. A null selection deletes every row.
		final int match = getUriMatcher().match(uri);
		switch (match) {
			case LISTINGS:
				
				final SQLiteDatabase db = listingDbHelper.getWritableDatabase();
				
				return db.delete(ListingDbHelper.LISTING_TABLE, selection, selectionArgs);
		}
		
		return 0;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		
		return 0;
	}
	
	/**
	 * The matcher is consulted only by delete.
	 */
	protected abstract UriMatcher getUriMatcher();

	/**
	 * This is the base of the row URIs that insert returns and notifies.
	 */
	protected abstract Uri getContentUri();
	
	/**
	 * This is read once, in onCreate, to name the database file.
	 */
	protected abstract String getDbName();
	
}
