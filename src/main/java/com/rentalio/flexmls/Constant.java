/*
 * Centralizes the literal strings and the few numbers that other classes share as keys: argument
 * and extra names, stored preference keys, action names, field names and request options for the
 * listing API, cookie names, date patterns and display labels. Nearly every field is a public
 * static final String or int with a literal value, which makes it a compile-time constant that the
 * compiler copies into each class that reads it, so changing a value means recompiling those
 * readers too. The only code that runs is the static initializer that builds NEWS_FEED_EVENTS when
 * the class is first initialized. Two constants with the same text are interchangeable to any code
 * that compares by value.
 */
package com.rentalio.flexmls;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only static members and declares no constructor, so Java supplies a public no-argument
 * one; nothing here depends on an instance.
 */
public class Constant {
	public static final int PERMISSIONS_LOCATION = 1;
	/**
	 * The tag strings in this group are told apart only by their text, so two tags given equal
	 * text would be indistinguishable to a lookup by value.
	 */
	public static final String FRAGMENT_TAG_DATE_PICKER = "datepicker";
	public static final String FRAGMENT_TAG_PROPERTY_STATUS_DIALOG = "propertyStatusDialog";
	public static final String FRAGMENT_TAG_EDIT_RADIUS = "editRadiusDialog";
	public static final String SEARCH_RESULTS_PROGRESSBAR_TAG = "search_results_progressbar";
	/**
	 * Ends in an underscore; appending a page index, for example 3, gives listing_page_3.
	 */
	public static final String SPLIT_VIEW_PAGE_TAG_PREFIX = "listing_page_";

	/**
	 * Has the same text, Id, as SPARK_RESPONSE_KEY_ID and API_KEY_ID; Java interns string literals
	 * with equal text, so the three fields refer to one String object and compare equal even with
	 * ==.
	 */
	public static final String SPARK_LISTING_ID = "Id";
	/**
	 * A check with startsWith(SPARK_LISTING_STATUS_ACTIVE) would also accept Active Under
	 * Contract, whereas equals keeps the two apart; the inner spaces and capital letters are part
	 * of each status value.
	 */
	public static final String SPARK_LISTING_STATUS_ACTIVE = "Active";
	public static final String SPARK_LISTING_STATUS_PENDING = "Pending";
	public static final String SPARK_LISTING_STATUS_CANCELED = "Canceled";
	public static final String SPARK_LISTING_STATUS_CLOSED = "Closed";
	public static final String SPARK_LISTING_STATUS_EXPIRED = "Expired";
	public static final String SPARK_LISTING_STATUS_DELETED = "Deleted";
	public static final String SPARK_LISTING_STATUS_ACTIVE_UNDER_CONTRACT = "Active Under Contract";
	public static final String SPARK_LISTING_STATUS_COMING_SOON = "Coming Soon";
	public static final String SPARK_LISTING_STATUS_WITHDRAWN = "Withdrawn";
	public static final String SPARK_LISTING_PROPERTY_CLASS_RESIDENTIAL = "Residential";
	/**
	 * The property classes are spelled-out words, while this code is a single letter; the two
	 * forms are separate values, and neither matches a field that holds the other.
	 */
	public static final String SPARK_LISTING_PROPERTY_CODE_RESIDENTIAL = "A";
	public static final String SPARK_LISTING_PROPERTY_CLASS_LAND = "Land";
	public static final String SPARK_LISTING_PROPERTY_CLASS_MULTIFAMILY = "MultiFamily";
	public static final String SPARK_LISTING_PROPERTY_CLASS_COMMERCIAL = "Commercial";

	/**
	 * If two keys with equal text are put into the same key-value container, the later put
	 * replaces the earlier; for example ARGS_KEY_TITLE and ARG_KEY_TITLE are both title, and
	 * ARGS_KEY_PORTAL_ACTION and ARG_KEY_PORTAL_ACTION are both portal_action.
	 */
	public static final String ARGS_KEY_SAVED_SEARCH_NAME = "saved_search_name";
	public static final String ARGS_KEY_POINT = "args_key_point";
	public static final String ARGS_KEY_BOUNDS = "args_key_bounds";
	public static final String ARGS_KEY_URI_STRING = "args_key_uri_string";
	public static final String ARGS_KEY_PROPERTY_TYPES_LIST = "args_key_property_types_list";
	public static final String ARGS_KEY_PROPERTY_TYPES_SEARCH_PARAM = "args_key_property_types_search_param";
	public static final String ARGS_KEY_MESSAGE_ID = "args_key_message_id";
	public static final String ARGS_KEY_MESSAGE = "args_key_message";
	/**
	 * Some keys carry an args_key_ prefix and some, like this one, are bare words; the prefix is
	 * part of the key text, so a value put under participants is not found under
	 * args_key_participants.
	 */
	public static final String ARGS_KEY_PARTICIPANTS = "participants";
	public static final String ARGS_KEY_PARTICIPANT = "participant";
	public static final String ARGS_KEY_RECOMMENDED_CART = "args_key_recommended_cart";
	public static final String ARGS_KEY_INITIAL_BOUNDS = "args_key_initial_bounds";
	public static final String ARGS_KEY_LOCATION_ITEM_HOLDER = "args_key_location_item_holder";
	/**
	 * Uses the singular ARG_ prefix although it sits among the ARGS_ keys; only the text
	 * auto_link_mask matters to a lookup.
	 */
	public static final String ARG_KEY_AUTO_LINK_MASK = "auto_link_mask";
	public static final String ARGS_KEY_TITLE_OK = "args_key_title_ok";
	/**
	 * The bare word mode differs from SPARK_REQUEST_VALUE_MODE and API_KEY_MODE, which both hold
	 * Mode; String.equals is case-sensitive, so mode and Mode are different keys.
	 */
	public static final String ARGS_KEY_MODE = "mode";
	public static final String ARGS_KEY_CLUSTERS = "args_key_clusters";
	public static final String ARGS_KEY_FILTER_COUNT = "filter_count";
	public static final String ARGS_KEY_RETAIN_SEARCH_TEMPLATE_HELPER = "search_template_helper";
	public static final String ARGS_KEY_SAVED_SEARCH_ID = "saved_search_id";
	public static final String ARGS_KEY_CONTENT_URI = "content_uri";
	public static final String ARGS_KEY_LISTING = "listing";
	public static final String ARGS_KEY_TITLE = "title";
	public static final String ARGS_KEY_MAP_BOUNDS_STATE = "args_key_map_bounds_state";
	public static final String ARGS_KEY_HOT_SHEET_TIME_FRAME = "args_key_hot_sheet_time_frame";
	public static final String ARGS_KEY_ALLOW_REMOVE_ACTION = "allow_remove_action";
	public static final String ARGS_KEY_MAP_DRAW_ON = "args_key_map_draw_on";
	public static final String ARGS_KEY_TAB_INDEX = "selected_tab_index";
	public static final String ARGS_KEY_SPLIT_VIEW_INDEX = "args_key_split_view_index";
	public static final String ARGS_KEY_NAME = "args_key_name";
	public static final String ARGS_KEY_EXCLUDED_FIELDS = "args_key_excluded_fields";
	public static final String ARGS_KEY_FILTERED_FIELDS = "args_key_filtered_fields";
	public static final String ARGS_KEY_LAST_KNOWN_FILTER = "args_key_last_known_filter";
	public static final String ARGS_KEY_MAP_LOCATION = "args_key_map_location";
	public static final String ARGS_KEY_LISTING_CARTS = "listing_carts";
	public static final String ARGS_KEY_LISTING_IDS = "listing_ids";
	public static final String ARGS_KEY_CONTACT_ID = "contact_id";
	public static final String ARGS_KEY_LISTING_ID = "listing_id";
	public static final String ARGS_KEY_RECIPIENT_ID = "recipient_id";
	public static final String ARGS_KEY_RECIPIENT_NAME = "recipient_name";
	public static final String ARGS_KEY_TEMPLATE_ID = "template_id";
	public static final String ARGS_KEY_ORDER_BY = "order_by";
	public static final String ARGS_KEY_RESULTS_ORIGIN = "results_origin";
	public static final String ARG_KEY_TOUR_INDEX = "tour_index";
	public static final String ARGS_KEY_SAVED_SEARCH_TAG = "saved_search_tag";
	public static final String ARGS_KEY_SEARCH_DISPLAY_TYPE = "search_display_type";
	public static final String ARGS_KEY_LOCATION_FIELD = "locationField";
	public static final String ARGS_KEY_FILTER = "filter";
	public static final String ARGS_KEY_FILTER_ORIGIN = "filter_origin";
	public static final String ARGS_KEY_PORTAL_ACTION = "portal_action";

