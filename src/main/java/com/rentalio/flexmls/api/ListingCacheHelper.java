package com.rentalio.flexmls.api;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.listingactions.ContactCartHelperFactory;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * The Class ListingCacheHelper.
 */
public class ListingCacheHelper implements Parcelable {

	////////////////////////////////////////////////////////
	// Static
	////////////////////////////////////////////////////////
	private static final String LOG_TAG = GeneralUtil.logTagForClass(ListingCacheHelper.class);

	public static final Creator<ListingCacheHelper> CREATOR = new Creator<ListingCacheHelper>() {
		@Override
        public ListingCacheHelper createFromParcel(Parcel parcel) {
			return new ListingCacheHelper(parcel);
		}

		@Override
        public ListingCacheHelper[] newArray(int i) {
			return new ListingCacheHelper[i];
		}
	};

	////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////

	/** The flag indicating if data is currently being fetched. */
	private boolean fetchingData = false;
	/** The pagination. */
	private ResponseData.Pagination pagination;

	/** The local cache uri. */
	private Uri contentUri;
	/** The API options. */
	private Map<String, String> apiOptions;

	private String dynamicUri;

	////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////

	/**
	 * Instantiates a new listing cache helper.
	 * 
	 * @param contentUri
	 *            the cache uri
	 */
	public ListingCacheHelper(Uri contentUri) {
		this.contentUri = contentUri;
		initApiOptions();
	}

	/**
	 * Restoring rebuilds the API options from the current session, so filter and sort order come
	 * back empty. Only the URI, the pagination counters and the dynamic URI are read from the
	 * parcel.
	 */
	private ListingCacheHelper(Parcel parcel) {

		// A missing session is only reported here. initApiOptions, called next, reads the listing
		// expansions from the session when there is one.
		if (GeneralUtil.getUserSession() == null) {
			FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, "null user session.");
			Log.e(LOG_TAG, "null user session.");
		}

		// Must run before the reads below, because it creates the Pagination object that the
		// setters write into.
		initApiOptions();

