/*
 * Declares a service's HTTP endpoints as a Retrofit interface; Retrofit builds the implementation,
 * and each method becomes one request. Every method returns an unstarted Call. Nothing is sent
 * until the caller runs execute or enqueue, and one Call can run only once (clone it to repeat).
 * Relative paths without a leading slash resolve against the base URL Retrofit was built with.
 * @Path values fill named template segments, @QueryMap entries become query parameters, and @Body
 * objects are serialized by the configured converter. Most responses arrive wrapped in
 * SparkResponse, with the decoded element type given as its type argument.
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.c3pi.C3piApp;
import com.rentalio.flexmls.notification.DeviceRegistration;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface FlexMlsService {

    final static String LOGOUT_SESSION = "logout";

    /**
     * Relative path that session() posts to through its annotation, so editing this value changes
     * that request.
     */
    final static String SESSION = "flexmlssession";

    /**
     * Holds the same relative path that getC3piApps requests, though that method's annotation
     * repeats the literal instead of naming this constant.
     */
    final static String C3PI_APPS = "appstore/apps";


    ////////////////////////////////////////////////////////////////////////////
    // account APIs
    ////////////////////////////////////////////////////////////////////////////
    @GET("api/v1/accounts/{id}/report")
    Call<SparkResponse<AccountInfo>> getAccount(@Path("id") String accountId);

    /**
     * Takes no parameters, so every call requests the same URL. The result is account metadata
     * rather than one account's report.
     */
    @GET("api/v1/accounts/meta")
    Call<SparkResponse<AccountMeta>> getAccountMeta();

    /**
     * Unlike getAccount, no account id goes into the path; which accounts come back depends only
     * on the query parameters built from the filter map.
     */
    @GET("api/v1/accounts/report")
    Call<SparkResponse<AccountInfo>> getAccounts(@QueryMap Map<String, String> filter);

    /**
     * No id argument is sent; the literal "me" segment in the path stands where other endpoints
     * put an id.
     */
    @GET("api/v1/consumers/me/agents")
    Call<SparkResponse<AccountInfo>> getAgents();

    /**
     * The raw SparkResponse has no type argument, so the converter has no concrete element type,
     * and callers get no typed results from this POST.
     */
    @POST("flexiapi/recent/search")
    Call<SparkResponse> postRecentSavedSearch(@Body SparkRequest<SearchInfo> recent);


    ////////////////////////////////////////////////////////////////////////////
    // communications APIs
    ////////////////////////////////////////////////////////////////////////////
    @DELETE("api/v1/savedsearches/{id}/newsfeeds")
    Call<SparkResponse> deleteNewsFeeds(@Path("id") String savedSearchId);

    /**
     * Deletes at the schedule collection path with no id, unlike deleteNewsFeedSchedule, which
     * names one schedule.
     */
    @DELETE("api/v1/newsfeeds/schedule")
    Call<SparkResponse> deleteNewsFeedDefaultSchedule();

    /**
     * The id is URL-encoded into a single path segment, so "a/b" is sent as "a%2Fb" and stays
     * inside that segment.
     */
    @DELETE("api/v1/newsfeeds/schedule/{id}")
    Call<SparkResponse> deleteNewsFeedSchedule(@Path("id") String scheduleId);

    /**
     * One of four contact-scoped event queries (approved, inbox, unviewed, unapproved) that differ
     * only in the last path segment and share the same parameters.
     */
    @GET("api/v1/contacts/{contactId}/newsfeeds/events/approved")
    Call<SparkResponse<NewsFeedEvent>> getApprovedNewsFeedEvents(@Path("contactId") String contactId,
                                                                       @QueryMap Map<String, String> filter);

    @GET("api/v1/contacts/{id}")
    Call<SparkResponse<ContactInfo>> getContact(@Path("id") String contactId);

    /** This version of {@link #getContact(String)} takes filters (like "_filter").*/
    @GET("api/v1/contacts/{id}")
    Call<SparkResponse<ContactInfo>> getContact(@Path("id") String contactId,
                                                      @QueryMap Map<String, String> filter);

    /**
     * Sends the same request as the overload below when that one is given an empty map.
     */
    @GET("api/v1/contacts")
    Call<SparkResponse<ContactInfo>> getContacts();

    /**
     * A null map, or a null key or value inside it, makes Retrofit throw IllegalArgumentException
     * while building the request. Pass an empty map when no filters are wanted.
     */
    @GET("api/v1/contacts")
    Call<SparkResponse<ContactInfo>> getContacts(@QueryMap Map<String, String> filter);

    /**
     * Not scoped to a contact. Java picks between this and the two-argument overload by argument
     * count: (map) lands here, while (contactId, map) goes to the contact-scoped path.
     */
    @GET("api/v1/newsfeeds/events/unviewed")
    Call<SparkResponse<NewsFeedEvent>> getUnviewedNewsFeedEvents(@QueryMap Map<String, String> filter);

    /**
     * Fixed URL with no parameters; decodes into NewsFeedMetaData.
     */
    @GET("api/v1/newsfeeds/meta")
    Call<SparkResponse<NewsFeedMetaData>> getNewsFeedMetaData();

    /**
     * Reads the same collection path that createDefaultNewsFeedSchedule posts to and
     * deleteNewsFeedDefaultSchedule deletes.
     */
    @GET("api/v1/newsfeeds/schedule")
    Call<SparkResponse<NewsFeedSchedule>> getDefaultNewsFeedSchedule();

    /**
     * Inbox variant of the contact-scoped event queries; the filter map supplies any paging or
     * criteria as query parameters.
     */
    @GET("api/v1/contacts/{contactId}/newsfeeds/events/inbox")
    Call<SparkResponse<NewsFeedEvent>> getInboxNewsFeedEvents(@Path("contactId") String contactId,
                                                                    @QueryMap Map<String, String> filter);

    /**
     * Contact-scoped twin of the one-argument getUnviewedNewsFeedEvents; only the contactId
     * segment separates their URLs.
     */
    @GET("api/v1/contacts/{contactId}/newsfeeds/events/unviewed")
    Call<SparkResponse<NewsFeedEvent>> getUnviewedNewsFeedEvents(@Path("contactId") String contactId,
                                                                 @QueryMap Map<String, String> filter);

    /**
     * Unapproved variant; it pairs with the approved query above, which takes the same contactId
     * and filter shape.
     */
    @GET("api/v1/contacts/{contactId}/newsfeeds/events/unapproved")
    Call<SparkResponse<NewsFeedEvent>> getUnapprovedNewsFeedEvents(@Path("contactId") String contactId,
                                                                       @QueryMap Map<String, String> filter);

    /**
     * All events for one contact, with no status segment. The one-argument overload drops the
     * contact prefix from the path.
     */
    @GET("api/v1/contacts/{contactId}/newsfeeds/events")
    Call<SparkResponse<NewsFeedEvent>> getNewsFeedEvents(@Path("contactId") String contactId,
                                                               @QueryMap Map<String, String> filter);

    /**
     * The ContactRequest is wrapped in SparkRequest before conversion, so the JSON body's outer
     * shape comes from SparkRequest's fields. The reply decodes as ContactInfo.
     */
    @POST("api/v1/contacts")
    Call<SparkResponse<ContactInfo>> createContact(@Body SparkRequest<ContactInfo.ContactRequest> contactRequest);

    /**
     * PUT to the same path that getContact reads and deleteContact removes; the id goes in the
     * path and the new data in the body.
     */
    @PUT("api/v1/contacts/{id}")
    Call<SparkResponse<ContactInfo>> updateContact(@Path("id") String contactId,
                                                         @Body SparkRequest<ContactInfo.ContactRequest> contactRequest);

    /**
     * Returns a raw SparkResponse, so the deleted contact is not decoded into a typed object.
     */
    @DELETE("api/v1/contacts/{id}")
    Call<SparkResponse> deleteContact(@Path("id") String contactId);


    /**
     * The "my" segment replaces an id, so this and its filtered overload take no account id.
     */
    @GET("api/v1/my/account")
    Call<SparkResponse<AccountInfo>> getMyAccountInfo();

    /** Same as {@link #getMyAccountInfo()}, except takes filters. */
    @GET("api/v1/my/account")
    Call<SparkResponse<AccountInfo>> getMyAccountInfo(@QueryMap Map<String, String> filter);

    /**
     * Same pattern as getMyAccountInfo, but decodes into ContactInfo; the filtered overload below
     * uses the same path.
     */
    @GET("api/v1/my/contact")
    Call<SparkResponse<ContactInfo>> getMyContactInfo();

    /** Same as {@link #getMyContactInfo()}, except takes filters. */
    @GET("api/v1/my/contact")
    Call<SparkResponse<ContactInfo>> getMyContactInfo(@QueryMap Map<String, String> filter);

    /**
     * PUT to the fixed "current" segment under the consumer's agents; the chosen agent travels
     * only in the ChangeAgentRequest body.
     */
    @PUT("api/v1/consumers/me/agents/current")
    Call<SparkResponse> changeAgent(@Body SparkRequest<ChangeAgentRequest> agent);

    /**
     * Decodes into SparkResponseLastUpdated, a separate response type shared by every lastupdated
     * endpoint here: this one, getStandardFieldsLastUpdated and getFieldOrderLastUpdated.
     */
    @GET("api/v1/customfields/lastupdated")
    Call<SparkResponseLastUpdated> getCustomFieldsLastUpdated();

    /**
     * Each result element is a Map from String to CustomFieldGroup, so an entry decodes as a keyed
     * set of groups rather than a single object.
     */
    @GET("api/v1/customfields")
    Call<SparkResponse<Map<String, CustomFieldGroup>>> getCustomFields(@QueryMap Map<String, String> filters);

    /**
     * With no id this lists all registrations; the overload below puts a device id in the path and
     * decodes into the same DeviceRegistration type.
     */
    @GET("api/v1/devices")
    Call<SparkResponse<DeviceRegistration>> getDeviceRegistrations();

    /**
     * Same name as the listing call; Java chooses this overload when a device id is passed.
     */
    @GET("api/v1/devices/{id}")
    Call<SparkResponse<DeviceRegistration>> getDeviceRegistrations(@Path("id") String deviceId);

    /**
     * The body type is DeviceRegistration's nested RegistrationRequest, not DeviceRegistration
     * itself, while the reply decodes as DeviceRegistration.
     */
    @POST("api/v1/devices")
    Call<SparkResponse<DeviceRegistration>> registerDevice(@Body SparkRequest<DeviceRegistration.RegistrationRequest> registration);

    /**
     * DELETE on the same path that updateDeviceRegistration sends a PUT to; only the HTTP method
     * differs.
     */
    @DELETE("api/v1/devices/{id}")
    Call<SparkResponse> unregisterDevice(@Path("id") String deviceId);

    /**
     * The body carries DeviceRegistration's nested UpdateDeviceEventsRequest. The reply is a raw
     * SparkResponse with no typed elements.
     */
    @PUT("api/v1/devices/{id}")
    Call<SparkResponse> updateDeviceRegistration(@Path("id") String deviceId,
                                                 @Body SparkRequest<DeviceRegistration.UpdateDeviceEventsRequest> events);

    /** @see #validateNewsFeed(SparkRequest) */
    @GET("api/v1/newsfeeds/validation")
    Call<SparkResponse> validateNewsFeed(@QueryMap Map<String, String> filter);

    /**
     * A single feed by id; the filtered getNewsFeeds below lists feeds at the collection path.
     */
    @GET("api/v1/newsfeeds/{id}")
    Call<SparkResponse<NewsFeed>> getNewsFeed(@Path("id") String newsFeedId);

    /**
     * The one-argument overload lists feeds not scoped to a contact; the two-argument overload
     * adds the contact prefix.
     */
    @GET("api/v1/newsfeeds")
    Call<SparkResponse<NewsFeed>> getNewsFeeds(@QueryMap Map<String, String> filter);

    /**
     * Contact-scoped list that mirrors the unscoped overload above except for the contactId
     * segment.
     */
    @GET("api/v1/contacts/{contactId}/newsfeeds")
    Call<SparkResponse<NewsFeed>> getNewsFeeds(@Path("contactId") String contactId,
                                                     @QueryMap Map<String, String> filter);

    /**
     * Unscoped event list; the two-argument getNewsFeedEvents adds a contactId segment to the same
     * path tail.
     */
    @GET("api/v1/newsfeeds/events")
    Call<SparkResponse<NewsFeedEvent>> getNewsFeedEvents(@QueryMap Map<String, String> filter);

    /**
     * The body comes before the path parameter in the signature, which works because binding is by
     * name. The date string goes into one path segment URL-encoded, so its format must be one the
     * server accepts there; a "/" in it would be sent as %2F.
     */
    @PUT("api/v1/newsfeeds/events/before/{date}")
    Call<SparkResponse> markOldNewsFeedEvents(@Body SparkRequest<NewsFeedEvent.MarkRequestMap> markState, @Path("date") String date);

    /**
     * Contact-scoped variant of the call above. contactId and date are both Strings, so a caller
     * who swaps them still compiles and sends a wrong URL.
     */
    @PUT("api/v1/contacts/{contactId}/newsfeeds/events/before/{date}")
    Call<SparkResponse> markOldNewsFeedEvents(@Body SparkRequest<NewsFeedEvent.MarkRequestMap> markState,
                                              @Path("contactId") String contactId,
                                              @Path("date") String date);

    /**
     * Marks events in bulk using the state in MarkRequestMap; no id is in the path, so the body
     * alone decides what is changed.
     */
    @PUT("api/v1/newsfeeds/events")
    Call<SparkResponse> markNewsFeedEvents(@Body SparkRequest<NewsFeedEvent.MarkRequestMap> markState);

    /**
     * markNewsFeedEvents(body, "x") treats "x" as a contact id, while markNewsFeedEvent(body, "x")
     * treats it as an event id; the names differ by one letter.
     */
    @PUT("api/v1/contacts/{contactId}/newsfeeds/events")
    Call<SparkResponse> markNewsFeedEvents(@Body SparkRequest<NewsFeedEvent.MarkRequestMap> markState,
                                           @Path("contactId") String contactId);

    /**
     * Singular form: the String names an event, not a contact.
     */
    @PUT("api/v1/newsfeeds/events/{id}")
    Call<SparkResponse> markNewsFeedEvent(@Body SparkRequest<NewsFeedEvent.MarkRequestMap> markState,
                                          @Path("id") String eventId);

    /**
     * Three-argument form: both contactId and eventId fill separate segments, and swapping them
     * compiles but requests another resource.
     */
    @PUT("api/v1/contacts/{contactId}/newsfeeds/events/{id}")
    Call<SparkResponse> markNewsFeedEvent(@Body SparkRequest<NewsFeedEvent.MarkRequestMap> markState,
                                          @Path("contactId") String contactId,
                                          @Path("id") String eventId);

    /**
     * Body and reply share the NewsFeedSchedule type, each wrapped in its own Spark envelope.
     */
    @POST("api/v1/newsfeeds/schedule")
    Call<SparkResponse<NewsFeedSchedule>> createDefaultNewsFeedSchedule(@Body SparkRequest<NewsFeedSchedule> schedule);

    /**
     * Updates a schedule by id with the same body type that creation uses.
     */
    @PUT("api/v1/newsfeeds/schedule/{id}")
    Call<SparkResponse<NewsFeedSchedule>> updateNewsFeedSchedule(@Path("id") String scheduleId,
                                                               @Body SparkRequest<NewsFeedSchedule> schedule);

    /** Post to validate a newsfeed. */
    @POST("api/v1/newsfeeds/validation")
    Call<SparkResponse<NewsFeed>> validateNewsFeed(@Body SparkRequest<NewsFeed> newsFeed);

    /**
     * Contact-scoped version of the POST validation. It has its own name rather than an overload,
     * so it cannot be confused with validateNewsFeed(SparkRequest).
     */
    @POST("api/v1/contacts/{contactId}/newsfeeds/validation")
    Call<SparkResponse<NewsFeed>> validateNewsFeedForContact(@Path("contactId") String contactId,
                                                                   @Body SparkRequest<NewsFeed> newsFeed);

    /**
     * POST to the feed collection; the reply decodes the resulting NewsFeed.
     */
    @POST("api/v1/newsfeeds")
    Call<SparkResponse<NewsFeed>> subscribeNewsFeed(@Body SparkRequest<NewsFeed> subscription);

    /**
     * Contact-scoped subscription; contactId goes in the path, the feed in the body.
     */
    @POST("api/v1/contacts/{contactId}/newsfeeds")
    Call<SparkResponse<NewsFeed>> subscribeNewsFeedForContact(@Path("contactId") String contactId,
                                                                    @Body SparkRequest<NewsFeed> subscription);

    /**
     * DELETE on the same path that getNewsFeed reads and updateNewsFeedSubscription writes.
     */
    @DELETE("api/v1/newsfeeds/{id}")
    Call<SparkResponse> unsubscribeNewsFeed(@Path("id") String newsFeedId);

    /**
     * Contact-scoped unsubscribe; both ids are Strings bound by name to their segments.
     */
    @DELETE("api/v1/contacts/{contactId}/newsfeeds/{id}")
    Call<SparkResponse> unsubscribeNewsFeedForContact(@Path("contactId") String contactId,
                                                      @Path("id") String newsFeedId);

    /**
     * PUT with the full NewsFeed body; the reply decodes the feed as the server returns it.
     */
    @PUT("api/v1/newsfeeds/{id}")
    Call<SparkResponse<NewsFeed>> updateNewsFeedSubscription(@Path("id") String newsFeedId,
                                                                   @Body SparkRequest<NewsFeed> newsFeed);

    /**
     * Contact-scoped update, combining the two path ids with a NewsFeed body.
     */
    @PUT("api/v1/contacts/{contactId}/newsfeeds/{id}")
    Call<SparkResponse<NewsFeed>> updateNewsFeedSubscriptionForContact(@Path("contactId") String contactId,
                                                                             @Path("id") String newsFeedId,
                                                                             @Body SparkRequest<NewsFeed> newsFeed);


    ////////////////////////////////////////////////////////////////////////////
    // contact APIs
    ////////////////////////////////////////////////////////////////////////////
    @GET("api/v1/contacts/{id}/listings/clusters")
    Call<SparkResponse<ClustersResult>> getContactListingClusters(@Path("id") String contactId,
                                                                  @QueryMap Map<String, String> filter);

    /**
     * Same path prefix as getContactListingClusters, but decodes into Listing elements instead of
     * ClustersResult.
     */
    @GET("api/v1/contacts/{id}/listings")
    Call<SparkResponse<Listing>> getContactListings(@Path("id") String contactId,
                                                                  @QueryMap Map<String, String> filter);

    ////////////////////////////////////////////////////////////////////////////
    // flexmls APIs
    ////////////////////////////////////////////////////////////////////////////
    @GET("api/v1/messages/{messageId}")
    Call<SparkResponse<Message>> getMessage(@Path("messageId") String messageId,
                                            @QueryMap Map<String, String> filter);

    /**
     * Creates a message from CreateMessageRequest; the reply is a raw SparkResponse.
     */
    @POST("api/v1/messages")
    Call<SparkResponse> createMessage(@Body SparkRequest<Message.CreateMessageRequest> message);

    /**
     * The one-argument overload lists messages without a contact; getMessages(contactId, filters)
     * further down adds the contact prefix.
     */
    @GET("api/v1/messages")
    Call<SparkResponse<Message>> getMessages(@QueryMap Map<String, String> filter);

    /**
     * The raw SparkResponse means any count in the reply is not decoded into a typed field.
     */
    @GET("api/v1/messages/unread")
    Call<SparkResponse> getUnreadMessageCount();

    /**
     * PUT on a single message path with a ChangeReadStateRequest body; the reply decodes into
     * Message.
     */
    @PUT("api/v1/messages/{messageId}")
    Call<SparkResponse<Message>> markMessageAsRead(@Body SparkRequest<Message.ChangeReadStateRequest> markState,
                                                   @Path("messageId") String messageId);

    /**
     * Reply creation reuses CreateMessageRequest, the same body type as createMessage, under the
     * message's replies path.
     */
    @POST("api/v1/messages/{messageId}/replies")
    Call<SparkResponse<Message>> createMessageReply(@Body SparkRequest<Message.CreateMessageRequest> message,
                                                    @Path("messageId") String messageId);

    /**
     * PUT on the replies collection, so the read state in the body applies to that message's
     * replies as a group.
     */
    @PUT("api/v1/messages/{messageId}/replies")
    Call<SparkResponse<Message>> setAllRepliesReadState(@Body SparkRequest<Message.ChangeReadStateRequest> markState,
                                                        @Path("messageId") String messageId);

    /**
     * Lists replies under one message, with the filter map appended as query parameters.
     */
    @GET("api/v1/messages/{messageId}/replies")
    Call<SparkResponse<Message>> getMessageReplies(@Path("messageId") String messageId,
                                                   @QueryMap Map<String, String> filter);

    /**
     * Like markOldNewsFeedEvents, the date fills one URL-encoded path segment, and the body sets
     * the read state.
     */
    @PUT("api/v1/messages/before/{date}")
    Call<SparkResponse> markMessagesAsRead(@Body SparkRequest<Message.ChangeReadStateRequest> markState,
                                           @Path("date") String date);

    /**
     * The "_expand=Fields" query is fixed in the annotation, so every call asks for expanded
     * fields and no argument can remove it.
     */
    @GET("api/v1/searchtemplates/sorts?_expand=Fields")
    Call<SparkResponse<Sort>> getCustomSorts();

    /**
     * Same fixed expansion as getCustomSorts; Retrofit keeps the static query and substitutes
     * sortId into the path.
     */
    @GET("api/v1/searchtemplates/sorts/{sortId}?_expand=Fields")
    Call<SparkResponse<Sort>> getCustomSort(@Path("sortId") String sortId);


    // listing cart APIs

    @GET("api/v1/listingcarts")
    Call<SparkResponse<ListingCart>> getCarts(@QueryMap Map<String, String> filters);

    /**
     * Contact-scoped counterpart of getCarts, with the same filter map shape.
     */
    @GET("api/v1/contacts/{contactId}/listingcarts")
    Call<SparkResponse<ListingCart>> getCartsForContact(@Path("contactId") String contactId,
                                                            @QueryMap Map<String, String> filters);

    /**
     * Takes no filter map, so only the contact id varies the request.
     */
    @GET("api/v1/contacts/{contactId}/listingcarts/portal")
    Call<SparkResponse<ListingCart>> getPortalCartsForContact(@Path("contactId") String contactId);

    /**
     * A single cart by id, not scoped to a contact.
     */
    @GET("api/v1/listingcarts/{cartId}")
    Call<SparkResponse<ListingCart>> getCart(@Path("cartId") String cartId);

    /**
     * Two String path ids bound by name; swapping them compiles but requests a different cart.
     */
    @GET("api/v1/contacts/{contactId}/listingcarts/{cartId}")
    Call<SparkResponse<ListingCart>> getCartForContact(@Path("contactId") String contactId,
                                                              @Path("cartId") String cartId);


    /**
     * The reply decodes the created cart as ListingCart.
     */
    @POST("api/v1/listingcarts")
    Call<SparkResponse<ListingCart>> createCart(@Body SparkRequest<ListingCartsRequest> details);

    /**
     * Body first, then the path id; binding by name makes the order irrelevant to Retrofit.
     */
    @POST("api/v1/contacts/{contactId}/listingcarts")
    Call<SparkResponse<ListingCart>> createCartForContact(@Body SparkRequest<ListingCartsRequest> cartDetails,
                                                              @Path("contactId") String contactId);

    /**
     * The body is a map from String keys to lists of Strings, wrapped in SparkRequest; the keys
     * are whatever the caller puts in.
     */
    @POST("api/v1/listingcarts/{cartId}")
    Call<SparkResponse> addToCart(@Body SparkRequest<Map<String, List<String>>> listingKey, @Path("cartId") String cartId);

    /**
     * Contact-scoped variant of addToCart with the same body shape.
     */
    @POST("api/v1/contacts/{contactId}/listingcarts/{cartId}")
    Call<SparkResponse> addToCartForContact(@Body SparkRequest<Map<String, List<String>>> listingKey,
                                            @Path("contactId") String contactId,
                                            @Path("cartId") String cartId);

    /**
     * DELETE on the cart path removes the cart as a whole; removeListingFromCart below targets a
     * single listing inside it.
     */
    @DELETE("api/v1/listingcarts/{cartId}")
    Call<SparkResponse> deleteCart(@Path("cartId") String cartId);

    /**
     * Two path ids; the listing id must fit in one URL-encoded segment.
     */
    @DELETE("api/v1/listingcarts/{cartId}/listings/{listingId}")
    Call<SparkResponse> removeListingFromCart(@Path("cartId") String cartId, @Path("listingId") String listingId);

    /**
     * Three String path ids, all bound by name.
     */
    @DELETE("api/v1/contacts/{contactId}/listingcarts/{cartId}/listings/{listingId}")
    Call<SparkResponse> removeListingFromContactCart(@Path("contactId") String contactId,
                                                     @Path("cartId") String cartId,
                                                     @Path("listingId") String listingId);

    /**
     * Same path and body shape as addToCart, but sent with PUT instead of POST.
     */
    @PUT("api/v1/listingcarts/{cartId}")
    Call<SparkResponse> replaceCart(@Body SparkRequest<Map<String, List<String>>> listingKeys, @Path("cartId") String cartId);

    /**
     * Looks up carts by listing id, inverting the direction of the other cart calls.
     */
    @GET("api/v1/listingcarts/for/{listingId}")
    Call<SparkResponse<ListingCart>> getCartsForListing(@Path("listingId") String listingId);


    /**
     * The parent which contains the possible values for Rooms.
     */
    @GET("api/v1/rooms")
    Call<SparkResponse<RoomsMeta>> getRoomsMeta();



    ////////////////////////////////////////////////////////////////////////////
    // initialization APIs
    ////////////////////////////////////////////////////////////////////////////
    @GET("api/v1/standardfields")
    Call<SparkResponse<Map<String, Field>>> getStandardFields(@QueryMap Map<String, String> filters);

    /**
     * Pairs with getStandardFields; it uses the shared lastupdated response type.
     */
    @GET("api/v1/standardfields/lastupdated")
    Call<SparkResponseLastUpdated> getStandardFieldsLastUpdated();

    /**
     * Fixed URL with no parameters.
     */
    @GET("api/v1/system")
    Call<SparkResponse<SystemInfo>> getSystemInfo();

    /**
     * Same prefix as getSystemInfo, with a search segment and its own result type.
     */
    @GET("api/v1/system/search")
    Call<SparkResponse<SystemSearchInfo>> getSystemSearchInfo();

    /**
     * Decodes into the C3piApp type imported from its own package.
     */
    @GET("appstore/apps")
    Call<SparkResponse<C3piApp>> getC3piApps();

    /**
     * POST with no parameters and no body; Retrofit sends an empty request body and decodes the
     * reply into SessionId.
     */
    @POST(SESSION)
    Call<SparkResponse<SessionId>> session();

    /**
     * Fixed URL; decodes the portal for the current session.
     */
    @GET("api/v1/portal")
    Call<SparkResponse<Portal>> getPortal();


    /**
     * Contact-scoped form below inserts contacts/{id} before the same provided/savedsearches tail.
     */
    @GET("api/v1/provided/savedsearches")
    Call<SparkResponse<SavedSearch>> getProvidedSearches();

    /**
     * Takes no filter map, unlike most contact-scoped saved search calls.
     */
    @GET("api/v1/contacts/{id}/provided/savedsearches")
    Call<SparkResponse<SavedSearch>> getProvidedSearchesForContact(@Path("id") String contactId);

    /**
     * The default template path sits beside getSearchTemplate's {templateId} path; the literal
     * "default" segment takes the id's place.
     */
    @GET("api/v1/searchtemplates/quicksearches/default")
    Call<SparkResponse<SearchTemplate>> getDefaultSearchTemplate(@QueryMap Map<String, String> filters);

    /**
     * Fixed URL under the portal prefix.
     */
    @GET("api/v1/portal/listingcategories")
    Call<SparkResponse<PortalListingCategory>> getPortalListingCategories();

    /**
     * No filter map, unlike getSearchTemplate below.
     */
    @GET("api/v1/searchtemplates/quicksearches")
    Call<SparkResponse<SearchTemplate>> getSearchTemplates();

    /**
     * One template by id, with filters appended as query parameters.
     */
    @GET("api/v1/searchtemplates/quicksearches/{templateId}")
    Call<SparkResponse<SearchTemplate>> getSearchTemplate(@Path("templateId") String templateId,
                                                          @QueryMap Map<String, String> filters);

    /**
     * Uses the flexiapi prefix rather than api/v1, and the same path that postRecentSavedSearch
     * posts to.
     */
    @GET("flexiapi/recent/search")
    Call<SparkResponse<SearchInfo>> getRecentSearches();

    /**
     * The preference name goes into one URL-encoded path segment.
     */
    @GET("flexiapi/prefs/{preferenceName}")
    Call<SparkResponse<Preference>> getPreference(@Path("preferenceName") String preferenceName);

    /**
     * The body is an untyped Map<String, Object>, so the converter serializes whatever keys and
     * values the caller supplies.
     */
    @PUT("api/v1/system/pseudo")
    Call<SparkResponse> changePseudo(@Body SparkRequest<Map<String, Object>> pseudoChangeRequest);


    ////////////////////////////////////////////////////////////////////////////
    // listing APIs
    ////////////////////////////////////////////////////////////////////////////
    @GET("api/v1/listings/{listingId}")
    Call<SparkResponse<Listing>> getListing(@Path("listingId") String listingId,
                                                  @QueryMap Map<String, String> filters);

    /**
     * Listing search, with criteria carried entirely by the filter map.
     */
    @GET("api/v1/listings")
    Call<SparkResponse<Listing>> getListings(@QueryMap Map<String, String> filters);

    /**
     * Same query shape as getListings, but decodes ClustersResult.
     */
    @GET("api/v1/listings/clusters")
    Call<SparkResponse<ClustersResult>> getListingClusters(@QueryMap Map<String, String> filters);

    /**
     * Takes no filter map; decodes documents for one listing.
     */
    @GET("api/v1/listings/{listingId}/documents")
    Call<SparkResponse<ListingDocument>> getListingDocuments(@Path("listingId") String listingId);

    /**
     * Note the extra flexmls segment, which getListing's path lacks; the body is Listing's nested
     * EditListingRequest.
     */
    @PUT("api/v1/flexmls/listings/{listingId}")
    Call<SparkResponse> updateListing(@Path("listingId") String listingId,
                                      @Body SparkRequest<Listing.EditListingRequest> editRequest);

    /**
     * Filters become query parameters; decodes IdxLink elements.
     */
    @GET("api/v1/idxlinks")
    Call<SparkResponse<IdxLink>> getIdxLinks(@QueryMap Map<String, String> filters);

    /**
     * Literal "default" segment, with the same filter handling as getIdxLinks.
     */
    @GET("api/v1/idxlinks/default")
    Call<SparkResponse<IdxLink>> getDefaultIdxLink(@QueryMap Map<String, String> filters);


    ////////////////////////////////////////////////////////////////////////////
    // property APIs
    ////////////////////////////////////////////////////////////////////////////

    @GET("api/v1/{domain}/{fieldName}")
    Call<SparkResponse<Map<String, Field>>> getFieldList(@Path("domain") String domain,
                                                         @Path("fieldName") String fieldName,
                                                         @QueryMap Map<String, String> filters);

    /**
     * A fixed-prefix case of getFieldList: getFieldList("standardfields", name, m) builds the same
     * URL as getStandardField(name, m).
     */
    @GET("api/v1/standardfields/{fieldName}")
    Call<SparkResponse<Map<String, Field>>> getStandardField(@Path("fieldName") String fieldName,
                                                          @QueryMap Map<String, String> filters);

    /**
     * Each result element is a map whose values are lists of maps, each mapping a key to a list of
     * FieldOrderItem.
     */
    @GET("api/v1/fields/order")
    Call<SparkResponse<Map<String, List<Map<String, List<FieldOrderItem>>>>>> getFieldOrder(@QueryMap Map<String, String> filters);

    /**
     * Shares SparkResponseLastUpdated with the other lastupdated endpoints.
     */
    @GET("api/v1/fields/order/lastupdated")
    Call<SparkResponseLastUpdated> getFieldOrderLastUpdated();

    /**
     * Filters become query parameters; decodes PropertyType elements.
     */
    @GET("api/v1/propertytypes")
    Call<SparkResponse<PropertyType>> getPropertyTypes(@QueryMap Map<String, String> filters);

    /**
     * One saved search by id, filtered by the query map.
     */
    @GET("api/v1/savedsearches/{id}")
    Call<SparkResponse<SavedSearch>> getSavedSearch(@Path("id") String savedSearchId,
                                                    @QueryMap Map<String, String> filters);

    /**
     * Lists saved searches, not scoped to a contact.
     */
    @GET("api/v1/savedsearches")
    Call<SparkResponse<SavedSearch>> getSavedSearches(@QueryMap Map<String, String> filters);


    /**
     * Each result element is itself a List of Strings, not a single String.
     */
    @GET("api/v1/savedsearches/tags")
    Call<SparkResponse<List<String>>> getSavedSearchTags();

    /**
     * The tag is URL-encoded into one segment, so a tag containing a space is sent with %20.
     */
    @GET("api/v1/savedsearches/tags/{tag}")
    Call<SparkResponse<SavedSearch>> getSavedSearchesByTag(@Path("tag") String tag,
                                                         @QueryMap Map<String, String> filters);

    /**
     * Contact-scoped list mirroring getSavedSearches.
     */
    @GET("api/v1/contacts/{id}/savedsearches")
    Call<SparkResponse<SavedSearch>> getSavedSearchesForContact(@Path("id") String contactId,
                                                            @QueryMap Map<String,
                                                                    String> filters);

    /**
     * Both ids are Strings bound by name to their segments.
     */
    @GET("api/v1/contacts/{contactId}/savedsearches/{id}")
    Call<SparkResponse<SavedSearch>> getSavedSearchForContact(@Path("contactId") String contactId,
                                                                @Path("id") String savedSearchId,
                                                                @QueryMap Map<String,
                                                            String> filters);


    /**
     * Creates from SavedSearchRequest; the reply decodes into SavedSearch.
     */
    @POST("api/v1/savedsearches")
    Call<SparkResponse<SavedSearch>> saveSearch(@Body SparkRequest<SavedSearchRequest> savedSearch);

    /**
     * @param savedSearch   Will be converted to JSON using the gson object and placed in the HTTP body
     * @param id            Saved search id
     * @return {@link com.rentalio.flexmls.api.SparkResponse}
     */
    @PUT("api/v1/savedsearches/{id}")
    Call<SparkResponse<Map<String, Object>>> updateSearch(@Body SparkRequest<SavedSearchRequest> savedSearch,
                                                            @Path("id") String id);

    /**
     * Raw SparkResponse, so the reply is not decoded into a typed object.
     */
    @DELETE("api/v1/savedsearches/{id}")
    Call<SparkResponse> deleteSavedSearch(@Path("id") String id);

    /**
     * Validates a news feed for the given contact.
     *
     * @param contactId         Contact id
     * @param filter            Query parameters describing the news feed
     * @return {@link com.rentalio.flexmls.api.SparkResponse}
     */
    @GET("api/v1/contacts/{contactId}/newsfeeds/validation")
    Call<SparkResponse> validateNewsFeedForContacts(@Path("contactId") String contactId,
                                                    @QueryMap Map<String, String> filter);

    /**
     * Takes the same body type as saveSearch and updateSearch, but posts to the validation path.
     */
    @POST("api/v1/savedsearches/validation")
    Call<SparkResponse<SavedSearch>> validateSearch(@Body SparkRequest<SavedSearchRequest> savedSearchRequest);


    /**
     * The path lists savedSearchId first while the parameters list contactId first; binding by
     * name keeps each value in its own segment.
     */
    @PUT("api/v1/savedsearches/{savedSearchId}/contacts/{contactId}")
    Call<SparkResponse<SavedSearch>> associateSavedSearchWithContact(@Path("contactId") String contactId,
                                                                                                             @Path("savedSearchId") String savedSearchId);



    ////////////////////////////////////////////////////////////////////////////
    // social APIs
    ////////////////////////////////////////////////////////////////////////////

    @POST("api/v1/sharedlinks/cart")
    Call<SparkResponse<SharedLink>> createCartSharedLink(@Body SparkRequest<Map<String, Object>> sharedLinkRequest);

    /**
     * Same untyped map body as createCartSharedLink, at a listings path.
     */
    @POST("api/v1/sharedlinks/listings")
    Call<SparkResponse<SharedLink>> createListingsSharedLink(@Body SparkRequest<Map<String, Object>> sharedLinkRequest);

    /**
     * Search variant of the shared link calls; the reply decodes into SharedLink.
     */
    @POST("api/v1/sharedlinks/search")
    Call<SparkResponse<SharedLink>> createSearchSharedLink(@Body SparkRequest<Map<String, Object>> sharedLinkRequest);

    @GET("api/v1/sharedlinks/{Id}")
    Call<SparkResponse<SharedLink>> getSharedLink(@Path("Id") String sharedLinkId);

    /**
     * Despite the get prefix, this is a POST with a map body; the reply decodes SharedListing.
     */
    @POST("api/v1/sharedlistings")
    Call<SparkResponse<SharedListing>> getSharedListing(@Body SparkRequest<Map<String, Object>> sharedLinkRequest);

    @POST("gabby_gale/flexmail/templated/shared_link")
    Call<SparkResponse> sendMail(@QueryMap Map<String, String> mail);

    @GET
    Call<SparkResponse<Listing>> fetchDynamicEndpointListings(@Url String apiUrl, @QueryMap Map<String, String> filters);

    /**
     * Same dynamic-URL rule as the listings variant, decoding ClustersResult instead.
     */
    @GET
    Call<SparkResponse<ClustersResult>> fetchDynamicEndpointListingClusters(@Url String apiUrl, @QueryMap Map<String, String> filters);

    /**
     * Reads the same path that createVowPortal posts to and updateVowPortal puts to.
     */
    @GET("api/v1/contacts/{contactId}/portal")
    Call<SparkResponse<VowPortal>> getVowPortal(@Path("contactId") String contactId);

    /**
     * Body is VowPortal's nested VowPortalRequest; the reply decodes VowPortal.
     */
    @POST("api/v1/contacts/{contactId}/portal")
    Call<SparkResponse<VowPortal>> createVowPortal(@Path("contactId") String contactId, @Body SparkRequest<VowPortal.VowPortalRequest> request);

    /**
     * Same body type as creation, but the reply is a raw SparkResponse.
     */
    @PUT("api/v1/contacts/{contactId}/portal")
    Call<SparkResponse> updateVowPortal(@Path("contactId") String contactId, @Body SparkRequest<VowPortal.VowPortalRequest> request);

    ////////////////////////////////////////////////////////////////////////////
    // unclassified
    ////////////////////////////////////////////////////////////////////////////

    @GET("api/v1/contacts/{contactId}/messages/{messageId}")
    Call<SparkResponse<Message>> getMessageForContact(@Path("contactId") String contactId,
                                                    @Path("messageId") String messageId,
                                                    @QueryMap Map<String, String> filters);

    /**
     * Contact-scoped replies, mirroring getMessageReplies with a contact prefix.
     */
    @GET("api/v1/contacts/{contactId}/messages/{messageId}/replies")
    Call<SparkResponse<Message>> getMessageRepliesForContact(@Path("contactId") String contactId,
                                                    @Path("messageId") String messageId,
                                                    @QueryMap Map<String, String> filters);
    /**
     * Overloads the one-argument getMessages; Java picks this one when a contact id comes first.
     */
    @GET("api/v1/contacts/{contactId}/messages")
    Call<SparkResponse<Message>> getMessages(@Path("contactId") String contactId, @QueryMap Map<String, String> filters);

    /**
     * Contact-scoped twin of getUnreadMessageCount, also returning a raw SparkResponse.
     */
    @GET("api/v1/contacts/{contactId}/messages/unread")
    Call<SparkResponse> getUnreadMessageCount(@Path("contactId") String contactId);


    /**
     * Decodes into the SparkResponse envelope, while simpleAddressSearch hits the same path with
     * fixed extra flags and decodes into DataResponse.
     */
    @GET("quick_launch/omni")
    Call<SparkResponse<OmniLocation>> omniSearch(@QueryMap Map<String, String> request);


    /**
     * Posts to the logout endpoint to end the session on the server.
     */
    @POST(LOGOUT_SESSION)
    Call<JsonObject> logoutSession();


    ////////////////////////
    // QUICK LAUNCH //
    ////////////////////////

    @GET("quick_launch/herald?ql=true&_categories=ListingAddress,ListingNumber,SavedSearch,Member,Office,Contact&api=true&client=android")
    Call<DataResponse<QuickLaunchResponse>> quickLaunch(@Query(value = "_filter") String filter,
                                                        @Query(value = "parse") String parse,
                                                        @Query(value = "_mls") String mls);

    /**
     * Only the mls value varies. ql, init and client are fixed in the annotation, and Retrofit
     * appends _mls after them, omitting it when mls is null.
     */
    @GET("quick_launch/herald?ql=true&init=true&client=android")
    Call<DataResponse<QuickLaunchResponse>> quickLaunchInit(@Query(value = "_mls") String mls);

    // Simple Address Search
    @GET("quick_launch/omni?_mo=true&_sas=true")
    Call<DataResponse<OmniSearchResponse>> simpleAddressSearch(@Query(value = "_p") String p,
                                                               @Query(value = "_q") String q,
                                                               @Query(value = "_mls") String mls);

}