	/**
	 * ARG_KEY_PORTAL_ACTION_REMOVE and PORTAL_ACTION_REMOVE hold the same text, so either one
	 * compares the same way against a value read back under the portal_action key.
	 */
	public static final String ARG_KEY_PORTAL_ACTION_REMOVE = "portal_action_remove";
	/**
	 * ARG_KEY_MESSAGE is message while ARGS_KEY_MESSAGE is args_key_message, and ARG_KEY_TAB_INDEX
	 * is tab_index while ARGS_KEY_TAB_INDEX is selected_tab_index, so these similar names are
	 * different keys.
	 */
	public static final String ARG_KEY_MESSAGE = "message";
	public static final String ARG_KEY_TAB_INDEX = "tab_index";
	public static final String ARG_KEY_SHOWING_READ_ALL_DIALOG = "showing_read_all_dialog";
	public static final String ARG_KEY_TITLE = "title";
	public static final String ARG_KEY_DATA = "data";
	public static final String ARG_KEY_DATA_TYPE = "data_type";
	public static final String ARG_KEY_TICKET = "ticket";
	public static final String ARG_KEY_PHOTO_PAGE = "photo_page";
	public static final String ARG_KEY_CART_ID = "cart_id";
	/**
	 * The three suppressed-error keys put the subject first, for example
	 * collections_suppressed_error, which is the reverse of the word order in their constant
	 * names.
	 */
	public static final String ARG_KEY_SUPPRESSED_ERROR_COLLECTIONS = "collections_suppressed_error";
	public static final String ARG_KEY_SUPPRESSED_ERROR_CONTACTS = "contacts_suppressed_error";
	public static final String ARG_KEY_SUPPRESSED_ERROR_HOT_SHEET = "hot_sheet_suppressed_error";
	public static final String ARG_KEY_PORTAL_ACTION = "portal_action";
	/**
	 * Each PORTAL_ACTION_ value is the prefix portal_action_ followed by an action word; an
	 * equality test must use the whole text, for example portal_action_like and not like.
	 */
	public static final String PORTAL_ACTION_REMOVE = "portal_action_remove";
	public static final String PORTAL_ACTION_LIKE = "portal_action_like";
	public static final String PORTAL_ACTION_RECOMMEND = "portal_action_recommend";
	public static final String PORTAL_ACTION_DISLIKE = "portal_action_dislike";
	public static final String PORTAL_ACTION_FAVORITE = "portal_action_favorite";
	public static final String PORTAL_ACTION_ADD_SAVED_SEARCH = "portal_action_add_saved_search";
	public static final String PORTAL_ACTION_ADD_TO_COLLECTION = "portal_action_add_to_collection";

	/**
	 * EXTRA_ values mix styles: most are upper case with underscores, but EXTRA_URLS is Urls and
	 * EXTRA_POSITION is Position, so the reading side must use the same constant rather than text
	 * derived from the name.
	 */
	public static final String EXTRA_COUNT = "EXTRA_COUNT";
	public static final String RESULTS_COUNT = "RESULTS_COUNT";
	public static final String EXTRA_SUCCESS = "EXTRA_SUCCESS";
	public static final String EXTRA_URLS = "Urls";
	public static final String EXTRA_MESSAGE = "MESSAGE";
	public static final String EXTRA_MESSAGE_SECONDARY = "MESSAGE_SECONDARY";
	public static final String EXTRA_POSITION = "Position";