		// The read order must match writeToParcel exactly: URI, page size, current page, total
		// pages, total rows, dynamic URI.
		contentUri = parcel.readParcelable(Uri.class.getClassLoader());
		pagination.setPageSize(parcel.readInt());
		pagination.setCurrentPage(parcel.readInt());
		pagination.setTotalPages(parcel.readInt());
		pagination.setTotalRows(parcel.readInt());
		dynamicUri = parcel.readString();
	}

	////////////////////////////////////////////////////////
	// Implementation
	////////////////////////////////////////////////////////

	private void initApiOptions() {
		pagination = new ResponseData.Pagination();

		// Each request asks for 25 rows. "_page" is overwritten with the next page before every
		// request.
		apiOptions = new HashMap<String, String>(6);
		apiOptions.put("_filter", "");
		apiOptions.put("_page", "" + pagination.getCurrentPage());
		apiOptions.put("_orderby", "");
		apiOptions.put("_pagination", "1");
		apiOptions.put("_expand", GeneralUtil.getUserSession() == null ? ""
				: GeneralUtil.getUserSession().getBasicListingExpansions());
		apiOptions.put("_limit", String.valueOf(25));
	}

	public int getTotalRows() {
		return pagination.getTotalRows();
	}

	/**
	 * Has more listings.
	 * 
	 * @return true, if cart has more listings
	 */
	public boolean hasMore() {
		// Page size stays 0 until a response arrives, so the first fetch is always allowed. After
		// that, more remain while total pages exceed the current page; 4 pages with page 2 loaded
		// gives true.
		return !isPaginationInitialized() || pagination.getTotalPages() > pagination.getCurrentPage();
	}

	/**
	 * A fresh Pagination has page size 0 again, so hasMore returns true and the next fetch starts
	 * over from its initial page.
	 */
	public void resetPagination() {
		pagination = new ResponseData.Pagination();
	}

	private boolean isPaginationInitialized() {
		return pagination != null && pagination.getPageSize() != 0;
	}

	/**
	 * Check if there are listings to get, and if so get them.
	 * 
	 * @param completionListener
	 *            the listener to notify when done
	 */
	public void getMore(final CompletionListener completionListener) {
		// The fetching flag stops a second request for the same page while one is outstanding.
		if (hasMore() && !isFetchingData()) {
			getReallyMore(completionListener);
		}
	}

	/**
	 * Submit network call to fetch more listings from the server.
	 * 
	 * @param completionListener
	 *            the listener to notify when done
	 */
	public void getReallyMore(final CompletionListener completionListener) {
		// Cleared when a response is handled or the call fails.
		setFetchingData(true);

        // Requests the page after the last one received; after page 2 this sends "3".
        apiOptions.put("_page", "" + (pagination.getCurrentPage() + 1));

        // check for contact cart
		String contactId = ContactCartHelperFactory.getInstance().getHelper().getContactId();

		FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();

		Call<SparkResponse<Listing>> call;
        // A selected contact takes precedence. The dynamic URI is used only when no contact is
        // set.
        if (contactId == null) {

            if (Strings.isNullOrEmpty(dynamicUri)) {

                call = service.getListings(apiOptions);
            } else {

                call = FlexMlsServiceFactory.instance().getEmissaryApiService()
                                            .fetchDynamicEndpointListings(dynamicUri, apiOptions);
            }
        } else {
            call = service.getContactListings(contactId, apiOptions);
        }

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Listing>>(call) {
            @Override
            protected void doHandleResult(SparkResponse<Listing> response) {

                insertListings(response.getResponseData().getResults());
                // The server's pagination replaces the local one, so hasMore and the next "_page"
                // follow this response.
                pagination = response.getResponseData().getPagination();
                setFetchingData(false);
                completionListener.complete(true);
            }

            @Override
            protected void callFailed(Throwable throwable) {

                setFetchingData(false);
                completionListener.complete(false);
                Log.w(LOG_TAG, String.format("getMore failure: %s", throwable), throwable);
            }


        });
	}

	/**
	 * Insert the listings into the content provider.
	 * 
	 * @param listings
	 *            the listings to insert
	 */
	private void insertListings(final List<Listing> listings) {

		Context ctx = FlexMlsApplication.getInstance().getContext();

		// Without a content URI the results are dropped, but the caller still updates pagination.
		if (contentUri != null) {
			ctx.getContentResolver().bulkInsert(contentUri, getContentValues(listings));
            // notify explicitly when nothing was inserted
            if (listings.isEmpty()) {
                ctx.getContentResolver().notifyChange(contentUri, null);
            }
		} else {
            Log.e(LOG_TAG, "insert listings would cause a crash with null contentUri");
        }

	}

	/**
	 * Get the listings content values to insert into the content provider.
	 * 
	 * @param listings
	 *            the listings to get the content values for
	 * @return the content values to insert into the database
	 */
	private ContentValues[] getContentValues(final List<Listing> listings) {

		// Values keep the order of the response.
		List<ContentValues> sparkListingContentValues = new LinkedList<ContentValues>();
		for (Listing listing : listings) {
			sparkListingContentValues.add(listing.getContentValues());
		}

		return sparkListingContentValues.toArray(new ContentValues[0]);
	}

    /**
     * Set the sort order.
     *
     * @param sortOrder the new sort order
     */
    public void setSortOrder(String sortOrder) {
        apiOptions.put("_orderby", sortOrder);
    }

    /**
     * Set the listings filter.
     *
     * @param filter the new filter
     */
    public void setFilter(String filter) {
        apiOptions.put("_filter", filter);
    }

    public void setDynamicUri(String dynamicUri) {
        this.dynamicUri = dynamicUri;
    }

    /**
     * Delete local cache.
     */
    public void deleteLocalCache() {
        if (contentUri != null) {
            FlexMlsApplication.getInstance().getContext().getContentResolver().delete(contentUri, null, null);
        }
    }

    /**
     * Returns the flag indicating if data is being fetched from the server.
     *
     * @return true, if fetching data
     */
    public boolean isFetchingData() {

        return fetchingData;
    }

    /**
     * Sets the flag indicating if data is being fetched from the server.
     *
     * @param fetchingData
     *         the new flag indicating if data is being fetched from the server
     */
    public void setFetchingData(boolean fetchingData) {

        this.fetchingData = fetchingData;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order must match the parcel constructor. API options and the fetching flag are
		// not written.
		parcel.writeParcelable(contentUri, 0);
		parcel.writeInt(pagination.getPageSize());
		parcel.writeInt(pagination.getCurrentPage());
		parcel.writeInt(pagination.getTotalPages());
		parcel.writeInt(pagination.getTotalRows());
		parcel.writeString(dynamicUri);
	}
}
