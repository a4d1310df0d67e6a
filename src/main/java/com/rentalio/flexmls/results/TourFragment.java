/*
 * Shows one open-house entry from a listing's tour of homes in a full-screen dialog. newInstance
 * packs the listing and the entry's index into the arguments, and onCreate reads them back before
 * onCreateView builds the views. onSaveInstanceState writes them under the same keys. The view
 * pass fills in the listing summary, the tour's date and time, and the member and office block. It
 * adds host and area rows when the open house reports additional info.
 */
package com.rentalio.flexmls.results;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.ViewFactory;
import com.rentalio.flexmls.util.DateUtil;
import com.google.common.base.Strings;

import java.util.Date;

public class TourFragment extends FullScreenDialog {
    private Listing listing;
    private int tourIndex;

    /**
     * The index must be valid for listing.getTourOfHomes(). Nothing checks it here, and an
     * out-of-range value raises an index exception later in initViews.
     */
    public static TourFragment newInstance(Listing listing, int tourIndex) {
        Bundle args = new Bundle();
        args.putParcelable("listing", listing);
        args.putInt("tour_index", tourIndex);
        TourFragment fragment = new TourFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys read here must match those written by newInstance and onSaveInstanceState. When
        // args is null, both fields keep their defaults: a null listing and index 0.
        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            listing = args.getParcelable("listing");
            tourIndex = args.getInt("tour_index");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("listing", listing);
        outState.putInt("tour_index", tourIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated without attaching it to the container, since onCreateView returns
        // the view for the fragment to attach.
        View rootView = inflater.inflate(R.layout.fragment_tour, container, false);
        initToolbar(rootView);
        initViews(inflater, rootView);
        return rootView;
    }

    // Private

    private void initToolbar(View rootView) {
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tour_of_homes);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initViews(LayoutInflater inflater, View rootView) {
        View listingSummary = rootView.findViewById(R.id.listing_summary_layout);
        ListingUtil.initListingSummary(listing, getActivity(), listingSummary, false, false);
        listingSummary.setVisibility(View.VISIBLE);

        // This picks the open house at tourIndex from the listing's tour array. The same entry
        // then drives the date and time rows and the host rows below.
        Listing.OpenHouse openHouse = listing.getTourOfHomes()[tourIndex];
        initTour(openHouse, rootView);
        ViewGroup memberLayout = (ViewGroup) rootView.findViewById(R.id.listing_member_layout);
        ViewFactory.getInstance().initMemberAndOfficeLayout(getActivity(), inflater, memberLayout, listing, true);
        memberLayout.setVisibility(View.VISIBLE);

        // The host header appears only when parseAdditionalInfo returns true. Each of the three
        // rows is then shown only if its value is non-empty, so the header can appear with no rows
        // under it.
        if (openHouse.parseAdditionalInfo()) {
            rootView.findViewById(R.id.host_header).setVisibility(View.VISIBLE);
            TextView hostByTextView = (TextView)rootView.findViewById(R.id.host_by);
            TextView hostPhoneTextView = (TextView)rootView.findViewById(R.id.host_phone);
            TextView areaTextView = (TextView)rootView.findViewById(R.id.area);

            if (!Strings.isNullOrEmpty(openHouse.getHostedBy())) {
                hostByTextView.setText(openHouse.getHostedBy());
                hostByTextView.setVisibility(View.VISIBLE);
            }
            if (!Strings.isNullOrEmpty(openHouse.getHostedPhone())) {
                // The auto-link mask is set before setText because it is applied to text as it is
                // set. This makes the phone number tappable.
                hostPhoneTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                hostPhoneTextView.setText(openHouse.getHostedPhone());
                hostPhoneTextView.setVisibility(View.VISIBLE);
            }
            if (!Strings.isNullOrEmpty(openHouse.getArea())) {
                areaTextView.setText(openHouse.getArea());
                areaTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private static void initTour(Listing.OpenHouse tour, View rootView) {
        Resources resources = rootView.getResources();
        TextView dateTextView = (TextView)rootView.findViewById(R.id.tour_date_text_view);
        TextView timeTextView = (TextView)rootView.findViewById(R.id.tour_time_text_view);

        // The tour date arrives as a month/day/year string. It is parsed with that fixed pattern
        // and then printed with the display pattern from resources.
        Date date = DateUtil.parse(tour.getDate(), "MM/dd/yyyy");
        dateTextView.setText(DateUtil.format(date, resources.getString(R.string.date_pattern)));
        // The time text comes from ListingUtil, which receives the whole open-house entry.
        timeTextView.setText(ListingUtil.getTimeRange(tour));
    }
}