	/**
	 * Preference keys are saved together with their values, so changing the text of any PREFS_KEY_
	 * constant leaves values already written under the old text out of reach of the new key.
	 */
	public static final String PREFS_KEY_USERNAME = "username";
	public static final String PREFS_KEY_MLS_ID = "MlsId";
	public static final String PREFS_KEY_NAME = "Name";
	public static final String PREFS_KEY_OFFICE = "Office";
	public static final String PREFS_KEY_WEBSITE = "Website";
	public static final String PREFS_KEY_INITIALS = "Initials";
	public static final String PREFS_KEY_OFFICE_INITIAL = "OfficeInitial";
	public static final String PREFS_KEY_MY_PHOTO = "MyPhoto";
	public static final String PREFS_KEY_PASSWORD = "password";
	public static final String PREFS_KEY_STRIP_MAP_CONTEXT = "strip_map_context";
	public static final String PREFS_KEY_SYSTEM_INFO = "system_info";
	public static final String PREFS_KEY_PORTAL_INFO = "portal_info";
	public static final String PREFS_KEY_MLS_STATUS_JSON = "mls_status_json";
	public static final String PREFS_KEY_TEMPLATES_JSON = "templates_json";
	public static final String PREFS_KEY_DEFAULT_TEMPLATE_ID = "default_template_id";
	public static final String PREFS_KEY_DEFAULT_SAVED_SEARCH_ID = "default_saved_search_id";
	public static final String PREFS_KEY_MORE_HELP_OVERLAY_SHOW = "prefs_key_more_help_overlay_show";
	/**
	 * The stored text ends in do_not_show while the constant name ends in SHOW; the text is what
	 * identifies the stored entry, so editing it to match the name would lose what was saved
	 * before.
	 */
	public static final String PREFS_KEY_SEARCH_HELP_OVERLAY_SHOW = "prefs_key_search_help_overlay_do_not_show";
	public static final String PREFS_KEY_RESULTS_VIEW_TAB_DEFAULT = "prefs_key_results_view_tab_default";
	public static final String PREFS_KEY_RESULTS_HELP_OVERLAY_SHOW = "prefs_key_results_help_overlay_show";
	public static final String PREFS_KEY_NEWSFEED_HELP_OVERLAY_SHOW = "prefs_key_newsfeed_help_overlay_show";
	public static final String PREFS_KEY_C3PI_APPS = "prefs_key_c3pi_apps";
	public static final String PREFS_KEY_HYBRID_PREFERENCE = "hybrid_preference";
	public static final String PREFS_KEY_HOT_SHEET_PROPERTY_TYPE_CODES = "hot_sheet_property_type_codes";
	public static final String PREFS_KEY_HOT_SHEET_LOCATION = "hot_sheet_location";
	public static final String PREFS_KEY_HOT_SHEET_TIME_FRAME = "hot_sheet_time_frame";
	public static final String PREFS_KEY_CONSUMER_TUTORIAL_SHOW = "prefs_key_consumer_tutorial_show";
	public static final String PREFS_KEY_CONSUMER_PASSPORT_COOKIE = "passport_cookie";
	public static final String PREFS_KEY_AGENT_TICKET_COOKIE = "ticket_cookie";
	public static final String PREFS_KEY_UAT_COOKIE = "uat_cookie";
	public static final String PREFS_KEY_SESSION_ID = "session_id";
	public static final String PREFS_KEY_SESSION_TYPE = "session_type";
	/**
	 * The _int suffix is part of the key text only; nothing in this class fixes what type is
	 * stored under either stage key.
	 */
	public static final String PREFS_KEY_AUTH_STAGE = "auth_stage_int";
	public static final String PREFS_KEY_DATA_STAGE = "data_stage_int";
	public static final String PREFS_KEY_SORT_NAME = "sort_name";
	public static final String PREFS_KEY_SORT_ORDER = "sort_order";
	public static final String PREFS_KEY_REMEMBER_READ_ALL_MESSAGES = "remember_read_all_messages";
	public static final String PREFS_KEY_PROMPT_NEWSFEED_READ_ALL = "prompt_newsfeed_read_all_items";
	public static final String PREFS_KEY_SYSTEM_SEARCH_INFO = "system_search_info";
	public static final String PREFS_KEY_ADDR_SEARCH_PROP_TYPES = "simple_address_search_property_types";
	public static final String PREFS_KEY_ADDR_SEARCH_STATUSES = "simple_address_search_statuses";
	public static final String PREFS_KEY_FIELD_ORDER_SPARK_RESPONSE = "field_order_spark_response";
	public static final String PREFS_KEY_LAST_MODIFIED_FIELD_ORDER = "last_modified_field_order";
	public static final String PREFS_KEY_LAST_MODIFIED_STANDARD_FIELDS = "last_modified_standard_fields";
	public static final String PREFS_KEY_LAST_MODIFIED_CUSTOM_FIELDS = "last_modified_custom_fields";
	public static final String PREFS_KEY_ACCOUNT_JSON = "account_json";
	public static final String PREFS_KEY_SESSION_JSON = "session_json";
	public static final String PREFS_KEY_SELECTED_COLLECTION_LISTINGS = "selected_collection_listings";

	public static final String TASK_MAP = "task_map";
	public static final String TASK_LIST = "task_list";

	/**
	 * Shares the text StandardFields with API_KEY_STANDARD_FIELDS, DOMAIN_STANDARD_FIELD,
	 * DOMAIN_STANDARD_FIELDS and FIELD_DOMAIN_STANDARD; editing one of them does not change the
	 * others, so values compared across these groups can fall out of step.
	 */
	public static final String SPARK_LISTING_STANDARD_FIELDS = "StandardFields";

	/**
	 * In the pattern syntax of SimpleDateFormat and DateTimeFormatter this is a four-digit year,
	 * two-digit month and two-digit day joined by hyphens; capital MM is the month, whereas
	 * lower-case mm would be minutes.
	 */
	public static final String SPARK_DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * The T is quoted so it is treated as a literal letter between date and time, HH is the hour
	 * from 00 to 23, and the unquoted trailing Z is the pattern letter for a numeric zone offset,
	 * formatted as for example +0000, not a literal letter Z.
	 */
	public static final String SPARK_DATE_FORMAT_UTC_ZULU = "yyyy-MM-dd'T'HH:mm:ssZ";
	/**
	 * Puts month, day and then year, separated by slashes, unlike the year-first hyphenated
	 * SPARK_DATE_FORMAT; text formatted with one of these patterns does not parse with the other
	 * because the separators differ.
	 */
	public static final String SPARK_TOUR_DATE_FORMAT = "MM/dd/yyyy";
	
	public static final String SORT_ASCEND = "+";
	public static final String SORT_DESCEND = "-";
	public static final String SORT_FIELD_CURRENT_PRICE = "CurrentPrice";

