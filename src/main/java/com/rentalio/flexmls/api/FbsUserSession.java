/*
 * Supplies the account-backed user session. Identity values are read straight from the wrapped
 * AccountInfo. Contacts, saved searches, listing carts and news feed subscriptions are fetched or
 * changed through the emissary API service. Each remote method builds a Retrofit call, wraps it in
 * a BaseCallback and hands it to the CallExecutor singleton; the overrides of doHandleResult and
 * callFailed forward to the caller's RetrofitCompletionCallback as success or failure. Fixed
 * answers mark this session as the FBS type, with saved search pagination, without provided saved
 * searches and with no ContactInfo of its own.
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;
import com.google.common.base.Joiner;

import java.util.List;
import java.util.Map;

public class FbsUserSession implements UserSession
{
    /**
     * Source of every identity getter below, which dereference it without a null check.
     */
    private AccountInfo accountInfo;

    public FbsUserSession (AccountInfo accountInfo)
    {
        this.accountInfo = accountInfo;
    }

    @Override
    public boolean supportsSavedSearchPagination()
    {
        // Fixed per session type: true here for pagination, and false for provided saved searches
        // and for a dark listing results background.
        return true;
    }

    @Override
    public AccountInfo getAccountInfo()
    {
        return accountInfo;
    }

    @Override
    public ContactInfo getContactInfo()
    {
        // Always null for this session type, so callers reading contact info must handle null.
        return null;
    }

    @Override
    public String getFirstName()
    {
        return accountInfo.getFirstName();
    }

    @Override
    public String getId()
    {
        return accountInfo.getId();
    }

    @Override
    public String getLastName()
    {
        return accountInfo.getLastName();
    }

    @Override
    public String getName()
    {
        return accountInfo.getName();
    }

    @Override
    public String getPrimaryEmail()
    {
        return accountInfo.getPrimaryEmail();
    }

    @Override
    public TYPE getType()
    {
        return TYPE.FBS;
    }

    @Override
    public String getResourceUri()
    {
        return accountInfo.getResourceUri();
    }

    @Override
    public String getMlsId()
    {
        return accountInfo.getMlsId();
    }

    @Override
    public String getBasicListingExpansions()
    {
        // Expansions requested for listing summaries, joined into "Photos,OpenHouses,TourOfHomes".
        String[] expansions = new String[]
                {
                        "Photos",
                        "OpenHouses",
                        "TourOfHomes"
                };

        return Joiner.on(",").join(expansions);
    }

    @Override
    public String getFullListingExpansions()
    {
        // Wider set for a full listing view, joined the same way into one comma-separated string
        // with no spaces.
        String[] expansions = new String[]
                {
                        "CustomFieldsExpandedRaw",
                        "Photos",
                        "Documents",
                        "PrivateOfficeRemarks",
                        "Supplement",
                        "CumulativeDaysOnMarket",
                        "DaysOnMarket",
                        "ExpirationDate",
                        "Permissions",
                        "OpenHouses",
                        "TourOfHomes",
                        "Rooms",
                        "Videos",
                        "VirtualTours"
                };

        return Joiner.on(",").join(expansions);
    }

    /***
     *  Name of the ID identifier passed to the API in service calls.
     */
    @Override
    public String getIdIdentifier()
    {
        return "account_id";
    }

    @Override
    public boolean isListingResultsDarkBackground()
    {
        return false;
    }

    @Override
    public void retrieveContact (String contactId, RetrofitCompletionCallback<ContactInfo> callback)
    {
        // Fetches one contact by id and passes only the first entry of the results list to
        // success.
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ContactInfo>>(FlexMlsServiceFactory.instance().getEmissaryApiService()
                .getContact(contactId))
        {
            @Override
            protected void doHandleResult (SparkResponse<ContactInfo> contactInfoSparkResponse)
            {
                callback.success(contactInfoSparkResponse.getResponseData().getResults().get(0));
            }

            @Override
            protected void callFailed (Throwable throwable)
            {
                callback.failure(throwable);
            }
        });
    }

    @Override
    public boolean supportsProvidedSavedSearches()
    {
        return false;
    }

    @Override
    public void retrieveSavedSearchesForContact(Map<String, String> queryParams,
                                                String contactId,
                                                RetrofitCompletionCallback<List<SavedSearch>> callback)
    {
        // Passes the whole results list, not the response wrapper, to success. queryParams are
        // sent along unchanged.
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SavedSearch>>(FlexMlsServiceFactory.instance().getEmissaryApiService()
                .getSavedSearchesForContact(contactId, queryParams))
        {
            @Override
            protected void doHandleResult (SparkResponse<SavedSearch> savedSearchSparkResponse)
            {
                callback.success(savedSearchSparkResponse.getResponseData().getResults());
            }

            @Override
            protected void callFailed (Throwable throwable)
            {
                callback.failure(throwable);
            }
        });
    }

    @Override
    public void retrieveListingCartsForContact(Map<String, String> queryParams,
                                               String contactId,
                                               RetrofitCompletionCallback<List<ListingCart>> callback)
    {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ListingCart>>(FlexMlsServiceFactory.instance().getEmissaryApiService()
                .getCartsForContact (contactId, queryParams))
        {
            @Override
            protected void doHandleResult (SparkResponse<ListingCart> listingCartSparkResponse)
            {
                // Returns every cart in the results list for the contact.
                callback.success(listingCartSparkResponse.getResponseData().getResults());
            }

            @Override
            protected void callFailed (Throwable throwable)
            {
                callback.failure(throwable);
            }
        });
    }

    @Override
    public void retrieveListingCartForContact (String contactId,
                                               String cartId,
                                               RetrofitCompletionCallback<ListingCart> callback)
    {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ListingCart>>(FlexMlsServiceFactory.instance().getEmissaryApiService()
                .getCartForContact (contactId, cartId))
        {
            @Override
            protected void doHandleResult (SparkResponse<ListingCart> listingCartSparkResponse)
            {
                // Passes only the first cart of the results list, the one matching cartId.
                callback.success(listingCartSparkResponse.getResponseData().getResults().get(0));
            }

            @Override
            protected void callFailed (Throwable throwable)
            {
                callback.failure(throwable);
            }
        });
    }

    @Override
    public void retrieveSavedSearches(Map<String, String> queryParams,
                                      RetrofitCompletionCallback<SparkResponse<SavedSearch>> callback)
    {
        // Unlike the contact variants, hands the full SparkResponse to success, so the caller gets
        // the whole response and not just its results.
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SavedSearch>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getSavedSearches(queryParams))
        {
            @Override
            protected void doHandleResult (SparkResponse<SavedSearch> savedSearchSparkResponse)
            {
                callback.success(savedSearchSparkResponse);
            }

            @Override
            protected void callFailed (Throwable throwable)
            {
                callback.failure(throwable);
            }
        });
    }

    /**
     * Reads the main activity's current tab, so the application must have a main activity set when
     * this is called.
     */
    @Override
    public boolean isOnContactsTab()
    {
        //Check whether the contacts tab is currently selected.

        return TabHolder.CONTACTS == FlexMlsApplication.getInstance().getMainActivity().getCurrentTab();
    }

    @Override
    public void deactivateNewsFeedForContact(String contactId, String eventFeedId, RetrofitCompletionCallback<NewsFeed> callback)
    {
        SparkRequest sparkRequest = new SparkRequest();
        // Builds a NewsFeed carrying just the id and an active flag of false, and sends it as the
        // update body for that subscription.
        NewsFeed newsFeed = new NewsFeed();
        newsFeed.setActive(false);
        newsFeed.setId(eventFeedId);
        sparkRequest.setData(newsFeed);
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<NewsFeed>>(FlexMlsServiceFactory.instance().getEmissaryApiService()
                .updateNewsFeedSubscriptionForContact(contactId, eventFeedId, sparkRequest))
        {
            @Override
            protected void doHandleResult(SparkResponse<NewsFeed> newsFeedSparkResponse)
            {
                // Passes the first returned feed to success as the updated subscription.
                callback.success(newsFeedSparkResponse.getResponseData().getResults().get(0));
            }

            @Override
            protected void callFailed(Throwable throwable)
            {
                callback.failure(throwable);
            }
        });
    }

    @Override
    public void subscribeNewsFeedForContact(String contactId, NewsFeed eventFeed,
                                            RetrofitCompletionCallback<NewsFeed> callback)
    {
        SparkRequest<NewsFeed> sparkRequest = new SparkRequest<>();
        sparkRequest.setData(eventFeed);
        // Marks the caller's feed object as active and using default events before either call is
        // built.
        eventFeed.setActive(true);
        eventFeed.setUseDefaultEvents(true);
        // Both branches reuse NewsFeedSubscribeCallback and attach the Retrofit call through
        // setCall, not through a constructor.
        if (eventFeed.getId() != null)
        {
            //This feed already was subscribed to, so you want to update it, not create a new one.
            CallExecutor.getInstance().executeCall(new UserSession.NewsFeedSubscribeCallback(callback)
                    .setCall(FlexMlsServiceFactory.instance().getEmissaryApiService()
                            .updateNewsFeedSubscriptionForContact(contactId, eventFeed.getId(), sparkRequest)));
        } else
        {
            //Make new feed subscription
            CallExecutor.getInstance().executeCall(new UserSession.NewsFeedSubscribeCallback(callback)
                    .setCall(FlexMlsServiceFactory.instance().getEmissaryApiService().subscribeNewsFeedForContact(contactId, sparkRequest)));
        }
    }

    @Override
    public void getSavedSearchForContact (Map<String, String> queryParams,
                                          String contactId, String savedSearchId,
                                          RetrofitCompletionCallback<SavedSearch> callback)
    {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SavedSearch>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getSavedSearchForContact(contactId, savedSearchId, queryParams))
        {
            @Override
            protected void doHandleResult (SparkResponse<SavedSearch> savedSearchSparkResponse)
            {
                // An empty results list reports success with null, so callers must treat null as
                // not found rather than as a failure.
                if (!savedSearchSparkResponse.getResponseData().getResults().isEmpty())
                {
                    callback.success(savedSearchSparkResponse.getResponseData().getResults().get(0));
                } else
                {
                    callback.success(null);
                }
            }

            @Override
            protected void callFailed (Throwable throwable)
            {
                callback.failure(throwable);
            }
        });
    }

    @Override
    public void removeListingFromCart(String cartId, String listingId, RetrofitCompletionCallback<Boolean> callback)
    {
        // Passes the response's success flag, not any results, to the callback. A false flag still
        // arrives through success, not failure.
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(FlexMlsServiceFactory.instance().getEmissaryApiService().removeListingFromCart(cartId, listingId))
        {
            @Override
            protected void doHandleResult (SparkResponse sparkResponse)
            {
                callback.success(sparkResponse.getResponseData().getSuccess());
            }

            @Override
            protected void callFailed (Throwable throwable)
            {
                callback.failure(throwable);
            }
        });
    }

    @Override
    public void removeListingFromCartForContact(String contactId, String cartId, String listingId, RetrofitCompletionCallback<Boolean> callback)
    {
        // Same handling as removeListingFromCart, but through the contact's cart endpoint, keyed
        // by contactId as well.
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(FlexMlsServiceFactory.instance().getEmissaryApiService().removeListingFromContactCart(contactId, cartId, listingId))
        {
            @Override
            protected void doHandleResult (SparkResponse sparkResponse)
            {
                callback.success(sparkResponse.getResponseData().getSuccess());
            }

            @Override
            protected void callFailed (Throwable throwable)
            {
                callback.failure(throwable);
            }
        });
    }

}
