/*
 * Builds Google Maps markers, info windows and camera bounds for listing data, and supplies click
 * handlers for the location and map-type buttons. Cluster markers show their count on a background
 * sized by the number of digits. Listing markers become rendered price pins when few listings are
 * shown and the camera is zoomed in, and plain status dots otherwise. setStatusImageView and
 * setTypeImageView pick drawables from the listing's status and property class strings, and both
 * the price pins and MapInfoWindowAdapter use them. The bounds helpers use the device's last
 * location when allowed and otherwise fall back to the MLS default extent from the application's
 * system configuration.
 */
package com.rentalio.flexmls.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Cluster;
import com.rentalio.flexmls.api.Configuration;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.NewsFeedEvent;
import com.rentalio.flexmls.api.SystemInfo;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.flurry.android.FlurryAgent;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;

import java.util.List;
import java.util.Map;

public class MapUtil {
	private static final String LOG_TAG = GeneralUtil
			.logTagForClass(MapUtil.class);

	public enum MapBoundsState {
		INIT, USER_LOCATION, NORMAL
	}

	/**
	 * Upper limit on listedCount for price pins: above 40, the listing drawMarker uses a status
	 * dot even when the camera is zoomed in.
	 */
	public static final int DEFAULT_MARKER_COUNT_FOR_PRICE_VIEW = 40;
	public static final int DEFAULT_LISTING_PAGE_SIZE = 10;

	/**
	 * Minimum camera zoom for price pins; drawMarker requires this and the count limit together.
	 */
	public static final float DEFAULT_MARKER_ZOOM_LEVEL = 10.0f;
	public static final float DEFAULT_MARKER_TEXT_SIZE = 14.0f;

	/**
	 * Selects which drawable family setStatusImageView uses: small dots, price-pin backgrounds or
	 * selected-pin backgrounds for the info window.
	 */
	private enum ImageType {
		DEFAULT_MARKER, PRICE_MARKER, INFO_WINDOW;
	};

	/**
	 * Cluster backgrounds ordered by how many digits the count has: index 0 is for one digit, and
	 * counts of five or more digits reuse the last entry.
	 */
	public static final int[] MARKER_BACKGROUND_IMAGES = {
			R.drawable.map_group_one_digit, R.drawable.map_group_two_digit,
			R.drawable.map_group_three_digit, R.drawable.map_group_four_digit, };

	/**
	 * Prebuilt status dot icons, reused by every listing marker that is not drawn as a price pin.
	 */
	public static BitmapDescriptor DEFAULT_ACTIVE_LISTING_ICON = 
			BitmapDescriptorFactory.fromResource(R.drawable.map_dot_active);

	public static BitmapDescriptor DEFAULT_CLOSED_LISTING_ICON = 
			BitmapDescriptorFactory.fromResource(R.drawable.map_dot_closed);

	public static BitmapDescriptor DEFAULT_EXPIRED_LISTING_ICON = 
			BitmapDescriptorFactory.fromResource(R.drawable.map_dot_expired);

	public static BitmapDescriptor DEFAULT_PENDING_LISTING_ICON =
			BitmapDescriptorFactory.fromResource(R.drawable.map_dot_pending);

	/**
	 * Adds a cluster marker whose icon is the inflated cluster layout turned into a bitmap,
	 * showing the count as text on a background chosen by the count's digit length; the marker's
	 * title is "Cluster" and its snippet is "Listings: N".
	 */
	public static Marker drawMarker(FragmentActivity activity,
			GoogleMap googleMap, Cluster cluster) {
		int clusterCount = cluster.getCount();
		Point centroid = cluster.getCentroid();
		LatLng clusterLatLng = centroid.toLatLng();

		MarkerOptions mcMarker = new MarkerOptions().position(clusterLatLng)
				.infoWindowAnchor(0.5f, 1.0f);

		View view = LayoutInflater.from(activity).inflate(
				R.layout.map_cluster_marker, null);
		TextView textView = (TextView) view.findViewById(R.id.marker_text_view);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.marker_image_view);

		String clusterCountText = "" + clusterCount;
		textView.setText(clusterCountText);

		// The text length picks the background: 7 has length 1 and uses index 0, 250 has length 3
		// and uses index 2, and 12345 has length 5, so the default last image stays.
		int length = clusterCountText.length();
		int imageResource = MARKER_BACKGROUND_IMAGES[MARKER_BACKGROUND_IMAGES.length - 1];