	/**
	 * Action names are bare upper-case words with no prefix; a receiver matching on them compares
	 * the whole text, so ACTION_AUTH_FAILURE and ACTION_AUTH_COMPLETE are unrelated despite the
	 * shared AUTH_ start.
	 */
	public static final String ACTION_RENAME_SUCCESS = "RENAME_SUCCESS";
	public static final String ACTION_QUERY_LISTINGS = "QUERY_LISTINGS";
	public static final String ACTION_QUERY_CLUSTERS = "QUERY_CLUSTERS";
	public static final String ACTION_UNREAD_MESSAGES_COUNT = "UNREAD_MESSAGES_COUNT";
	public static final String ACTION_PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
	public static final String ACTION_DOWNLOAD_COMPLETE = "DOWNLOAD_COMPLETE";
	public static final String ACTION_AUTH_COMPLETE = "AUTH_COMPLETE";
	public static final String ACTION_AUTH_VERIFICATION_CODE_REQUIRED = "AUTH_VERIFICATION_CODE_REQUIRED";
	public static final String ACTION_FULL_DOWNLOAD_FAILURE = "FULL_DOWNLOAD_FAILURE";
	public static final String ACTION_MAINTENANCE_DOWNLOAD_FAILURE = "MAINTENANCE_DOWNLOAD_FAILURE";
	public static final String ACTION_AUTH_FAILURE = "AUTH_FAILURE";
	public static final String ACTION_FLEXMLS_AUTH = "FLEXMLS_AUTH";
	public static final String ACTION_IDP_AUTH = "IDP_AUTH";
	public static final String ACTION_IDP_TICKET = "IDP_TICKET";

	/**
	 * Its text is the name HTTP_STATUS_CODE, not a status number, so it serves as a key and never
	 * as a code value.
	 */
	public static final String HTTP_STATUS_CODE = "HTTP_STATUS_CODE";

	public static final String SHARED_REQUEST_TYPE_PORTAL = "Portal";
	/**
	 * Plain counts with no unit attached here: SMALL_CLUSTER_LIMIT is below QUERY_RESULTS_LIMIT,
	 * and FILTER_ATTRIBUTES_LIMIT is the largest of the three.
	 */
	public static final int SMALL_CLUSTER_LIMIT = 20;
	public static final int QUERY_RESULTS_LIMIT = 25;
	public static final int FILTER_ATTRIBUTES_LIMIT = 100;
	public static final String CUSTOM_PORTAL_TYPE = "Custom";
	/**
	 * SEARCH_DISPLAY_TYPE_CONTACTS holds the singular contact, so compare against the constant and
	 * not against text derived from its name.
	 */
	public static final String SEARCH_DISPLAY_TYPE_CONTACTS = "contact";
	public static final String SEARCH_DISPLAY_TYPE_SAVED = "saved";
	public static final String SEARCH_DISPLAY_TYPE_FAVORITES = "favorites";
	public static final String SEARCH_DISPLAY_TYPE_RECENT = "recent";
	/**
	 * SAVED_SEARCH_TAG_FAVORITES is the capitalized Favorites, whereas
	 * SEARCH_DISPLAY_TYPE_FAVORITES is the lower-case favorites; under equals these are different
	 * strings.
	 */
	public static final String SAVED_SEARCH_TAG_FAVORITES = "Favorites";
	public static final String FILTER_ORIGIN_SAVED_SEARCH = "filter_origin_saved_search";
	public static final String FILTER_ORIGIN_ADDRESS = "filter_origin_address";
	public static final String FILTER_ORIGIN_MLS_NUM = "filter_origin_mls_num";
	public static final String FILTER_ORIGIN_TEMPLATE = "filter_origin_template";
	public static final String FILTER_ORIGIN_HOT_SHEET = "filter_origin_hot_sheet";
	public static final String FILTER_ORIGIN_DO_NOT_CARE = "filter_origin_do_not_care";

	/**
	 * Kept as the words yes and no rather than a boolean, so any other text, or null, equals
	 * neither constant.
	 */
	public static final String REMEMBER_CODE_YES = "yes";
	public static final String REMEMBER_CODE_NO = "no";

	public static final String SPARK_REQUEST_VALUE_MODE = "Mode";

	public static final String SPARK_RESPONSE_KEY_ID = "Id";
	public static final String SPARK_RESPONSE_KEY_RESOURCE_URI = "ResourceUri";

	public static final String SHARED_PREFS_NAME = "FlexMlsPreferences";

