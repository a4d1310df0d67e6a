/*
 * Static helpers for listing views: they read the first address line from a listing's JSON field
 * data, and show or hide the tour tag and the tour line views.
 */
package com.rentalio.flexmls.api;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.deserializer.DeserializerUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.JsonObject;

/**
 *
 * Class containing useful functions related to Listings.
 *
 */
public class ListingUtil extends BaseListingUtil {


	private static final String LOG_TAG = GeneralUtil.logTagForClass(ListingUtil.class);

	public static String getAddressLineOne(JsonObject fieldData) {
		// Delegates to DeserializerUtil with the unparsed first-line-address standard field.
		return DeserializerUtil.getStandardFieldOrEmptyString(fieldData, StandardFieldName.UnparsedFirstLineAddress);
	}

	public static void initCartIcons(final String listingId, View priceView) {
	}

    /**
     * The tag is shown when either array is non-empty and hidden otherwise; when both are present
     * the tour text overwrites the open house text, so a listing with one open house and one tour
     * shows the tour string.
     */
    public static void initTourTag(Listing.OpenHouse[] openHouseEvents, Listing.OpenHouse[] tourEvents, TextView tourTag) {

        if ((openHouseEvents != null && openHouseEvents.length > 0)
                || (tourEvents != null && tourEvents.length > 0)) {

            Resources res = tourTag.getResources();

            String tourTagText = "";
            if (openHouseEvents != null && openHouseEvents.length > 0) {
                tourTagText = res.getString(R.string.open_house);
            }

            if (tourEvents != null && tourEvents.length > 0) {
               tourTagText = res.getString(R.string.tour);
            }

            tourTag.setText(tourTagText);
            tourTag.setVisibility(View.VISIBLE);
        } else {
            tourTag.setVisibility(View.GONE);
		}
	}

	public static void showTourLine(Drawable iconDrawable, String text, View tourLineView) {
		// tourLineView must contain an ImageView with id tour_image_view and a TextView with id
		// tour_text_view, or the cast or the setter after it throws.
		ImageView tourLineImageView = (ImageView)tourLineView.findViewById(R.id.tour_image_view);
		TextView tourLineTextView = (TextView)tourLineView.findViewById(R.id.tour_text_view);

		tourLineImageView.setImageDrawable(iconDrawable);
		tourLineTextView.setText(text);
		tourLineView.setVisibility(View.VISIBLE);
	}

	public static void hideTourLine(ViewGroup tourLineLayout) {
		tourLineLayout.setVisibility(View.GONE);
	}
}