		if (length < 5) {
			imageResource = MARKER_BACKGROUND_IMAGES[length - 1];
		}

		imageView.setImageResource(imageResource);

		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(ImageUtil
				.fromView(activity, view));

		return googleMap.addMarker(mcMarker.title("Cluster")
				.snippet("Listings: " + clusterCount).icon(icon));
	}

	/**
	 * Adds one listing marker and returns it. When the latitude or longitude text is not a number,
	 * it logs a data anomaly event carrying the listing id and returns null, so callers must check
	 * for null.
	 */
	public static Marker drawMarker(Context context, GoogleMap googleMap,
			Listing listing, int listedCount) {
		LatLng listingLatLng;

		try {

			listingLatLng = new LatLng(Double.parseDouble(listing
					.getLatitude()), Double.parseDouble(listing
					.getLongitude()));
		} catch (NumberFormatException nfe) {
			
			String errorMessage = String.format(
					"%s has an error in its position, %s", listing.getId(),
					nfe.getMessage());
			
			FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, errorMessage);
						
			return null;
		}

		MarkerOptions mcMarker = new MarkerOptions().position(listingLatLng)
				.infoWindowAnchor(0.5f, 1.0f);

		String standardStatus = listing.getStandardStatus();

		String propertyTypeClass = listing.getPropertyTypeClass();

		// When the listing has no property class, derive one from its property type code so the
		// price pin can still show a type icon.
		if (propertyTypeClass == null) {
			propertyTypeClass = ListingUtil.propertyTypeCodeToClass(listing
					.getPropertyTypeCode()); 
		}

		// The expired dot is the fallback: any status that matches none of the branches below,
		// such as Canceled or Withdrawn, keeps it.
		BitmapDescriptor icon = DEFAULT_EXPIRED_LISTING_ICON;

		// A price pin needs both a small result set and a close zoom. With 30 listings at zoom 12
		// a price pin is drawn, while 30 at zoom 9 or 50 at zoom 12 fall through to the status
		// dots.
		if (listedCount <= DEFAULT_MARKER_COUNT_FOR_PRICE_VIEW && 
				googleMap.getCameraPosition().zoom >= DEFAULT_MARKER_ZOOM_LEVEL) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.map_price_marker, null);
			
			ImageView infoWindowStatusImageView = (ImageView) view
					.findViewById(R.id.info_window_status_image_view);
			
			ImageView infoWindowTypeImageView = (ImageView) view
					.findViewById(R.id.info_window_type_image_view);
			
			TextView infoWindowPriceTextView = (TextView) view
					.findViewById(R.id.info_window_price_text_view);
			
			setStatusImageView(infoWindowStatusImageView,
					standardStatus, ImageType.PRICE_MARKER);
			
			setTypeImageView(infoWindowTypeImageView, propertyTypeClass);
			
			infoWindowPriceTextView.setText(listing
							.getPrice(false));

			// The pin layout is inflated and turned into a separate bitmap for each listing,
			// unlike the shared dot icons.
			icon = BitmapDescriptorFactory.fromBitmap(ImageUtil.fromView(
					context, view));
		
		} else if ("Active".equals(standardStatus) || 
					"Active Under Contract".equals(standardStatus) 
					|| "Coming Soon".equals(standardStatus)) {
			
			icon = DEFAULT_ACTIVE_LISTING_ICON;
		
		} else if ("Closed".equals(standardStatus)) {
			icon = DEFAULT_CLOSED_LISTING_ICON;
		
		} else if ("Pending".equals(standardStatus)) {
			icon = DEFAULT_PENDING_LISTING_ICON;
		}

		return googleMap
				.addMarker(mcMarker.icon(icon));
	}

	/**
	 * Sets the status drawable on one view. All three image types use the same status groups
	 * (Active, Active Under Contract and Coming Soon; Closed; Canceled, Deleted, Expired and
	 * Withdrawn; Pending) but map them to different drawable sets. A null or unrecognised status
	 * leaves the view's current image unchanged.
	 */
	public static void setStatusImageView(ImageView statusImageView,
			String standardStatus, ImageType imageType) {
		switch (imageType) {
		case DEFAULT_MARKER:
			if ("Active".equals(standardStatus) 
					|| "Active Under Contract".equals(standardStatus)
					|| "Coming Soon".equals(standardStatus)) {
				
				statusImageView.setImageResource(R.drawable.map_dot_active);
			} else if ("Closed".equals(standardStatus)) {
				statusImageView.setImageResource(R.drawable.map_dot_closed);
			
			} else if ("Canceled".equals(standardStatus)
					|| "Deleted".equals(standardStatus) 
					|| "Expired".equals(standardStatus) 
					|| "Withdrawn".equals(standardStatus)) {
				statusImageView.setImageResource(R.drawable.map_dot_expired);
	
			} else if ("Pending".equals(standardStatus)) {
				statusImageView.setImageResource(R.drawable.map_dot_pending);
			}
			break;
		case PRICE_MARKER:
			if ("Active".equals(standardStatus) 
					|| "Active Under Contract".equals(standardStatus)
					|| "Coming Soon".equals(standardStatus)) {
				
				statusImageView.setImageResource(R.drawable.map_pin_price_active);
			} else if ("Closed".equals(standardStatus)) {
				statusImageView.setImageResource(R.drawable.map_pin_price_closed);
			
			} else if ("Canceled".equals(standardStatus)
					|| "Deleted".equals(standardStatus) 
					|| "Expired".equals(standardStatus) 
					|| "Withdrawn".equals(standardStatus)) {
				statusImageView.setImageResource(R.drawable.map_pin_price_expired);	
			} else if ("Pending".equals(standardStatus)) {
				statusImageView.setImageResource(R.drawable.map_pin_price_pending);
			}
			break;
		case INFO_WINDOW:
			if ("Active".equals(standardStatus) 
					|| "Active Under Contract".equals(standardStatus)
					|| "Coming Soon".equals(standardStatus)) {
				
				statusImageView.setImageResource(R.drawable.map_pin_selected_active);
			} else if ("Closed".equals(standardStatus)) {
				statusImageView.setImageResource(R.drawable.map_pin_selected_closed);
			
			} else if ("Canceled".equals(standardStatus)
					|| "Deleted".equals(standardStatus) 
					|| "Expired".equals(standardStatus) 
					|| "Withdrawn".equals(standardStatus)) {
				statusImageView.setImageResource(R.drawable.map_pin_selected_expired);	
			} else if ("Pending".equals(standardStatus)) {
				statusImageView.setImageResource(R.drawable.map_pin_selected_pending);
			}
			break;
		}
	}

	/**
	 * Sets the property type icon for Commercial, Land, MultiFamily or Residential; any other
	 * class, including null, leaves the view's current image as it was.
	 */
	public static void setTypeImageView(ImageView typeImageView,
			String propertyTypeClass) {
		if ("Commercial".equals(propertyTypeClass)) {
			typeImageView.setImageResource(R.drawable.map_pin_type_commercial);
		} else if ("Land".equals(propertyTypeClass)) {
			typeImageView
					.setImageResource(R.drawable.map_pin_type_land);
		} else if ("MultiFamily".equals(propertyTypeClass)) {
			typeImageView
					.setImageResource(R.drawable.map_pin_type_multifamily);
		} else if ("Residential".equals(propertyTypeClass)) {
			typeImageView.setImageResource(R.drawable.map_pin_type_house);
		}

	}

	/**
	 * Converts bounds to a four-corner Polygon; when bounds is null it substitutes the MLS default
	 * extent from fetchMlsBounds.
	 */
	public static Polygon getPolygon(LatLngBounds bounds) {
		if (null == bounds) {
			Exception ex = new RuntimeException();
			ex.fillInStackTrace();

			// not prepared yet.  fallback to MLS defaults.
			bounds = fetchMlsBounds();
		}

		return Polygon.valueOf(bounds);
	}

	/**
	 * Returns the configured default map extent, or null while the system info or its
	 * configuration is not yet available.
	 */
	public static LatLngBounds fetchMlsBounds() {
		SystemInfo sysInfo = FlexMlsApplication.getInstance().getDataManager()
				.getSystemInfo();
		if (null != sysInfo) {
			Configuration configuration = sysInfo.getConfiguration();
			if (configuration != null) {
				return configuration.getMapDefaultExtent().toBounds();
			}
		}
		return null;
	}

	/** Figure out initial bounds based on Geolocation settings. */
	public static LatLngBounds initBoundsOnSetup(final boolean geoLocated) {

		// A box around the last known location is used only when geoLocated is set and a location
		// exists; otherwise this falls back to the MLS default extent, which may be null.
		Location lastLoc = FlexMlsApplication.getInstance().getLocationHelper()
				.getLastLocation();

		if (lastLoc != null && geoLocated) {
			
			return GeoUtil.getBounds(new LatLng(lastLoc.getLatitude(),
					lastLoc.getLongitude()), 1609.34);
		}

		return fetchMlsBounds();
	}

	/**
	 * Follows the same location rule as initBoundsOnSetup, but the fallback is the caller's
	 * paramBounds, returned unchanged.
	 */
	public static LatLngBounds initBoundsToLocationWithFallback(
			LatLngBounds paramBounds, final boolean geoLocated) {

		Location lastLoc = FlexMlsApplication.getInstance().getLocationHelper()
				.getLastLocation();

		if (lastLoc != null && geoLocated) {
		
			return GeoUtil.getBounds(new LatLng(lastLoc.getLatitude(),
					lastLoc.getLongitude()), 1609.34);
		}
		return paramBounds;
	}

	/** Go through list and calculate bounds for these lat/lon pairs. */
	public static LatLngBounds getBounds(List<NewsFeedEvent> events) {

		// Each event's listing coordinates are parsed and included. A non-numeric coordinate
		// throws NumberFormatException out of this method, and an empty list makes build() throw
		// IllegalStateException, so callers must pass at least one event.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (NewsFeedEvent nfe : events) {
			Listing l = nfe.getListing();
			double lat = Double.parseDouble(l.getLatitude());
			double lon = Double.parseDouble(l.getLongitude());
			builder.include(new LatLng(lat, lon));
		}
		return builder.build();
	}

	/**
	 * True when both the northeast and southwest corners of contained lie within container, as
	 * judged by LatLngBounds.contains.
	 */
	public static boolean isBoundsContained(LatLngBounds container,
			LatLngBounds contained) {
		return container.contains(contained.northeast)
				&& container.contains(contained.southwest);
	}

	/**
	 * Moves the camera to the device's last known location, or shows a location-unavailable dialog
	 * when there is none.
	 */
	public static class MyLocationButtonClickListener implements View.OnClickListener {
		private FragmentActivity activity;
		private GoogleMap map;
		private CompletionListener completionListener;

		public MyLocationButtonClickListener(FragmentActivity activity,
				GoogleMap map, CompletionListener completion) {
			this.activity = activity;
			this.map = map;
			this.completionListener = completion;

		}

		@Override
		public void onClick(View button) {
			
			Location lastLoc = FlexMlsApplication.getInstance()
					.getLocationHelper().getLastLocation();
			
			// The dialog needs the activity for its strings and fragment manager, so a null
			// activity is reported to Flurry and the click is dropped.
			if (null == lastLoc) {
				if (null == activity) {
					FlurryAgent.onError("illegal_argument",
							"illegal argument: null activity in MyLocationButtonClickListener.onClick()",
							new IllegalArgumentException(
									"null activity in MyLocationButtonClickListener.onClick()"));
					return;
				}
				
				// notify there is no location.
				GenericDialog.newInstance(
						activity.getString(R.string.error_title_location_unavailable),
						activity.getString(R.string.error_msg_location_unavailable)
					).show(activity.getSupportFragmentManager());
				
			} else {
				LatLng loc = new LatLng(lastLoc.getLatitude(),
						lastLoc.getLongitude());
				// The completion listener is told true before the camera moves; newLatLng changes
				// only the target, so the current zoom is kept.
				completionListener.complete(true);
				map.animateCamera(CameraUpdateFactory.newLatLng(loc));
			}
		}

	}

	/**
	 * Shows a single-choice dialog of the map types from the map_types_array resource and applies
	 * the chosen one to the map.
	 */
	public static class MapTypesButtonClickListener implements View.OnClickListener {
		private AlertDialog dialog;

		private Context context;
		private GoogleMap map;
		private final String[] mapTypes;

		public MapTypesButtonClickListener(Context context, GoogleMap map) {
			this.context = context;
			this.map = map;
			this.mapTypes = context.getResources().getStringArray(
					R.array.map_types_array);
		}

		@Override
		public void onClick(View button) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.choose_map_type));

			int currentMapType = map.getMapType();
			// The preselected row assumes the array lists normal, hybrid, satellite and terrain
			// first, in that order; MAP_TYPE_NONE or any other type preselects row 0.
			int checkedOption = 0;
			switch (currentMapType) {
			case GoogleMap.MAP_TYPE_NORMAL:
				checkedOption = 0;
				break;
			case GoogleMap.MAP_TYPE_HYBRID:
				checkedOption = 1;
				break;
			case GoogleMap.MAP_TYPE_SATELLITE:
				checkedOption = 2;
				break;
			case GoogleMap.MAP_TYPE_TERRAIN:
				checkedOption = 3;
				break;
			}

			builder.setSingleChoiceItems(mapTypes, checkedOption,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The choice is matched by its text against string resources, not by
							// its position. A row whose text matches none of them changes nothing,
							// but still closes the dialog.
							String selectedOption = mapTypes[which];

							if (context.getString(R.string.normal).equals(
									selectedOption)) {
								map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
							} else if (context.getString(R.string.hybrid)
									.equals(selectedOption)) {
								map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
							} else if (context.getString(R.string.satellite)
									.equals(selectedOption)) {
								map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
							} else if (context.getString(R.string.terrain)
									.equals(selectedOption)) {
								map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
							} else if (context.getString(R.string.none_map)
									.equals(selectedOption)) {
								map.setMapType(GoogleMap.MAP_TYPE_NONE);
							}

							dialog.dismiss();
						}

					});

			// The dialog field is replaced on each click; touching outside the dialog closes it
			// without changing the map type.
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * Supplies listing info windows and a blue title for the user's location marker. Markers are
	 * matched to listings by marker id through the caller's map, which is held by reference, so
	 * entries the caller adds later are found.
	 */
	public static class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View window;
		private final View contents;
		private Marker myLocationMarker;
		private Map<String, Listing> markerToListing;

		public MapInfoWindowAdapter(LayoutInflater layoutInflater,
				Marker myLocationMarker,
				Map<String, Listing> markerToListingMap) {
			this.myLocationMarker = myLocationMarker;
			this.markerToListing = markerToListingMap;

			this.window = layoutInflater.inflate(R.layout.map_info_window, 
					null);

			this.contents = layoutInflater.inflate(R.layout.map_info_contents,
					null);
		}

		@Override
		public View getInfoWindow(Marker marker) {

			// Returning null here sends the location marker to getInfoContents, and sends markers
			// with no listing to the map's default window.
			if (null != myLocationMarker && myLocationMarker.equals(marker)) {
				
				return null;
			}
			
	
			Listing listing = markerToListing.get(marker.getId());
			if (null == listing) {
				
				return null;
			}
	
			String standardStatus = listing.getStandardStatus();
			
			String propertyTypeClass = listing.getPropertyTypeClass();
			
			// The single window view inflated in the constructor is refilled on every call rather
			// than inflated again for each marker.
			ImageView infoWindowStatusImageView = (ImageView) window
					.findViewById(R.id.info_window_status_image_view);
			
			ImageView infoWindowTypeImageView = (ImageView) window
					.findViewById(R.id.info_window_type_image_view);
			
			TextView infoWindowPriceTextView = (TextView) window
					.findViewById(R.id.info_window_price_text_view);
			
			setStatusImageView(infoWindowStatusImageView, standardStatus,
					ImageType.INFO_WINDOW);
		
			setTypeImageView(infoWindowTypeImageView, propertyTypeClass);
			
			
			infoWindowPriceTextView.setText(listing
							.getPrice(false));
	
			return window;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Only the location marker gets custom contents: a non-null title is coloured blue
			// over its whole length, and a null title clears the text view. Every other marker
			// gets null and the default contents.
			if (null != myLocationMarker && myLocationMarker.equals(marker)) {
				String title = marker.getTitle();
				TextView titleUi = ((TextView) contents
						.findViewById(R.id.title));
				if (title != null) {

					SpannableString titleText = new SpannableString(title);
					titleText.setSpan(
							new ForegroundColorSpan(Color.BLUE),
							0,
							titleText.length(), 0);
					titleUi.setText(titleText);
				} else {
					titleUi.setText("");
				}

				return contents;
			}
			
			return null;

		}

	}

}