	/**
	 * Option names in the SPARK_OPTION_ group begin with an underscore that is part of the text,
	 * so _limit and limit are different names.
	 */
	public static final String SPARK_OPTION_FILTER = "_filter";
	public static final String SPARK_OPTION_PAGINATION = "_pagination";
	/**
	 * count, 0 and 1 are strings: the int 1 must first be turned into the text 1, because
	 * Integer.valueOf(1).equals(SPARK_OPTION_PAGINATION_ON) is false.
	 */
	public static final String SPARK_OPTION_PAGINATION_COUNT = "count";
	public static final String SPARK_OPTION_PAGINATION_OFF = "0";
	public static final String SPARK_OPTION_PAGINATION_ON = "1";
	public static final String SPARK_OPTION_PAGE = "_page";
	public static final String SPARK_OPTION_LIMIT = "_limit";
	public static final String SPARK_OPTION_ORDERBY = "_orderby";
	public static final String SPARK_OPTION_MLS = "_mls";
	/**
	 * The SPARK_OPTION_EXPAND_ constants that follow are word values, each a single PascalCase
	 * token with no spaces; SPARK_OPTION_SELECT, placed among them, is another underscore-prefixed
	 * option name and not an expand value.
	 */
	public static final String SPARK_OPTION_EXPAND = "_expand";
	public static final String SPARK_OPTION_EXPAND_BODY = "Body";
	public static final String SPARK_OPTION_SELECT = "_select";
	public static final String SPARK_OPTION_EXPAND_OPEN_HOUSES = "OpenHouses";
	public static final String SPARK_OPTION_EXPAND_PRIVATE_OFFICE_REMARKS = "PrivateOfficeRemarks";
	public static final String SPARK_OPTION_EXPAND_SUPPLEMENT = "Supplement";
	public static final String SPARK_OPTION_EXPAND_LISTINGS = "Listings";
	public static final String SPARK_OPTION_EXPAND_SAVED_SEARCH = "SavedSearch";
	public static final String SPARK_OPTION_EXPAND_QUICK_SEARCH = "QuickSearch";
	public static final String SPARK_OPTION_EXPAND_DOCUMENTS = "Documents";
	public static final String SPARK_OPTION_EXPAND_VOW_ENABLED = "VowEnabled";
	public static final String SPARK_OPTION_EXPAND_VOW_ACTIVE = "VowActive";
	public static final String SPARK_OPTION_EXPAND_LOGIN_NAME = "LoginName";
	public static final String SPARK_OPTION_EXPAND_NEWS_FEED_SUBSCRIPTION_SUMMARY = "NewsFeedSubscriptionSummary";
	public static final String SPARK_OPTION_EXPAND_EXPIRATION_DATE = "ExpirationDate";
	public static final String SPARK_OPTION_EXPAND_PORTAL = "Portal";
	public static final String SPARK_OPTION_EXPAND_FIELDS = "Fields";
	public static final String SPARK_OPTION_EXPAND_ROOMS = "Rooms";
	public static final String SPARK_OPTION_EXPAND_PHOTOS = "Photos";
	public static final String SPARK_OPTION_EXPAND_PERMISSIONS = "Permissions";
	/**
	 * CumulativeDaysOnMarket ends with DaysOnMarket, so an endsWith test on
	 * SPARK_OPTION_EXPAND_DOM accepts both values, while equals separates them.
	 */
	public static final String SPARK_OPTION_EXPAND_CDOM = "CumulativeDaysOnMarket";
	public static final String SPARK_OPTION_EXPAND_DOM = "DaysOnMarket";
	public static final String SPARK_OPTION_EXPAND_NEWS_FEEDS = "NewsFeeds";
	public static final String SPARK_OPTION_EXPAND_SENDER = "Sender";
	public static final String SPARK_OPTION_EXPAND_RECIPIENTS = "Recipients";
	public static final String SPARK_OPTION_EXPAND_VIRTUAL_TOURS = "VirtualTours";
	public static final String SPARK_OPTION_EXPAND_TOUR_OF_HOMES = "TourOfHomes";
	public static final String SPARK_OPTION_EXPAND_VIDEOS = "Videos";
	public static final String SPARK_OPTION_EXPAND_THREAD_INFO = "ThreadInfo";
	public static final String SPARK_OPTION_EXPAND_PROVIDED = "Provided";
	public static final String SPARK_OPTION_EXPAND_CUSTOM_FIELDS = "CustomFields";
	/**
	 * CustomFields is a prefix of the other three values here, which add Expanded, Raw or both;
	 * startsWith(SPARK_OPTION_EXPAND_CUSTOM_FIELDS) is true for all four, so only equals tells
	 * them apart.
	 */
	public static final String SPARK_OPTION_EXPAND_CUSTOM_FIELDS_EXPANDED = "CustomFieldsExpanded";
	public static final String SPARK_OPTION_EXPAND_CUSTOM_FIELDS_RAW = "CustomFieldsRaw";
	public static final String SPARK_OPTION_EXPAND_CUSTOM_FIELDS_EXPANDED_RAW = "CustomFieldsExpandedRaw";

	/**
	 * Eight asterisks; an equals test against it matches only a string of exactly that length, so
	 * seven or nine asterisks do not match.
	 */
	public static final String SPARK_MASKED_VALUE = "********";

	/**
	 * Two more underscore-prefixed option names; _clusters is separate from the SPARK_CLUSTERS_
	 * and SPARK_CLUSTER_ keys below, which carry no underscore.
	 */
	public static final String SPARK_OPTION_LOCATION = "_location";
	public static final String SPARK_OPTION_CLUSTERS = "_clusters";
	
	/**
	 * SPARK_CLUSTER_LISTINGS, further down, has the same text, Listings, as
	 * SPARK_OPTION_EXPAND_LISTINGS and API_KEY_LISTINGS.
	 */
	public static final String SPARK_CLUSTERS_BOUNDARY = "Boundary";
	public static final String SPARK_CLUSTERS_CLUSTERS = "Clusters";
	public static final String SPARK_CLUSTER_LOCATION = "Location";
	public static final String SPARK_CLUSTER_COUNT = "Count";
	public static final String SPARK_CLUSTER_LISTINGS = "Listings";
	public static final String SPARK_CLUSTER_CENTROID = "Centroid";
	/**
	 * The four-letter text null, not the Java null reference. A variable holding this string
	 * passes a != null test, and SPARK_NULL_VALUE.equals(x) returns false for a real null x,
	 * whereas x.equals(SPARK_NULL_VALUE) throws NullPointerException when x is null.
	 */
	public static final String SPARK_NULL_VALUE = "null";

	/**
	 * Major-change labels are title-case phrases with spaces, such as Price Change, while
	 * NEWS_FEED_ type values are single joined words such as PriceChange; none of these labels
	 * equals a type value.
	 */
	public static final String SPARK_MAJOR_CHANGE_STATUS_CHANGE = "Status Change";
	public static final String SPARK_MAJOR_CHANGE_PRICE_CHANGE = "Price Change";
	public static final String SPARK_MAJOR_CHANGE_PRICE_REDUCED = "Price Reduced";
	public static final String SPARK_MAJOR_CHANGE_NEW_LISTING = "New Listing";
	public static final String SPARK_MAJOR_CHANGE_BACK_ON_MARKET = "Back On Market";
	
	/**
	 * BackOnMarket here, Back On Market in SPARK_MAJOR_CHANGE_BACK_ON_MARKET and the Back on
	 * Market label in NEWS_FEED_EVENTS differ in spacing or case, so all three are distinct
	 * strings.
	 */
	public static final String NEWS_FEED_RECOMMENDED_TYPE = "Recommended";
	public static final String NEWS_FEED_NEW_TYPE = "New";
	public static final String NEWS_FEED_PRICE_CHANGE_TYPE = "PriceChange";
	public static final String NEWS_FEED_STATUS_CHANGE_TYPE = "StatusChange";
	public static final String NEWS_FEED_OPEN_HOUSE_TYPE = "OpenHouse";
	public static final String NEWS_FEED_SOLD_TYPE = "Sold";
	public static final String NEWS_FEED_PENDING_TYPE = "Pending";
	public static final String NEWS_FEED_EXTENSION_TYPE = "Extension";
	public static final String NEWS_FEED_BACK_ON_MARKET_TYPE = "BackOnMarket";

	public static final String NOTIFICATION_EMAIL = "Email";
	public static final String NOTIFICATION_PUSH = "Push";

