/*
 * Static helpers and small classes for drawing real-estate listings on a Google map and for the
 * views around it. drawMarker renders cluster counts and single listings as marker bitmaps, built
 * from inflated layouts. setStatusImageView and setTypeImageView pick drawables by status and
 * property class; the price marker and the info window share them. ListingPagerAdapter builds one
 * swipeable card per listing that opens the full listing on tap. MapTypesButtonClickListener
 * switches the map type from a dialog, and MapInfoWindowAdapter renders info windows for listing
 * markers and the user's location marker.
 */
package com.rentalio.flexmls.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Cluster;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingUtils;
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.nav.MainNavTab;
import com.rentalio.flexmls.nav.NavManager;
import com.rentalio.flexmls.results.FullListingFragment;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.UiUtils;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MapUtils {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(MapUtils.class);

    /**
     * Lowest camera zoom at which single listings may be drawn as price markers instead of plain
     * status dots; see drawMarker for listings.
     */
    public static final float DEFAULT_MARKER_ZOOM_LEVEL = 10;
    public static final float DEFAULT_MARKER_TEXT_SIZE = 14f;
    public static final int DEFAULT_LISTING_PAGE_SIZE = 10;
    /**
     * Largest number of drawn listings for which price markers are still used; above it, listing
     * markers fall back to status dots.
     */
    public static final int DEFAULT_MARKER_COUNT_FOR_PRICE_VIEW = 40;
    /**
     * Cluster backgrounds ordered by width, where index n fits a count of n + 1 digits; drawMarker
     * for clusters indexes this by digit count.
     */
    public static final int[] MARKER_BACKGROUND_IMAGES = {R.drawable.map_group_one_digit, R.drawable.map_group_two_digit, R.drawable.map_group_three_digit, R.drawable.map_group_four_digit};

    /**
     * Shared, prebuilt dot icons that the listing drawMarker picks by status when it draws dots,
     * so no bitmap is rendered per marker in that mode.
     */
    public static BitmapDescriptor DEFAULT_ACTIVE_LISTING_ICON = BitmapDescriptorFactory.fromResource(R.drawable.map_dot_active);
    public static BitmapDescriptor DEFAULT_CLOSED_LISTING_ICON = BitmapDescriptorFactory.fromResource(R.drawable.map_dot_closed);
    public static BitmapDescriptor DEFAULT_EXPIRED_LISTING_ICON = BitmapDescriptorFactory.fromResource(R.drawable.map_dot_expired);
    public static BitmapDescriptor DEFAULT_PENDING_LISTING_ICON = BitmapDescriptorFactory.fromResource(R.drawable.map_dot_pending);

    /**
     * This is responsible for drawing a point cluster marker on the map.
     *
     * @param activity The activity for drawing the marker
     * @param map The map to add the marker
     * @param cluster The data of the point cluster marker.
     * @return Marker The generated marker object is return to be stored by the caller
     */
    public static Marker drawMarker(Activity activity, GoogleMap map, Cluster cluster) {
        // The cluster's count becomes the marker label, and its centroid gives the marker
        // position.
        int count = cluster.getCount();
        Point center = cluster.getCentroid();

        // Setup the base Marker Options
        final MarkerOptions opts = new MarkerOptions().position(center.toLatLng()).infoWindowAnchor(0.5f, 1.0f);

        // Inflate the view of the marker
        View markerView = LayoutInflater.from(activity).inflate(R.layout.map_cluster_marker, null);

        // Get a handle to the assets in the view
        TextView textView = (TextView) markerView.findViewById(R.id.marker_text_view);
        ImageView imageView = (ImageView) markerView.findViewById(R.id.marker_image_view);

        // Update the assets with the data of the cluster
        String text = count + "";
        textView.setText(text);

        // Select the appropriate width background image
        int textLength = text.length();
        // Counts of five or more digits keep the widest background. For example, 250 gives "250"
        // of length 3, so index 2 (three-digit) is used; 12345 has length 5, fails the check and
        // stays at index 3.
        int imageSource = MARKER_BACKGROUND_IMAGES[3];
        if (textLength < 5) {
            imageSource = MARKER_BACKGROUND_IMAGES[textLength - 1];
        }
        imageView.setImageResource(imageSource);

        // Generate the Bitmap and add the Marker to the map
        Bitmap bmp = ImageUtils.fromView(activity, markerView);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bmp);
        // Only cluster markers get a title and a snippet; listing markers from the other overload
        // carry just a position and an icon.
        return map.addMarker(opts.title("Cluster").snippet("Listings: " + count).icon(icon));
    }

    public static Marker drawMarker(Activity activity, GoogleMap map, Listing listing, int drawnListingsCount) {
        // Latitude and longitude arrive as strings. Double.parseDouble throws
        // NumberFormatException for text that is not a number and NullPointerException for null,
        // so each listing must carry both coordinates.
        LatLng position = new LatLng(Double.parseDouble(listing.getLatitude()), Double.parseDouble(listing.getLongitude()));
        MarkerOptions opts = new MarkerOptions().position(position).infoWindowAnchor(0.5f, 1.0f);

        String status = listing.getStatus();
        String propertyClass = listing.getPropertyTypeClass();
        // When the listing has no property class, it is derived from its property type code. The
        // result decides the type icon on a price marker.
        if (propertyClass == null) {
            propertyClass = ListingUtils.propertyTypeCodeToClass(listing.getPropertyTypeCode());
        }
        String price = GeneralUtil.formatPrice(listing.getCurrentPrice(), false);

        // This default also covers statuses that none of the dot branches match, so an unknown
        // status is drawn as an active dot.
        BitmapDescriptor icon = DEFAULT_ACTIVE_LISTING_ICON;
        // Dots are used when too many listings are drawn or the camera is zoomed out. For example,
        // 41 drawn listings give dots at any zoom, while 30 listings at zoom 12 give price
        // markers.
        if (drawnListingsCount > DEFAULT_MARKER_COUNT_FOR_PRICE_VIEW || map.getCameraPosition().zoom < DEFAULT_MARKER_ZOOM_LEVEL) {
            if ("Active".equals(status) || "Active Under Contract".equals(status)) {
                icon = DEFAULT_ACTIVE_LISTING_ICON;
            } else if ("Closed".equals(status)) {
                icon = DEFAULT_CLOSED_LISTING_ICON;
            } else if ("Cancelled".equals(status) || "Expired".equals(status)) {
                icon = DEFAULT_EXPIRED_LISTING_ICON;
            } else if ("Pending".equals(status)) {
                icon = DEFAULT_PENDING_LISTING_ICON;
            }
        }
        else {
            // In price-marker mode, each marker inflates and renders its own view, which costs
            // more than the shared dot icons. This is why the mode is limited by the count and the
            // zoom above.
            View markerView = LayoutInflater.from(activity).inflate(R.layout.map_price_marker, null);
            ImageView statusImageView = (ImageView) markerView.findViewById(R.id.info_window_status_image_view);
            ImageView typeImageView = (ImageView) markerView.findViewById(R.id.info_window_type_image_view);
            TextView priceTextView = (TextView) markerView.findViewById(R.id.info_window_price_text_view);

            // If the status matches none of the known values, the status image keeps whatever the
            // layout declares.
            setStatusImageView(statusImageView, status, ImageType.PRICE_MARKER);
            setTypeImageView(typeImageView, propertyClass);
            priceTextView.setText(price);

            Bitmap bmp = ImageUtils.fromView(activity, markerView);
            icon = BitmapDescriptorFactory.fromBitmap(bmp);
        }

        return map.addMarker(opts.icon(icon));
    }

    /**
     * Maps a status to one of three drawable families (dot, price pin or selected pin), and all
     * three use the same status groups: "Active" with "Active Under Contract", "Closed",
     * "Cancelled" with "Expired", and "Pending". Any other status, or null, leaves the view's
     * current image in place. For the reused info window view, that is the image set for the last
     * listing shown.
     */
    public static void setStatusImageView(ImageView imageView, String status, ImageType imageType) {
        switch(imageType) {
            case DEFAULT_MARKER:
                if ("Active".equals(status) || "Active Under Contract".equals(status)) {
                    imageView.setImageResource(R.drawable.map_dot_active);
                }
                else if ("Closed".equals(status)) {
                    imageView.setImageResource(R.drawable.map_dot_closed);
                }
                else if ("Cancelled".equals(status) || "Expired".equals(status)) {
                    imageView.setImageResource(R.drawable.map_dot_expired);
                }
                else if ("Pending".equals(status)) {
                    imageView.setImageResource(R.drawable.map_dot_pending);
                }
                break;
            case PRICE_MARKER:
                if ("Active".equals(status) || "Active Under Contract".equals(status)) {
                    imageView.setImageResource(R.drawable.map_pin_price_active);
                }
                else if ("Closed".equals(status)) {
                    imageView.setImageResource(R.drawable.map_pin_price_closed);
                }
                else if ("Cancelled".equals(status) || "Expired".equals(status)) {
                    imageView.setImageResource(R.drawable.map_pin_price_expired);
                }
                else if ("Pending".equals(status)) {
                    imageView.setImageResource(R.drawable.map_pin_price_pending);
                }
                break;
            case INFO_WINDOW:
                if ("Active".equals(status) || "Active Under Contract".equals(status)) {
                    imageView.setImageResource(R.drawable.map_pin_selected_active);
                }
                else if ("Closed".equals(status)) {
                    imageView.setImageResource(R.drawable.map_pin_selected_closed);
                }
                else if ("Cancelled".equals(status) || "Expired".equals(status)) {
                    imageView.setImageResource(R.drawable.map_pin_selected_expired);
                }
                else if ("Pending".equals(status)) {
                    imageView.setImageResource(R.drawable.map_pin_selected_pending);
                }
                break;
        }
    }

    /**
     * Only the four listed property classes change the image. Any other value, including null,
     * leaves the view's current image unchanged, and for reused views that is the previous
     * listing's type icon.
     */
    public static void setTypeImageView(ImageView imageView, String propertyClass) {
        if ("Commercial".equals(propertyClass)) {
            imageView.setImageResource(R.drawable.map_pin_type_commercial);
        }
        else if ("Land".equals(propertyClass)) {
            imageView.setImageResource(R.drawable.map_pin_type_land);
        }
        else if ("MultiFamily".equals(propertyClass)) {
            imageView.setImageResource(R.drawable.map_pin_type_multifamily);
        }
        else if ("Residential".equals(propertyClass)) {
            imageView.setImageResource(R.drawable.map_pin_type_house);
        }
    }

    /**
     * Selects which drawable family setStatusImageView uses for the same status.
     */
    private enum ImageType {
        DEFAULT_MARKER,
        PRICE_MARKER,
        INFO_WINDOW
    }

    /**
     * Each page is the inflated view itself, which is why isViewFromObject compares by identity.
     * The list is held by reference, so getCount reflects later changes to it. As usual with a
     * PagerAdapter, the pager must be told of those changes.
     */
    public static class ListingPagerAdapter extends PagerAdapter {
        private Activity activity;
        List<Listing> listings;
        ListingPagerHandler handler;
        /**
         * Passed to the actions dialog as its callback target. The page click handler casts it to
         * ResultsFragment to find the current navigation tab, so it must be one for page taps to
         * work.
         */
        private final Fragment listingActionsCallbackFragment;

        public ListingPagerAdapter(Activity activity, List<Listing> activeListings, Fragment listingActionsCallbackFragment, final ListingPagerHandler handler) {
            this.activity = activity;
            this.listings = activeListings;
            this.handler = handler;
            this.listingActionsCallbackFragment = listingActionsCallbackFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager only asks for positions below getCount, so this index stays inside the
            // list.
            final Listing listing = listings.get(position);
            ViewGroup listingLayout = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.listing_split_view, null);

            //top image
            JsonArray photosJson = listing.getPhotosJson();
            String uri;
            // Only the first photo is shown, using its Uri640 entry. With no photos, the image
            // view keeps its layout default.
            if (photosJson != null && photosJson.size() > 0) {
                JsonObject photoJson = photosJson.get(0).getAsJsonObject();
                if (photoJson != null) {
                    uri = photoJson.get("Uri640").getAsString();
                    ImageView imageView = (ImageView) listingLayout.findViewById(R.id.image_view);
                    // Picasso is bound to the application's main activity rather than to the
                    // adapter's activity.
                    Picasso p = Picasso.with(FlexMlsApplication.getInstance().getMainActivity());
                    try {
                        p.load(uri)
                          .error(R.drawable.no_img_available_gallery)
                          .into(imageView);
                    } catch (IllegalArgumentException e) {
                        p.load(R.drawable.no_img_available_gallery).into(imageView);
                    }
                }
            }

            // TEXT
            TextView textView = (TextView) listingLayout.findViewById(R.id.price_text_view);
            String priceText = GeneralUtil.formatPrice(listing.getCurrentPrice(), true);
            textView.setText(priceText);
            // Writes the formatted price back into the shared Listing object, so other code
            // reading getPrice sees the same text as this card.
            listing.setPrice(priceText); // Price should conform to this format, so set it here

            // ADDRESS LINE ONE
            TextView addressLineOneTextView = (TextView)listingLayout.findViewById(R.id.address_line_one_text_view);
            addressLineOneTextView.setText(listing.getAddressLineOne());
            if (listing.getAddressLineOne() == null) {

            }

            // ADDRESS LINE TWO
            TextView addressLineTwoTextView = (TextView)listingLayout.findViewById(R.id.address_line_two_text_view);
            addressLineTwoTextView.setText(listing.getAddressLineTwo());

            // STATUS
            TextView statusTextView = (TextView)listingLayout.findViewById(R.id.status_text_view);
            statusTextView.setText(listing.getStatus());
            // Runs after setText, so the colour can be chosen from the status text now in the
            // view.
            UiUtils.setStatusColor(activity.getResources(), statusTextView);

            // QUICK DETAILS
            TextView quickDetailsTextView = (TextView)listingLayout.findViewById(R.id.quick_details_text_view);
            quickDetailsTextView.setText(listing.getQuickDetails());

            final TextView actionsTextView = (TextView) listingLayout.findViewById(R.id.icon_listing_actions);
            actionsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.getInstance().showListingActionsDialog(listing, listingActionsCallbackFragment);
                }
            });
            // Tapping the card opens FullListingFragment with the listing id in the bundle. The
            // recommended-cart setup is given the tab that owns the results fragment's back stack
            // entry.
            listingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    data.putString("listing_id", listing.getId());
                    MainNavTab navTab = ((ResultsFragment)(listingActionsCallbackFragment)).getBackStackEntry().getTab();
                    UiUtils.setupRecommendedCart(data, navTab);
                    NavManager.instance().updateNav(FullListingFragment.class, data);
                }
            });

            listingLayout.setVisibility(View.VISIBLE);
            // Adds the page to the container, then notifies the handler, so the handler runs with
            // the page already in the view hierarchy.
            container.addView(listingLayout, 0);
            // Notify the handler once the page view has been added to the container
            handler.onPagerInstantiated();
            // The tag "listing_page_<position>" lets other code find the page for a given position
            // with findViewWithTag. For example, position 2 is tagged "listing_page_2".
            listingLayout.setTag("listing_page_" + position);
            return listingLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it from the
            // container is all the cleanup needed.
            View vg = (View) object;
            container.removeView(vg);
        }

        @Override
        public int getCount() {
            return listings.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }
        public interface ListingPagerHandler {
            public void onPagerInstantiated();
        }
    }

    /**
     * Shows a single-choice dialog of map types and applies the chosen one to the map. A new
     * dialog is built on each click.
     */
    public static class MapTypesButtonClickListener implements View.OnClickListener {
        private final String[] mapTypes;
        private GoogleMap map;
        private AlertDialog dialog;
        private Context context;

        public MapTypesButtonClickListener(Context context, GoogleMap map) {
            this.context = context;
            this.map = map;
            // The labels come from the map_types_array resource. The preselected index in onClick
            // assumes its first four entries are normal, hybrid, satellite and terrain, in that
            // order.
            mapTypes = context.getResources().getStringArray(R.array.map_types_array);
        }
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Choose map type");
            // Index 0 (normal) is the fallback, so MAP_TYPE_NONE or any other unlisted type also
            // preselects the first entry.
            int i = 0;
            int currentMapType = map.getMapType();

            if (currentMapType == GoogleMap.MAP_TYPE_HYBRID) {
                i = 1;
            }
            else if (currentMapType == GoogleMap.MAP_TYPE_SATELLITE) {
                i = 2;
            }
            else if (currentMapType == GoogleMap.MAP_TYPE_TERRAIN) {
                i = 3;
            }

            builder.setSingleChoiceItems(mapTypes, i, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int j) {
                    // The chosen entry is matched by its text against string resources, not by
                    // position, so this mapping works regardless of array order. A label that
                    // matches none leaves the map type unchanged, but the dialog still closes.
                    String mapType = mapTypes[j];

                    if (context.getString(R.string.normal).equals(mapType)) {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    else if (context.getString(R.string.hybrid).equals(mapType)) {
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                    else if (context.getString(R.string.satellite).equals(mapType)) {
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                    else if (context.getString(R.string.terrain).equals(mapType)) {
                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    }
                    else if (context.getString(R.string.none_map).equals(mapType)) {
                        map.setMapType(GoogleMap.MAP_TYPE_NONE);
                    }
                    dialogInterface.dismiss();
                }
            });
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Each of the two layouts is inflated once and reused for every marker, so each call
     * overwrites the fields left by the previous marker.
     */
    public static class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View contents;
        private final View window;
        private Marker myLocationMarker;
        /**
         * Maps marker ids to their listings. It is held by reference, so markers the caller
         * records after construction are found too.
         */
        private Map<String, Listing> markerToListing;

        public MapInfoWindowAdapter(LayoutInflater inflater, Marker myLocationMarker, Map<String, Listing> markerToListing) {
            this.myLocationMarker = myLocationMarker;
            this.markerToListing = markerToListing;
            window = inflater.inflate(R.layout.map_info_window, null);
            contents = inflater.inflate(R.layout.map_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View view = null;
            // For listing markers, this returns the fully custom window. Returning null, for the
            // location marker or for a marker with no listing in the map, makes the Maps library
            // fall back to getInfoContents.
            if (myLocationMarker == null || !myLocationMarker.equals(marker)) {
                Listing listing = markerToListing.get(marker.getId());
                if (listing != null) {
                    String status = listing.getStatus();
                    String propertyClass = listing.getPropertyTypeClass();
                    String price = GeneralUtil.formatPrice(listing.getCurrentPrice(), false);

                    ImageView statusImageView = (ImageView) window.findViewById(R.id.info_window_status_image_view);
                    ImageView typeImageView = (ImageView) window.findViewById(R.id.info_window_type_image_view);
                    TextView priceTextView = (TextView) window.findViewById(R.id.info_window_price_text_view);

                    setStatusImageView(statusImageView, status, ImageType.INFO_WINDOW);
                    setTypeImageView(typeImageView, propertyClass);
                    priceTextView.setText(price);

                    view = window;
                }
            }
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View contentsView = null;
            // Only the user's location marker gets contents here: its title in blue, or empty text
            // when there is no title. For any other marker this returns null as well, and the
            // library then shows its default info window.
            if (null != myLocationMarker && myLocationMarker.equals(marker)) {
                String title = marker.getTitle();
                TextView titleUi = ((TextView) contents.findViewById(R.id.title));
                if (title != null) {
                    SpannableString titleText = new SpannableString(title);
                    // The span covers the whole title, from index 0 to its length.
                    titleText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, titleText.length(), 0);
                    titleUi.setText(titleText);
                } else {
                    titleUi.setText("");
                }
                contentsView = contents;
            }
            return contentsView;
        }
    }

    public enum MapBoundsState {
        INIT,
        USER_LOCATION,
        NORMAL
    }

}
