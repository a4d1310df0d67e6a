/*
 * Builds and fills the listing and filter views shown in lists and detail screens, as a lazily
 * created singleton that keeps no state of its own. initListingSummary fills a summary row from a
 * Listing and loads its first photo. initMemberAndOfficeLayout appends grouped agent and office
 * rows whose clicks open a contact detail screen. The small get methods inflate single views
 * without attaching them, and initBasicsViews combines them into filter rows whose dialogs write
 * choices into the ViewResultsHelper and notify a listener.
 */
package com.rentalio.flexmls.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.nav.NavManager;
import com.rentalio.flexmls.people.AgentOfficeContactDetailsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ViewFactory {
	
	/* The singleton instance of this class */
	private static ViewFactory theInstance = null;
	
	/**
	 * 
	 * @return The singleton instace of this class
	 */
	public static synchronized ViewFactory getInstance() {
		// Synchronized, so concurrent first calls create only one instance.
		if (null == theInstance) {
			theInstance = new ViewFactory();
		}
		return theInstance;
	}

	/**
	 * Fills a row that is already inflated; rowLayout must contain every id looked up below, or
	 * the casts or setters fail.
	 */
	public void initListingSummary(Context ctx, View rowLayout, Listing listing) {
		TextView menu = (TextView) rowLayout.findViewById(R.id.icon_listing_actions);
		TextView price = (TextView) rowLayout.findViewById(R.id.price_text_view);
		TextView line1 = (TextView) rowLayout.findViewById(R.id.address_line_one_text_view);
		TextView line2 = (TextView) rowLayout.findViewById(R.id.address_line_two_text_view);
		TextView status = (TextView) rowLayout.findViewById(R.id.status_text_view);
		TextView details = (TextView) rowLayout.findViewById(R.id.quick_details_text_view);
		ImageView thumb = (ImageView) rowLayout.findViewById(R.id.thumb_image_view);
		// The actions icon is hidden, so rows built here offer no per-listing menu.
		menu.setVisibility(View.GONE);
		price.setText(listing.getPrice());
		// The typeface is loaded from assets on every call, through the main activity held by the
		// application singleton.
		price.setTypeface(Typeface.createFromAsset(FlexMlsApplication
				.getInstance().getMainActivity().getAssets(),
				"fonts/Roboto-Medium.ttf"));
		line1.setText(listing.getAddressLineOne());
		line2.setText(listing.getAddressLineTwo());
		status.setText(listing.getStatus());
		// Must follow setText on status, because setStatusColor picks the color from the view's
		// current text.
		UiUtils.setStatusColor(ctx.getResources(), status);
		details.setText(listing.getQuickDetails());
		JsonArray imgArray = listing.getPhotosJson();
		// With no photos the URL is the empty string, which Picasso rejects with
		// IllegalArgumentException; the catch then shows the no-image drawable. A URL that is
		// accepted but fails to load reaches the same drawable through error().
		try {
			Picasso.with(
					FlexMlsApplication.getInstance().getMainActivity())
					.load(getThumbnailUrlString(imgArray))
					.error(R.drawable.no_img_available_list)
					.into(thumb);
		} catch (IllegalArgumentException e) {
			Picasso.with(
					FlexMlsApplication.getInstance().getContext())
					.load(R.drawable.no_img_available_list).into(thumb);
		}

	}
	
	/**
	 * Returns the Uri300 field of the first photo object, or an empty string when the array is
	 * null or empty. initListingSummary relies on that empty string to fall back to the
	 * placeholder.
	 */
	private String getThumbnailUrlString(JsonArray imgArray) {
		String url = "";
		if (imgArray != null && imgArray.size() > 0) {
			JsonObject img = imgArray.get(0).getAsJsonObject();
			url = img.get("Uri300").getAsString();
		}
		return url;
	}
	
    /**
     * Appends up to four sections to parentView in order: listing members, listing office, selling
     * members, selling office. A party is shown only when its initials are non-empty. A section
     * header appears when either of its two parties is shown. When listingAgentAndOfficeOnly is
     * true, both selling sections are skipped.
     */
    public void initMemberAndOfficeLayout(final Context context, LayoutInflater inflater,
            ViewGroup parentView, Listing listing, boolean listingAgentAndOfficeOnly) {
        // listing agents and office
        String firstNameListAgent = listing.getListAgentFirstName();
        String lastNameListAgent = listing.getListAgentLastName();
        // Agents get initials from first and last name with an empty third argument. Offices below
        // pass empty names and the office name as the third argument.
        String listAgentInitials = GeneralUtil.getInitials(firstNameListAgent,
                lastNameListAgent, "");
        String firstNameCoListAgent = listing.getCoListAgentFirstName();
        String lastNameCoListAgent = listing.getCoListAgentLastName();
        String coListAgentInitials = GeneralUtil.getInitials(firstNameCoListAgent,
                lastNameCoListAgent, "");
		String listOfficeName = listing.getListOfficeName();
		String listOfficeInitials = GeneralUtil.getInitials("", "",
                listOfficeName);
		String coListOfficeName = listing.getCoListOfficeName();
		String colistOfficeInitials = GeneralUtil.getInitials("", "",
                coListOfficeName);
        // buyer agents and office
        String firstNameBuyerAgent = listing.getBuyerAgentFirstName();
        String lastNameBuyerAgent = listing.getBuyerAgentLastName();
        String buyerAgentInitials = GeneralUtil.getInitials(firstNameBuyerAgent,
                lastNameBuyerAgent, "");
        String firstNameCoBuyerAgent = listing.getCoBuyerAgentFirstName();
        String lastNameCoBuyerAgent = listing.getCoBuyerAgentLastName();
        String coBuyerAgentInitials = GeneralUtil.getInitials(firstNameCoBuyerAgent,
                lastNameCoBuyerAgent, "");
		String buyerOfficeName = listing.getBuyerOfficeName();
		String buyerOfficeInitials = GeneralUtil.getInitials("", "",
                buyerOfficeName);
		String coBuyerOfficeName = listing.getCoBuyerOfficeName();
		String coBuyerOfficeInitials = GeneralUtil.getInitials("", "",
                coBuyerOfficeName);

        // listing members
        if ((listAgentInitials.length() > 0) || (coListAgentInitials.length() > 0)) {
            TextView memberHeader = (TextView)inflater.inflate(R.layout.list_header, parentView, false);
            memberHeader.setText(context.getString(R.string.listing_member));
            parentView.addView(memberHeader);
        }
        // Full names are the three parts joined by single spaces: first Ann, middle B and last
        // Cole give Ann B Cole.
        Object[] args = new Object[] { firstNameListAgent, listing.getListAgentMiddleName(), lastNameListAgent };
        if (listAgentInitials.length() > 0) {
            parentView.addView(createMemberOfficeView(inflater, parentView,
                    listAgentInitials, String.format("%s %s %s", args), listing.getListAgentId()));
            // A divider is added only after the first party of each pair. Inflating with
            // attachToRoot true appends it directly to parentView.
            inflater.inflate(R.layout.list_item_divider, parentView, true);
        }
        args = new Object[] { firstNameCoListAgent, listing.getCoListAgentMiddleName(), lastNameCoListAgent };
        if (coListAgentInitials.length() > 0) {
            parentView.addView(createMemberOfficeView(inflater, parentView,
                    coListAgentInitials, String.format("%s %s %s", args), listing.getCoListAgentId()));
        }
        // listing office
        if ((listOfficeInitials.length() > 0) || (colistOfficeInitials.length() > 0)) {
            TextView officeHeader = (TextView)inflater.inflate(R.layout.list_header, parentView, false);
            officeHeader.setText(context.getString(R.string.listing_office));
            parentView.addView(officeHeader);
        }
		if (listOfficeInitials.length() > 0) {
			parentView.addView(createMemberOfficeView(inflater, parentView, listOfficeInitials, listOfficeName, listing.getListOfficeId()));
			inflater.inflate(R.layout.list_item_divider, parentView, true);
        }
		if (colistOfficeInitials.length() > 0) {
			parentView.addView(createMemberOfficeView(inflater, parentView, colistOfficeInitials, coListOfficeName, listing.getCoListOfficeId()));
        }
        // selling members
		if (((buyerAgentInitials.length() > 0) || (coBuyerAgentInitials.length() > 0))
				&& (!listingAgentAndOfficeOnly)) {
            // Selling rows repeat the listing pattern, and each of their checks also needs
            // listingAgentAndOfficeOnly to be false.
            TextView memberHeader = (TextView)inflater.inflate(R.layout.list_header, parentView, false);
            memberHeader.setText(context.getString(R.string.selling_member));
            parentView.addView(memberHeader);
        }
		if ((buyerAgentInitials.length() > 0) && (!listingAgentAndOfficeOnly)) {
            args = new Object[] { firstNameBuyerAgent, listing.getBuyerAgentMiddleName(), lastNameBuyerAgent };
            parentView.addView(createMemberOfficeView(inflater, parentView,
                    buyerAgentInitials, String.format("%s %s %s", args), listing.getBuyerAgentId()));
            inflater.inflate(R.layout.list_item_divider, parentView, true);
        }
		if ((coBuyerAgentInitials.length() > 0) && (!listingAgentAndOfficeOnly)) {
            args = new Object[] { firstNameCoBuyerAgent, listing.getCoBuyerAgentMiddleName(), lastNameCoBuyerAgent };
            parentView.addView(createMemberOfficeView(inflater, parentView,
                    coBuyerAgentInitials, String.format("%s %s %s", args), listing.getCoBuyerAgentId()));
        }
        // selling office
		if (((buyerOfficeInitials.length() > 0) || (coBuyerOfficeInitials.length() > 0))
				&& (!listingAgentAndOfficeOnly)) {
            TextView officeHeader = (TextView)inflater.inflate(R.layout.list_header, parentView, false);
            officeHeader.setText(context.getString(R.string.selling_office));
            parentView.addView(officeHeader);
        }
		if ((buyerOfficeInitials.length() > 0) && (!listingAgentAndOfficeOnly)) {
			parentView.addView(createMemberOfficeView(inflater, parentView, buyerOfficeInitials, buyerOfficeName, listing.getBuyerOfficeId()));
			inflater.inflate(R.layout.list_item_divider, parentView, true);
        }
		if ((coBuyerOfficeInitials.length() > 0) && (!listingAgentAndOfficeOnly)) {
			parentView.addView(createMemberOfficeView(inflater, parentView, coBuyerOfficeInitials, coBuyerOfficeName, listing.getCoBuyerOfficeId()));
        }
    }

	/**
	 * Returns an unattached row showing initials and full name, which the caller adds. The click
	 * opens AgentOfficeContactDetailsFragment through NavManager, passing the id under account_id
	 * for agents and offices alike.
	 */
	private View createMemberOfficeView(LayoutInflater inflater,
            ViewGroup parentView, String initials, String fullName, final String memberOfficeID) {
        // attachToRoot is false, so parentView only supplies layout params and the row is not
        // added twice when the caller calls addView.
        final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.list_item_member_office_logo_or_text, parentView,
                false);
        TextView initialsTextView = (TextView) vg.findViewById(R.id.initials_text_view);
        TextView nameTextView = (TextView) vg.findViewById(R.id.name_text_view);
        initialsTextView.setText(initials);
        nameTextView.setText(fullName);

        vg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch to the MemberOffice details frag and inflate it with this agent and office's info
                Bundle args = new Bundle();
                args.putString("account_id", memberOfficeID);
                NavManager.instance().updateNav(AgentOfficeContactDetailsFragment.class, args);
            }
        });
        return vg;
    }

	/**
	 * Each get method inflates against the container only for layout params and returns the view
	 * unattached, so the caller chooses where and when to add it.
	 */
	public TextView getMultiLineTextView(LayoutInflater inflater, ViewGroup container, String text) {
		TextView tView = (TextView) inflater.inflate(R.layout.list_value_multiline, container, false);
		tView.setText(text);
		return tView;
	}
	
	public TextView getHeader(LayoutInflater inflater, ViewGroup container, String title) {
        TextView header = (TextView) inflater.inflate(R.layout.list_header, container, false);
        header.setText(title);
        return header;
    }
	
	/**
	 * The value view keeps the id value, which initBasicsViews looks up again to refresh the text
	 * after a dialog choice.
	 */
	public ViewGroup getTitleValueViewGroup(LayoutInflater inflater, ViewGroup parentView, String title, String value) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.list_item_with_title_value_one_line,
                parentView, false);
        TextView titleTextView = (TextView) vg.findViewById(R.id.title);
        TextView valueTextView = (TextView) vg.findViewById(R.id.value);
        titleTextView.setText(title);
        valueTextView.setText(value);
        return vg;
    }
	
	/**
	 * Adds the Basics filter section to container in this order: header, status row, divider,
	 * property type row, divider, even though the type row is built first. Each row's click opens
	 * a dialog. On a choice, the code updates vrHelper, rewrites the row's value text and calls
	 * onFieldChangedListener.
	 */
	public void initBasicsViews(LayoutInflater inflater, ViewGroup container, final ViewResultsHelper vrHelper, final OnFieldChangedListener onFieldChangedListener) {
        // The dialogs open on the main activity taken from the application singleton, not on the
        // inflater's context.
        final Activity activity = FlexMlsApplication.getInstance().getMainActivity();
        //Basics Header
        TextView basicsHeaderTV = getHeader(inflater, container, container.getResources().getString(R.string.basics));

        //Get Property Type view
        final ViewGroup propertyTypesVG = getTitleValueViewGroup(inflater, container, container.getResources().getString(R.string.property_type),
                GeneralUtil.getPropertyTypesTextForDisplay(vrHelper.getSelectedPropertyTypes()));
        
        propertyTypesVG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                DialogHelper.getInstance().showPropertyTypesDialog(activity, vrHelper.getSelectedPropertyTypes(),
                        new DialogHelper.PropertyTypesDialogCallback() {
                            @Override
                            public void propertyTypesSelected(List<PropertyType> selectedPropertyTypes) {
                                // An empty selection is treated as selecting every property type
                                // rather than none.
                                if (selectedPropertyTypes.size() == 0){
                                    vrHelper.setSelectedPropertyTypesToAll();
                                } else {
                                    vrHelper.setSelectedPropertyTypes(selectedPropertyTypes);
                                }
                                TextView valueTextView = (TextView) propertyTypesVG.findViewById(R.id.value);
                                // The label is read back from vrHelper after the update, so in the
                                // empty case it shows all types rather than an empty list.
                                valueTextView.setText(GeneralUtil.getPropertyTypesTextForDisplay(vrHelper.getSelectedPropertyTypes()));
                                onFieldChangedListener.onFieldChanged();
                            }
                        });
            }
        });

		final ViewGroup propertyStatusesVG = getTitleValueViewGroup(inflater, container, container.getResources().getString(R.string.status),
                vrHelper.getSelectedPropertyStatusesTextFieldContent());

        //Set On click observer to the status value view group
		propertyStatusesVG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The statuses dialog receives vrHelper itself. On ok the row text is read again
			    // from vrHelper, and cancel changes nothing here.
			    DialogHelper.getInstance().showStatusesDialog(new CallbackOkCancel() {
					@Override
					public void ok() {
						//update the status views values in the listings filter list
						TextView valueTextView = (TextView) propertyStatusesVG.findViewById(R.id.value);
						valueTextView.setText(vrHelper.getSelectedPropertyStatusesTextFieldContent());
						onFieldChangedListener.onFieldChanged();
					}
					@Override
					public void cancel() {
						
					}}, vrHelper, activity);
			}
		});

        //Add the views to the container
		container.addView(basicsHeaderTV);
        container.addView(propertyStatusesVG);
        // Dividers are inflated straight into container, which fixes their place between the rows
        // added before and after them.
        inflater.inflate(R.layout.list_item_divider, container, true);
        container.addView(propertyTypesVG);
        inflater.inflate(R.layout.list_item_divider, container, true);
    }
		
}