	/**
	 * RECENT_TYPE_SEARCH holds Search, as C3PI_CATEGORY_SEARCH does, and RECENT_CLIENT holds
	 * android, as C3PI_CLIENT_NAME_ANDROID does.
	 */
	public static final String RECENT_TYPE_SEARCH = "Search";
	public static final String RECENT_SEARCH_SOD = "savedsearch";
	public static final String RECENT_CLIENT = "android";
	public static final String SEARCH_INFO_SOD_DRAFT = "draft";
	/**
	 * Initialized from RECENT_SEARCH_SOD, itself a compile-time constant, so this field is also a
	 * constant with the text savedsearch; editing RECENT_SEARCH_SOD changes both, while
	 * SEARCH_INFO_SOD_DRAFT is independent.
	 */
	public static final String SEARCH_INFO_SOD_SAVED_SEARCH = RECENT_SEARCH_SOD;

	/**
	 * Lists three NEWS_FEED_ types, Recommended, New and PriceChange, which are also the first
	 * three keys put into NEWS_FEED_EVENTS; as an array it is not a compile-time constant and is
	 * read from this class at run time.
	 */
	public static final String[] NEWS_FEED_AUTO_SUBSCRIBES = {NEWS_FEED_RECOMMENDED_TYPE, NEWS_FEED_NEW_TYPE, NEWS_FEED_PRICE_CHANGE_TYPE};
	/**
	 * Maps each of the nine NEWS_FEED_ type values to a display label; a static final field may be
	 * assigned exactly once, and the static block below is that assignment.
	 */
	public static final Map<String, String> NEWS_FEED_EVENTS;
	static {
		// LinkedHashMap keeps insertion order, so iterating the map yields entries in the order of
		// the puts below, from Recommended to StatusChange, not in hash order and not in the order
		// the type constants are declared.
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Keys are the NEWS_FEED_ constants, so get finds a label only for a string equal to one
		// of them exactly and returns null for any other type text.
		map.put(NEWS_FEED_RECOMMENDED_TYPE, "Agent Recommendations");
		map.put(NEWS_FEED_NEW_TYPE, "New Listings");
		map.put(NEWS_FEED_PRICE_CHANGE_TYPE, "Price Changes");
		map.put(NEWS_FEED_OPEN_HOUSE_TYPE, "Open Houses");
		map.put(NEWS_FEED_SOLD_TYPE, "Sold Listings");
		map.put(NEWS_FEED_PENDING_TYPE, "Pending Listings");
		map.put(NEWS_FEED_EXTENSION_TYPE, "Extended Listings");
		map.put(NEWS_FEED_BACK_ON_MARKET_TYPE, "Back on Market");
		// Put last, so StatusChange is the final entry when iterated even though its constant is
		// declared fourth among the types; reordering these puts reorders anything built by
		// iterating the map.
		map.put(NEWS_FEED_STATUS_CHANGE_TYPE, "Status Changes");
		// The unmodifiable view makes put, remove and clear on NEWS_FEED_EVENTS throw
		// UnsupportedOperationException, and the local map goes out of scope when this block ends,
		// so the entries stay as put above.
		NEWS_FEED_EVENTS = Collections.unmodifiableMap(map);
	}

	/**
	 * Keys for a relative date range with a From side and a To side, each having a unit and a
	 * quantity; the unit values that follow are the lower-case plurals days, months and years.
	 */
	public static final String SPARK_DATE_FROM_UNIT = "FromUnit";
	public static final String SPARK_DATE_TO_UNIT = "ToUnit";
	public static final String SPARK_DATE_FROM_QUANTITY = "FromQuantity";
	public static final String SPARK_DATE_TO_QUANTITY = "ToQuantity";
	public static final String SPARK_DATE_UNIT_DAYS = "days";
	public static final String SPARK_DATE_UNIT_MONTHS = "months";
	public static final String SPARK_DATE_UNIT_YEARS = "years";

	/**
	 * Declared as Object, unlike its neighbors, so it is not a compile-time constant and is not
	 * inlined; code that needs a String from it must cast, though an equals test against the
	 * String DraftSearch still returns true.
	 */
	public static final Object QUICK_LAUNCH_TYPE_DRAFT_SEARCH = "DraftSearch";
	public static final String QUICK_LAUNCH_TYPE_START_NEW_SEARCH = "StartNewSearch";
	public static final String QUICK_LAUNCH_TYPE_LISTING_NUMBER = "ListingNumber";

	/**
	 * Code types are the lower-case words sms, voice and app; the two BUNDLE_KEY_ names after them
	 * are keys, not further code types.
	 */
	public static final String CODE_TYPE_SMS = "sms";
	public static final String CODE_TYPE_VOICE = "voice";
	public static final String CODE_TYPE_APP = "app";
	public static final String BUNDLE_KEY_VERIFICATION_CODE_TYPE = "verification_code_type";
	public static final String BUNDLE_KEY_VERIFICATION_CODE_DESTINATION_NUMBER = "verification_code_destination_number";

	/**
	 * The standard HTTP header name; HTTP treats header names as case-insensitive, while a plain
	 * String comparison against this constant does not.
	 */
	public static final String HEADER_LAST_MODIFIED = "Last-Modified";

	/**
	 * android_hybrid is a prefix of android_hybrid_mode, so a startsWith test on
	 * API_PREF_MLS_HYBRID matches both values, while equals separates them.
	 */
	public static final String API_PREF_MLS_HYBRID = "android_hybrid";
	public static final String API_PREF_AGENT_HYBRID = "android_hybrid_mode";
	public static final String API_PREF_SOCIAL_MEDIA_SHARE = "socialmediashare";

