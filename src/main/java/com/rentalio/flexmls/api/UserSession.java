package com.rentalio.flexmls.api;

import com.rentalio.flexmls.util.RetrofitCompletionCallback;

import java.util.List;
import java.util.Map;

/**
 * Interface that describes the REST interface provided by a logged in user.
 */
public interface UserSession {

    /**
     * Returns the account information
     *
     * @return the account information
     */
    AccountInfo getAccountInfo();

    /**
     * Returns the full name of the user.
     *
     * @return the full name of the user.
     */
    String getName();

    /**
     * Returns the first name of the user.
     *
     * @return the first name of the user.
     */
    String getFirstName();

    /**
     * Returns the last name of the user.
     *
     * @return the last name of the user.
     */
    String getLastName();

    /**
     * Returns the primary email of the user.
     *
     * @return the primary email of the user.
     */
    String getPrimaryEmail();

    /**
     * Returns the ID of the user.
     *
     * @return the ID of the user.
     */
    String getId();

    /**
     * Returns the resourceUri of the user.
     *
     * @return the resourceUri of the user.
     */
    String getResourceUri();

    /**
     * Returns the Contact info
     *
     * @return the Contact info
     */
    ContactInfo getContactInfo();

    /**
     * Returns true if the contacts tab is the current tab.
     *
     * @return true if the contacts tab is the current tab.
     */
    boolean isOnContactsTab();

    /**
     * Returns the basic listing expansion property
     *
     * @return the basic listing expansion property
     */
    String getBasicListingExpansions();

    /**
     * Returns the full listing expansion property
     *
     * @return the full listing expansion property
     */
    String getFullListingExpansions();

    /**
     * Returns the idIdentifier.
     *
     * @return the idIdentifier.
     */
    String getIdIdentifier();

    /**
     * Returns true if listing results are shown on a dark background.
     *
     * @return true if listing results are shown on a dark background.
     */
    boolean isListingResultsDarkBackground();

    /**
     * Returns the MLS ID of the current user.
     *
     * @return the MLS ID of the current user.
     */
    String getMlsId();


    /**
     * Return true if the current user's account supports shared or provided saved searches.
     *
     * @return Return true if the current user's account supports shared or provided saved searches.
     */
    boolean supportsProvidedSavedSearches();

    /**
     * Return true if the current user's account supports pagination of saved search results.
     *
     * @return Return true if the current user's account supports pagination of saved search results.
     */
    boolean supportsSavedSearchPagination();

    /**
     * Retrieves the contact with the supplied contact ID.
     *
     * @param callback   the callback for performing the retrieve contact operation asynchronously
     */

    void retrieveContact(String contactId, RetrofitCompletionCallback<ContactInfo> callback);

    /**
     * Retrieves the saved searches for the current user.
     *
     * @param callback the callback for performing the retrieve saved search operation asynchronously
     */
    void retrieveSavedSearches(Map<String, String> queryParams, RetrofitCompletionCallback<SparkResponse<SavedSearch>> callback);

    /**
     * Retrieves the saved searches for the supplied contact ID.
     *
     * @param callback  the callback for performing the retrieve contact's saved search operation asynchronously
     */
    void retrieveSavedSearchesForContact(Map<String, String> queryParams, String id, RetrofitCompletionCallback<List<SavedSearch>> callback);

    /**
     * Subscribes the supplied contact ID to the supplied news feed.
     *
     * @param callback the callback for performing the subscribe operation asynchronously
     */
    void subscribeNewsFeedForContact(String contactId, NewsFeed newsFeed, RetrofitCompletionCallback<NewsFeed> callback);

    /**
     * Deactivates the news feed with the supplied subscription ID for the supplied contact ID.
     *
     * @param callback the callback for performing the deactivate operation asynchronously
     */
    void deactivateNewsFeedForContact(String contactId, String subscriptionId, RetrofitCompletionCallback<NewsFeed> callback);

    /**
     * Retrieves the saved search with the provided saved search ID for the supplied contact ID.
     *
     * @param callback the callback for performing the retrieve information about a contact's saved search operation asynchronously
     */
    void getSavedSearchForContact(Map<String, String> queryParams, String savedSearchId, String contactId, RetrofitCompletionCallback<SavedSearch> callback);

    /**
     * Retrieves the listing carts for the supplied contact ID.
     *
     * @param callback the callback for performing the retrieve information about a contact listing cart operation asynchronously
     */
    void retrieveListingCartsForContact(Map<String, String> queryParams, String contactId, RetrofitCompletionCallback<List<ListingCart>> callback);

    /**
     * Retrieves the items in a specific listing cart for a contact.
     *
     * @param contactId the ID of the contact for the cart
     * @param cartId    the ID of the cart to retrieve
     * @param callback  the callback to use for completion
     */
    void retrieveListingCartForContact(String contactId, String cartId, RetrofitCompletionCallback<ListingCart> callback);

    /**
     * Removes a listing from a listing cart.
     *
     * @param listingId the ID of the item to remove
     * @param cartId    the ID of the cart to remove the item from
     * @param callback  the callback to use for completion
     */
    void removeListingFromCart(String listingId, String cartId, RetrofitCompletionCallback<Boolean> callback);

    /**
     * Removes an item from a contact's listing cart.
     *
     * @param listingId the ID of the item to remove
     * @param cartId    the ID of the cart to remove the item from
     * @param callback  the callback to use for completion
     */
    void removeListingFromCartForContact(String contactId, String listingId, String cartId, RetrofitCompletionCallback<Boolean> callback);

    /**
     * Types nested in an interface are implicitly static, so TYPE and the callback class need no
     * session instance.
     */
    public static enum TYPE {FBS, VOW}

    /**
     * Adapts a response wrapper holding a list of news feeds to a callback that expects a single
     * NewsFeed.
     */
    public static class NewsFeedSubscribeCallback extends BaseCallback<SparkResponse<NewsFeed>> {

        /**
         * Never null-checked; a null callback fails only when a result or a failure arrives.
         */
        private RetrofitCompletionCallback<NewsFeed> callback;

        public NewsFeedSubscribeCallback(RetrofitCompletionCallback<NewsFeed> callback) {
            this.callback = callback;
        }

        /**
         * Overrides the success hook of BaseCallback.
         */
        @Override
        protected void doHandleResult(SparkResponse<NewsFeed> result) {
            // Only the first result is passed on and any others are dropped. An empty results list
            // makes get(0) throw IndexOutOfBoundsException here instead of calling
            // callback.failure.
            callback.success(result.getResponseData().getResults().get(0));
        }

        /**
         * The throwable is passed on unchanged.
         */
        @Override
        protected void callFailed(Throwable t) {
            callback.failure(t);
        }
    }

    /**
     * Reports which kind of session this is, FBS or VOW.
     */
    TYPE getType();
}
