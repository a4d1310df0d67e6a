package com.rentalio.flexmls.api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.listingactions.ContactCartHelperFactory;
import com.rentalio.flexmls.map.Point;
import com.rentalio.flexmls.map.Shape;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.DateUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.TaskListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Static helpers that fetch listings and fill the listing summary views. Every method must be
 * called on the UI thread wherever it touches views.
 */
public class BaseListingUtil {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseListingUtil.class);

    /**
     * Retrieve a listing.
     *
     * @param filter The filter of the request.
     * @param listingMlsNumber The mls number of the listing to retrieve.
     * @param taskListener Callback when finished. Data is List<Listing>.
     */
    public static void getListing(String filter, String listingMlsNumber,
                                  final TaskListener<List<Listing>> taskListener) {
        Map<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("_expand", GeneralUtil.getUserSession().getBasicListingExpansions());
        queryMap.put("_filter", filter);

        // The callback always reports success and hands over the results list as returned in the
        // response data.
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Listing>>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().getListing(
                        listingMlsNumber, queryMap)) {
            @Override
            protected void doHandleResult(SparkResponse<Listing> result) {
                List<Listing> listings = result.getResponseData().getResults();
                taskListener.finish(true, listings);
            }
        });
    }

    /**
     * Retrieve a collection of listing given the filter criteria.  Note that the nullable
     * arguments are only included if they pass non-null.
     *
     * @param filter The main filter, not-null.
     * @param location The nullable location filter.
     * @param pageNumber The page number.
     * @param taskListener The callback to return the data to.
     */
    public static void getListings(String filter, Shape location, int pageNumber,
                                   final TaskListener<List<Listing>> taskListener) {
        // Handle the center-of-map search.
        if (location instanceof Point) {
            // Use this special "Radius Eq" filter instead, which generates much more
            // reasonable results for small radii like 0.01.
            Point p = (Point) location;
            // For a Point the filter gets a fixed radius of 0.01 around the point, e.g. " AND
            // Radius Eq 40.1,-105.2,0.01". Any other non-null shape adds its own Location
            // expression, and a null location leaves the filter unchanged.
            filter += " AND Radius Eq " + p.getLatitude() + "," + p.getLongitude() + ",0.01";
        } else if (location != null)
            filter += " AND Location Eq " + location.getExpression();

        Map<String, String> params = new HashMap<String, String>();
        params.put("_expand", GeneralUtil.getUserSession().getBasicListingExpansions());
        params.put("_filter", filter);
        // Results come back sorted by ascending current price, one page at a time.
        params.put("_orderby", "+CurrentPrice");
        params.put("_page", String.valueOf(pageNumber));

        String contactId = ContactCartHelperFactory.getInstance().getHelper().getContactId();
        Call<SparkResponse<Listing>> call;
        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
        // With no contact chosen in the cart helper, the plain listing search is used. Otherwise
        // the search is scoped to that contact.
        if (contactId == null)
            call = service.getListings(params);
        else
            call = service.getContactListings(contactId, params);

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Listing>>(call) {

            @Override
            protected void doHandleResult(SparkResponse<Listing> result) {
                List<Listing> listings = result.getResponseData().getResults();
                taskListener.finish(true, listings);
            }
        });
    }

    /**
     * Get the URI of the first photo for the listing. This will return an empty string if the
     * object does not have a "Photos" JSON array or the array is empty.
     *
     * @param listing The listing.
     * @param key The key for the photo URIs.
     */
    public static String getPhotoUri(Listing listing, String key) {
        JsonArray photos = listing.getPhotosJson();
        // Only the first photo is read. A null or empty Photos array gives "", never null.
        return photos != null && photos.size() > 0 ? photos.get(0).getAsJsonObject().get(key)
                .getAsString() : "";
    }

    /**
     * Get the URI of the first photo in the given JSON. This will return an empty string if the
     * JSON does not hold a photos array or the array is empty.
     *
     * @param gson The singleton instance of the JSON parser to use.
     * @param photosJson The raw JSON string to parse for photos.
     * @param key The key for the photo URIs.
     */
    public static String getPhotoUri(Gson gson, String photosJson, String key) {
        // Gson returns null for a null JSON string, which also falls through to "".
        JsonArray photos = gson.fromJson(photosJson, JsonArray.class);
        return photos != null && photos.size() > 0 ? photos.get(0).getAsJsonObject().get(key)
                .getAsString() : "";
    }

    /**
     * Merges listing info
     *
     * @param listing The listing.
     * @param listingInfo The listing info.
     */
    public static void mergeListingInfo(Listing listing, List<Listing> listingInfo) {
        // Only the first entry whose Id matches is merged. The listing keeps its other fields.
        for (Listing info : listingInfo) {
            if (listing.getId().equals(info.getId())) {
                listing.setPropertyTypeClass(info.getPropertyTypeClass());
                listing.setAddressLineOne(info.getAddressLineOne());
                listing.setAddressLineTwo(info.getAddressLineTwo());
                listing.setQuickDetails(info.getQuickDetails());
                listing.setOpenHousesJson(info.getOpenHousesJson());
                listing.setTourOfHomesJson(info.getTourOfHomesJson());

                // Also set the major change data for these.
                listing.setMajorChangeType(info.getMajorChangeType());
                listing.setMajorChangeTime(info.getMajorChangeTime());

                // This removes the matched entry from the caller's list, so the list must be
                // mutable. The break right after it is needed: continuing the for-each loop after
                // a removal would throw ConcurrentModificationException.
                listingInfo.remove(info);
                break;
            }
        }
    }

    /**
     * Converts a property type code to its corresponding property class.
     */
    public static String propertyTypeCodeToClass(String code) {
        // The first property type that supports the code wins. An unknown code gives "".
        for (PropertyType propertyType : FlexMlsApplication.getInstance().getDataManager()
                .getPropertyTypes()) {
            if (propertyType.supportsCode(code)) {
                return propertyType.getPropertyClass();
            }
        }
        return "";
    }

    /**
     * Initialize the info in the top section of a listing detail view.
     */
    public static void initListingSummary(Listing listing, Context context, View detailView,
            boolean showMoreActionsButton, boolean darkBackgroud) {
        // Set the images, note the thumbnail image is may be optionally displayed at the caller's
        // discretion.
        ImageView thumbnailImageView = (ImageView) detailView.findViewById(R.id.thumb_image_view);
        // The thumbnail, main image, more-actions button, second address line and remarks views
        // are optional and checked for null. The address line one, status, quick details, tour
        // tag, tour line and price views are used without checks, so the layout must contain them.
        if (thumbnailImageView != null)
            UiUtil.loadImage(context, BaseListingUtil.getPhotoUri(listing, "Uri300"),
                    thumbnailImageView);

        ImageView mainImageView = (ImageView) detailView.findViewById(R.id.image_view);
        if (mainImageView != null)
            UiUtil.loadImage(context, BaseListingUtil.getPhotoUri(listing, "Uri640"),
                    mainImageView);

        // The more actions button (which may not visible).
        View moreViews = detailView.findViewById(R.id.more_actions_button);
        if (moreViews != null)
            moreViews.setVisibility(showMoreActionsButton ? View.VISIBLE : View.GONE);

        TextView addressLineOneTextView = (TextView) detailView
                .findViewById(R.id.address_line_one_text_view);
        TextView addressLineTwoTextView = (TextView) detailView
                .findViewById(R.id.address_line_two_text_view);
        TextView statusTextView = (TextView) detailView.findViewById(R.id.status_text_view);
        TextView quickDetailsTextView = (TextView) detailView
                .findViewById(R.id.quick_details_text_view);
        TextView tourTagTextView = (TextView) detailView.findViewById(R.id.tour_tag_text_view);
        ViewGroup tourLineLayout = (ViewGroup) detailView.findViewById(R.id.tour_line_layout);

        initPriceView(listing.getPrice(true), listing.getMajorChangeType(),
                listing.getMajorChangeTime(), context,
                (TextView) detailView.findViewById(R.id.price_text_view), darkBackgroud);

        addressLineOneTextView.setText(listing.getAddressLineOne());
        if (addressLineTwoTextView != null)
            addressLineTwoTextView.setText(listing.getAddressLineTwo());

        quickDetailsTextView.setText(listing.getQuickDetails());
        statusTextView.setText(listing.getDisplayStatus());
        setStatusColor(listing.getStandardStatus(), listing.getMajorChangeType(),
                listing.getMajorChangeTime(), context.getResources(), statusTextView, darkBackgroud);

        // Init the cart information
        String mlsNumber = listing.getId();
        ListingUtil.initCartIcons(mlsNumber, detailView);

        ListingUtil.initTourTag(listing.getOpenHouses(), listing.getTourOfHomes(), tourTagTextView);
        initTourLine(listing.getOpenHouses(), listing.getTourOfHomes(), tourLineLayout);

        TextView remarksTextView = (TextView) detailView.findViewById(R.id.public_remarks_text_view);
        if (remarksTextView != null) {
            final String publicRemarks = listing.getPublicRemarks();
            final int MAX_REMARK_LINE = 3;
            remarksTextView.setMaxLines(MAX_REMARK_LINE);
            // Remarks are shown only when they hold non-blank text. Otherwise the view keeps
            // whatever visibility the layout gave it.
            if (publicRemarks.trim().length() > 0) {
                remarksTextView.setText(publicRemarks);
                remarksTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
     * Set the price and color of the txt. If a change major change in the last N days occurred in
     * the list, the price will get a up or down arrow.
     */
    public static void initPriceView(String price, String majorChangeType, long majorChangeTime,
            Context context, TextView priceView, boolean darkBackgroud) {
        priceView.setText(price);
        priceView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Medium.ttf"));

        // A drawable id of 0 clears any left-hand arrow left over from an earlier listing when a
        // view is recycled.
        int drawableId = 0;
        int colorId = darkBackgroud ? R.color.text_white : R.color.text_black;
        Resources resources = context.getResources();
        if (BaseListingUtil.isRecentChange(majorChangeTime)) {
            // Arrows and colors change only for a recent change. "Price Change" is shown as an
            // increase and "Price Reduced" as a reduction. Other change types keep the default
            // text color.
            if ("Price Change".equalsIgnoreCase(majorChangeType)) {
                // A price increase
                drawableId = R.drawable.icon_listing_major_change_arrow_up_red;
                colorId = R.color.price_change_red;
            } else if ("Price Reduced".equalsIgnoreCase(majorChangeType)) {
                // A price reduction.
                drawableId = R.drawable.icon_listing_major_change_arrow_down_green;
                colorId = R.color.price_change_green;
            }
        }
        priceView.setTextColor(resources.getColor(colorId));
        priceView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    /*
     * Show the more detail status in paranthesis. For example, "Active (Pending)". If the listing
     * has had a major change event occur in the last N days, the major change is shown
     */
    public static String buildStatusDisplay(String status, String statusDetail,
            String majorChangeType, long majorChangeTime) {

        // A null or empty detail shows the status alone, e.g. "Active". Otherwise it gives "Active
        // (Pending)".
        String displayText = (statusDetail == null || statusDetail.isEmpty()) ? status
                : String.format("%s (%s)", status, statusDetail);

        // A recent "Back On Market" or "New Listing" change replaces the whole status text with
        // the change type.
        if (isRecentChange(majorChangeTime)
                && ("Back On Market".equalsIgnoreCase(majorChangeType) ||
                        "New Listing".equalsIgnoreCase(majorChangeType))) {
            displayText = majorChangeType;
        }

        return displayText;
    }

    /*
     * Set the standard status color. If a recent Status Change is found, an icon colored to
     * match the status is set to indicate the change; otherwise no icon is shown.
     */
    public static void setStatusColor(String standardStatus, String majorChangeType,
            long majorChangeTime, Resources resources, TextView statusView, boolean darkBackground) {

        int iconDrawableId = R.drawable.icon_listing_major_change_refresh_gray;
        int colorId = darkBackground ? R.color.dark_bg_status_default_color :
            R.color.status_default_color;

        // Map the colors.
        if ("Active".equalsIgnoreCase(standardStatus)
                || "Active Under Contract".equalsIgnoreCase(standardStatus)
                || "Coming Soon".equalsIgnoreCase(standardStatus)
                || "Back On Market".equalsIgnoreCase(majorChangeType)
                || "New Listing".equalsIgnoreCase(majorChangeType)) {
            iconDrawableId = R.drawable.icon_listing_major_change_refresh_green;
            colorId = darkBackground ? R.color.dark_bg_active_listing : R.color.active_listing;
        } else if ("Closed".equalsIgnoreCase(standardStatus)) {
            iconDrawableId = R.drawable.icon_listing_major_change_refresh_blue;
            colorId = darkBackground ? R.color.dark_bg_closed_listing : R.color.closed_listing;
        } else if ("Pending".equalsIgnoreCase(standardStatus)) {
            iconDrawableId = R.drawable.icon_listing_major_change_refresh_orange;
            colorId = darkBackground ? R.color.dark_bg_pending_listing : R.color.pending_listing;
        }

        statusView.setTextColor(resources.getColor(colorId));
        // The status text color is always set, but the refresh icon appears only for a recent
        // "Status Change". Otherwise the icon is cleared so a reused view shows none.
        if (isRecentChange(majorChangeTime)
                && "Status Change".equalsIgnoreCase(majorChangeType)) {
            statusView.setCompoundDrawablesWithIntrinsicBounds(iconDrawableId, 0, 0, 0);
        } else {
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /*
     * Set the display for the day and time of a tour always take precedence over open houses.
     */
    public static void initTourLine(Listing.OpenHouse[] openHouses,
            Listing.OpenHouse[] tourOfHomes, ViewGroup tourLineLayout) {
        // When either array has entries, exactly one branch below assigns openHouseData, so it is
        // never null where it is used.
        if ((openHouses != null && openHouses.length > 0)
                || (tourOfHomes != null && tourOfHomes.length > 0)) {
            // Display something if there's one or more
            Listing.OpenHouse openHouseData = null;
            int drawableId = 0;
            int stringId = 0;
            Resources resources = tourLineLayout.getResources();

            // Tour always takes precedence.
            if (tourOfHomes != null && tourOfHomes.length > 0) {
                // Only the first tour or open house is shown.
                openHouseData = tourOfHomes[0];
                drawableId = R.drawable.icon_listing_tour;
                stringId = R.string.tour;
            } else if (openHouses != null && openHouses.length > 0) {
                openHouseData = openHouses[0];
                drawableId = R.drawable.icon_listing_open;
                stringId = R.string.open;
            }

            final String openDatePattern = "MM/dd/yyyy";
            // Incoming dates must be in MM/dd/yyyy and are shown in the pattern from the
            // date_pattern string resource.
            String dateStr = DateUtil.format(DateUtil.parse(openHouseData.getDate(), openDatePattern),
                    resources.getString(R.string.date_pattern));
            String tourLineStr = String.format("%s: %s %s", resources.getString(stringId),
                    dateStr, getTimeRange(openHouseData));

            ListingUtil.showTourLine(resources.getDrawable(drawableId), tourLineStr, tourLineLayout);
        } else {
            ListingUtil.hideTourLine(tourLineLayout);
        }
    }

    public static String getTimeRange(Listing.OpenHouse openHouseData) {
        // Spaces are stripped from each time, e.g. "10:00 AM" and "2:00 PM" give "10:00AM -
        // 2:00PM".
        return String.format("%s - %s",
                openHouseData.getStartTime().replace(" ", ""),
                openHouseData.getEndTime().replace(" ", ""));
    }

    /**
     * Test if the major change time is recent. In our flexmls norm, recent is defined within the
     * last three days (either plus or minus).
     */
    private static boolean isRecentChange(long majorChangeTime) {
        // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int before it is
        // widened.
        final long THREE_DAYS_MILLIS = 3 * 24 * 60 * 60 * 1000;
        // Any time in the future gives a negative difference, so it also counts as recent.
        return (System.currentTimeMillis() - majorChangeTime) < THREE_DAYS_MILLIS;
    }

    /**
     * Orders listings by ascending current price. Equal prices compare as 0.
     */
    public static class ListingCurrentPriceComparator implements Comparator<Listing> {

        @Override
        public int compare(Listing lhs, Listing rhs) {
            double lhsPrice = lhs.getCurrentPrice();
            double rhsPrice = rhs.getCurrentPrice();

            if (lhsPrice < rhsPrice) {
                return -1;
            } else {
                return lhsPrice == rhsPrice ? 0 : 1;
            }
        }
    }
}