	/**
	 * Several API_KEY_ values repeat text held elsewhere, for example API_KEY_MLS_ID and
	 * PREFS_KEY_MLS_ID both hold MlsId, and API_KEY_NAME and PREFS_KEY_NAME both hold Name.
	 */
	public static final String API_KEY_AVAILABLE_STATUS_CHANGES = "AvailableStatusChanges";
	public static final String API_KEY_EDITABLE = "Editable";
	public static final String API_KEY_PUBLIC = "Public";
	public static final String API_KEY_MLS_STATUS = "MlsStatus";
	public static final String API_KEY_LABEL = "Label";
	public static final String API_KEY_VALUE = "Value";
	public static final String API_KEY_NAME = "Name";
	public static final String API_KEY_LOGIN_NAME = "LoginName";
	public static final String API_KEY_USER_TYPE = "UserType";
	public static final String API_KEY_USER_LEVEL = "UserLevel";
	public static final String API_KEY_MARKETING_NAME = "MarketingName";
	public static final String API_KEY_LAST_NAME = "LastName";
	public static final String API_KEY_GIVEN_NAME = "GivenName";
	public static final String API_KEY_MIDDLE_NAME = "MiddleName";
	public static final String API_KEY_LANGUAGE = "Language";
	public static final String API_KEY_TYPE = "Type";
	public static final String API_KEY_URI = "Uri";
	public static final String API_KEY_ID = "Id";
	public static final String API_KEY_COMPANY_ID = "CompanyId";
	public static final String API_KEY_FAMILY_NAME = "FamilyName";
	public static final String API_KEY_FIRST_NAME = "FirstName";
	public static final String API_KEY_OFFICE_ID = "OfficeId";
	public static final String API_KEY_MLS_ID = "MlsId";
	public static final String API_KEY_MODIFICATION_TIMESTAMP = "ModificationTimestamp";
	public static final String API_KEY_LAST_ACTIVE = "LastActive";
	public static final String API_KEY_LAST_LOGIN = "LastLogin";
	public static final String API_KEY_LANGUAGE_SPOKEN = "LanguageSpoken";
	public static final String API_KEY_LICENSE_NUMBER = "LicenseNumber";
	public static final String API_KEY_CUSTOM_FIELDS = "CustomFields";
	public static final String API_KEY_EMAILS = "Emails";
	public static final String API_KEY_PHONES = "Phones";
	public static final String API_KEY_ADDITIONAL_INFO = "AdditionalInfo";
	public static final String API_KEY_TAX_INFO = "TaxInfo";
	public static final String API_KEY_PRIMARY_EMAIL = "PrimaryEmail";
	public static final String API_KEY_PRIMARY_PHONE_NUMBER = "PrimaryPhoneNumber";
	public static final String API_KEY_IMAGES = "Images";
	public static final String API_KEY_WEBSITES = "Websites";
	public static final String API_KEY_NEWS_FEED_SUBSCRIPTION_SUMMARY = "NewsFeedSubscriptionSummary";
	public static final String API_KEY_NOTIFICATION_SENT = "NotificationSent";
	public static final String API_KEY_OFFICE = "Office";
	public static final String API_KEY_STANDARD_FIELDS = "StandardFields";
	public static final String API_KEY_FIELDS = "Fields";
	public static final String API_KEY_RESTRICTED = "Restricted";
	public static final String API_KEY_REQUIRED_FIELDS = "RequiredFields";
	public static final String API_KEY_PERMISSIONS = "Permissions";
	public static final String API_KEY_SETTINGS = "Settings";
	public static final String API_KEY_EDITABLE_SETTINGS = "EditableSettings";
	public static final String API_KEY_COMMENTS = "Comments";
	public static final String API_KEY_LISTING_CART = "ListingCart";
	public static final String API_KEY_MODE = "Mode";
	public static final String API_KEY_WITHDRAW_DATE = "WithdrawDate";
	public static final String API_KEY_CANCEL_DATE = "CancelDate";
	public static final String API_KEY_CLOSE_DATE = "CloseDate";
	public static final String API_KEY_PURCHASE_CONTRACT_DATE = "PurchaseContractDate";
	public static final String API_KEY_LIST_PRICE = "ListPrice";
	public static final String API_KEY_PROPERTY_TYPE = "PropertyType";
	public static final String API_KEY_LISTING_CARTS = "ListingCarts";
	public static final String API_KEY_PHOTOS = "Photos";
	public static final String API_KEY_OPEN_HOUSES = "OpenHouses";
	/**
	 * Hosted By and Hosted Phone contain an inner space that is part of each key, unlike the
	 * PascalCase API_KEY_ values around them.
	 */
	public static final String API_KEY_HOSTED_BY = "Hosted By";
	public static final String API_KEY_HOSTED_PHONE = "Hosted Phone";
	public static final String API_KEY_CAPTION = "Caption";
	public static final String API_KEY_DISPLAY_NAME = "DisplayName";
	public static final String API_KEY_SHARED_URI = "SharedUri";
	public static final String API_KEY_OWNER_ID = "OwnerId";
	public static final String API_KEY_SHORT_ID = "ShortId";
	public static final String API_KEY_SAVED_SEARCH = "SavedSearch";
	public static final String API_KEY_CREATED_TIMESTAMP = "CreatedTimestamp";
	public static final String API_KEY_PORTAL = "Portal";
	public static final String API_KEY_ACTIVE = "Active";
	public static final String API_KEY_EXPIRATION_DATE = "ExpirationDate";
	public static final String API_KEY_DOCUMENTS = "Documents";
	public static final String API_KEY_AREA = "Area";
	public static final String API_KEY_SEARCH_ID = "SearchId";
	public static final String API_KEY_PASSWORD = "Password";
	public static final String API_KEY_ACTIVE_SUBSCRIPTION = "ActiveSubscription";
	public static final String API_KEY_ENABLED = "Enabled";
	public static final String API_KEY_TOTAL_ACTIVE_SUBSCRIPTIONS_COUNT = "TotalActiveSubscriptionsCount";
	public static final String API_KEY_MLS = "Mls";
	public static final String API_KEY_LISTING_IDS = "ListingIds";
	public static final String API_KEY_AUTO_NAME = "AutoName";
	public static final String API_KEY_DATE = "Date";
	public static final String API_KEY_FBS_IDX_CUSTOMER = "FbsIdxCustomer";
	public static final String API_KEY_ROOMS = "Rooms";
	public static final String API_KEY_LISTINGS = "Listings";
	public static final String API_KEY_VOW_EXISTS = "VowExists";
	public static final String API_KEY_PRICE_CHANGE = "PriceChange";
	public static final String API_KEY_SUBSCRIPTION_ID = "SubscriptionId";
	public static final String API_KEY_STATUS_CHANGE = "StatusChange";
	public static final String API_KEY_CONNECTED = "Connected";
	public static final String API_KEY_ADDRESSES = "Addresses";
	public static final String API_KEY_OBJECT_HTML = "ObjectHtml";
	public static final String API_KEY_END_TIME = "EndTime";
	public static final String API_KEY_START_TIME = "StartTime";
	public static final String API_KEY_IDENTITY = "Identity";
	public static final String API_KEY_CART_ID = "CartId";
	public static final String API_KEY_LOCALE = "Locale";
	public static final String API_KEY_RESOURCE_URI = "ResourceUri";
	public static final String API_KEY_VOW_ACTIVE = "VowActive";
	public static final String API_KEY_VOW_ENABLED = "VowEnabled";
	public static final String API_KEY_NRDS_ID = "NrdsId";

	public static final String C3PI_CLIENT_NAME_ANDROID = "android";

	public static final String C3PI_ACCOUNT_FIELD_SHORT_ID = "ShortId";

	/**
	 * Most C3PI_STANDARD_FIELD_ values begin with CurrentUser, but two begin with List and the
	 * NRDS ones are NrdsAgentId and NrdsOfficeId, so a prefix test on CurrentUser does not select
	 * the whole group.
	 */
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_CELL_PHONE = "CurrentUserCellPhone";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_EMAIL_ADDRESS = "CurrentUserEmailAddress";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_FIRST_NAME = "CurrentUserFirstName";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_ID = "CurrentUserId";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_LAST_NAME = "CurrentUserLastName";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_LOGIN_NAME = "CurrentUserLoginName";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_TYPE = "CurrentUserUserType";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_OFFICE_NAME = "CurrentUserOfficeName";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_OFFICE_ID = "CurrentUserOfficeId";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_OFFICE_PHONE = "CurrentUserOfficePhone";
	public static final String C3PI_STANDARD_FIELD_LIST_AGENT_SHORT_ID = "ListAgentShortId";
	public static final String C3PI_STANDARD_FIELD_LIST_OFFICE_SHORT_ID = "ListOfficeShortId";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_OFFICE_SHORT_ID = "CurrentUserOfficeShortId";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_SHORT_ID = "CurrentUserShortId";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_NRDS_ID = "NrdsAgentId";
	public static final String C3PI_STANDARD_FIELD_CURRENT_USER_OFFICE_NRDS_ID = "NrdsOfficeId";

	/**
	 * Category labels are display-style text that can contain spaces, such as Public Records and
	 * Showing Scheduling.
	 */
	public static final String C3PI_CATEGORY_SEARCH = "Search";
	public static final String C3PI_CATEGORY_PUBLIC_RECORDS = "Public Records";
	public static final String C3PI_CATEGORY_FORMS = "Forms";
	public static final String C3PI_CATEGORY_SHOWING_SCHEDULING = "Showing Scheduling";

	/**
	 * DOMAIN_STANDARD_FIELD and DOMAIN_STANDARD_FIELDS have the same text, and
	 * FIELD_DOMAIN_STANDARD and FIELD_DOMAIN_CUSTOM repeat DOMAIN_STANDARD_FIELD and
	 * DOMAIN_CUSTOM_FIELD, so either spelling compares equal.
	 */
	public static final String DOMAIN_STANDARD_FIELD = "StandardFields";
	public static final String DOMAIN_STANDARD_FIELDS = "StandardFields";
	public static final String DOMAIN_CUSTOM_FIELD = "CustomFields";

	public static final String PSEUDO_NAME = "pseudo name";
	public static final String PSEUDO_LOGIN_NAME = "pseudo login name";

	public static final String FIELD_DOMAIN_STANDARD = "StandardFields";
	public static final String FIELD_DOMAIN_CUSTOM = "CustomFields";

	/**
	 * Cookie names are case-sensitive: Ticket and UAT are capitalized while passport and the two
	 * oauth session names are lower case; COOKIE_KEYS at the end gathers all five.
	 */
	public static final String COOKIE_KEY_TICKET = "Ticket";
	public static final String COOKIE_KEY_PASSPORT = "passport";
	public static final String COOKIE_KEY_UAT = "UAT";
	public static final String COOKIE_KEY_PRIVATE_OAUTH = "flex_private_oauth_sso_session_id";
	public static final String COOKIE_KEY_VOW_OAUTH = "flex_vow_oauth_sso_session_id";

	/**
	 * The three photo URI keys differ only in their trailing number, so one for a new size would
	 * be a new constant here.
	 */
	public static final String SPARK_PHOTO_URI_SIZE_300 = "Uri300";
	public static final String SPARK_PHOTO_URI_SIZE_640 = "Uri640";
	public static final String SPARK_PHOTO_URI_SIZE_1024 = "Uri1024";

	/**
	 * Three-letter currency codes in the ISO 4217 form.
	 */
	public static final String CURRENCY_TYPE_USD = "USD";
	public static final String CURRENCY_TYPE_VENEZUELAN_FUERTE = "VEF";

	/**
	 * The capitalized Android, distinct from the lower-case android held by RECENT_CLIENT and
	 * C3PI_CLIENT_NAME_ANDROID.
	 */
	public static final String DEVICE_REGISTRATION_ANDROID_PLATFORM = "Android";

	/**
	 * Held as text of digits and a plus sign; Integer.parseInt would reject it with
	 * NumberFormatException because of the plus.
	 */
	public static final String MAX_ITEM_DISPLAY = "99+";

	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * A relative path with a fonts folder and a .ttf file name, with no leading slash.
	 */
	public static final String ASSET_FONT_ROBOTO_MEDIUM = "fonts/Roboto-Medium.ttf";
	public static final String FL = "20121115220811115022000000";
	public static final String VC = "20160622112753445171000000";
	/**
	 * Begins with a slash and has no trailing one; joining it to a base string that already ends
	 * in a slash gives two slashes in a row.
	 */
	public static final String C3PI_SERVICE_PATH = "/c3pi";

	/**
	 * In Java source the doubled backslash yields the regex \.0*$, a literal dot followed by zero
	 * or more zeros at the end of the input. With replaceAll removing the match, 250000.00 becomes
	 * 250000 and 3. becomes 3, while 12.50 and 1.05 stay as they are, because a digit other than
	 * zero stops the match; $ also matches just before a final line terminator.
	 */
	public static final String UNNECESSARY_DECIMALS_REGEX = "\\.0*$";
	/**
	 * Collects the five COOKIE_KEY_ constants in their declaration order; as an array it is built
	 * at class initialization, and a new COOKIE_KEY_ constant is left out unless it is added here
	 * as well.
	 */
	public static final String[] COOKIE_KEYS = {COOKIE_KEY_TICKET, COOKIE_KEY_PASSPORT, COOKIE_KEY_UAT, COOKIE_KEY_PRIVATE_OAUTH, COOKIE_KEY_VOW_OAUTH};
}
