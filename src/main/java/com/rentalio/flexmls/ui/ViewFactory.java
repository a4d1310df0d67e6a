/*
 * Builds list rows for listing and filter screens: member and office sections marked with
 * initials, headers, title/value rows and the basics section of a results filter.
 * initMemberAndOfficeLayout appends rows straight into the given container in a fixed order,
 * creating each one through createMemberOfficeView. initBasicsViews wires two rows to dialogs that
 * update a ViewResultsHelper, then refreshes the rows and notifies an OnFieldChangedListener. Rows
 * are inflated with attachToRoot false and then added to the container, while dividers are
 * inflated directly into it.
 */
package com.rentalio.flexmls.ui;

import android.app.Activity;
import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.common.BaseMemberContactDetailsFragment;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.OnFieldChangedListener;

import java.util.List;

public class ViewFactory
{
    private static ViewFactory theInstance = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ViewFactory getInstance()
    {
        if (theInstance == null)
        {
            theInstance = new ViewFactory();
        }
        return theInstance;
    }

    /**
     * Convenience overload that makes every row open contact details when tapped.
     */
    public void initMemberAndOfficeLayout(Context context, LayoutInflater inflater, ViewGroup container,
                                          Listing listing, boolean isClosedSale)
    {
        initMemberAndOfficeLayout(context, inflater, container, listing, isClosedSale, true);
    }

    /**
     * Appends up to four sections in order: listing member, listing office, selling member and
     * selling office. Selling sections appear only when isClosedSale is false. Each section header
     * is added when either the primary or the co entry has initials, and a divider follows only
     * the primary row.
     */
    public void initMemberAndOfficeLayout(Context context, LayoutInflater inflater, ViewGroup container,
                                          Listing listing, boolean isClosedSale, boolean setIntent)
    {
        // Agents pass first and last name with an empty office name, and offices pass empty names
        // with the office name. The result must be non-null because length() is called on it, and
        // an empty result means that person or office is absent, so its row is skipped.
        String listAgentInitials = GeneralUtil.getInitials(
                listing.getListAgentFirstName(),
                listing.getListAgentLastName(), "");
        String coListAgentInitials = GeneralUtil.getInitials(
                listing.getCoListAgentFirstName(),
                listing.getCoListAgentLastName(), "");
        String listOfficeInitials = GeneralUtil.getInitials(
                "", "",
                listing.getListOfficeName());
        String coListOfficeInitials = GeneralUtil.getInitials(
                "", "",
                listing.getCoListOfficeName());
        String buyerAgentInitials = GeneralUtil.getInitials(
                listing.getBuyerAgentFirstName(),
                listing.getBuyerAgentLastName(), "");
        String coBuyerAgentInitials = GeneralUtil.getInitials(
                listing.getCoBuyerAgentFirstName(),
                listing.getCoBuyerAgentLastName(), "");
        String buyerOfficeInitials = GeneralUtil.getInitials(
                "", "",
                listing.getBuyerOfficeName());
        String coBuyerOfficeInitials = GeneralUtil.getInitials(
                "", "",
                listing.getCoBuyerOfficeName());

        // Example: no list agent but a co-list agent gives the header and only the co-list row,
        // with no divider.
        if (listAgentInitials.length() > 0 || coListAgentInitials.length() > 0)
        {
            final TextView memberHeader = (TextView) inflater.inflate(R.layout.list_header, container, false);
            memberHeader.setText(context.getString(R.string.listing_member));
            container.addView(memberHeader);
        }
        if (listAgentInitials.length() > 0)
        {
            // The shown name joins first, middle and last name with single spaces.
            container.addView(createMemberOfficeView(inflater, container, listAgentInitials,
                    String.format("%s %s %s", listing.getListAgentFirstName(),
                            listing.getListAgentMiddleName(), listing.getListAgentLastName()),
                    listing.getListAgentId(), setIntent));
            inflater.inflate(R.layout.divider_horizontal, container, true);
        }
        if (coListAgentInitials.length() > 0)
        {
            container.addView(createMemberOfficeView(inflater, container, coListAgentInitials,
                    String.format("%s %s %s", listing.getCoListAgentFirstName(),
                            listing.getCoListAgentMiddleName(), listing.getCoListAgentLastName()),
                    listing.getCoListAgentId(), setIntent));

        }

        if (listOfficeInitials.length() > 0 || coListOfficeInitials.length() > 0)
        {
            final TextView listingOfficeHeader = (TextView) inflater.inflate(R.layout.list_header,
                    container, false);
            listingOfficeHeader.setText(context.getString(R.string.listing_office));
            container.addView(listingOfficeHeader);
        }
        if (listOfficeInitials.length() > 0)
        {
            container.addView(createMemberOfficeView(inflater, container, listOfficeInitials,
                    listing.getListOfficeName(), listing.getListOfficeId(), setIntent));
            inflater.inflate(R.layout.divider_horizontal, container, true);
        }
        if (coListOfficeInitials.length() > 0)
        {
            container.addView(createMemberOfficeView(inflater, container, coListOfficeInitials,
                    listing.getCoListOfficeName(), listing.getCoListOfficeId(), setIntent));
        }

        // Selling member rows are suppressed entirely for a closed sale, even when the buyer side
        // has data.
        if ((buyerAgentInitials.length() > 0 || coBuyerAgentInitials.length() > 0) && isClosedSale == false)
        {
            final TextView buyerMemberHeader = (TextView) inflater.inflate(R.layout.list_header, container, false);
            buyerMemberHeader.setText(context.getString(R.string.selling_member));
            container.addView(buyerMemberHeader);
        }
        if (buyerAgentInitials.length() > 0 && isClosedSale == false)
        {
            container.addView(createMemberOfficeView(inflater, container, buyerAgentInitials,
                    String.format("%s %s %s", listing.getBuyerAgentFirstName(),
                            listing.getBuyerAgentMiddleName(), listing.getBuyerAgentLastName()),
                    listing.getBuyerAgentId(), setIntent));
            inflater.inflate(R.layout.divider_horizontal, container, true);
        }
        if (coBuyerAgentInitials.length() > 0 && isClosedSale == false)
        {
            container.addView(createMemberOfficeView(inflater, container, coBuyerAgentInitials,
                    String.format("%s %s %s", listing.getCoBuyerAgentFirstName(),
                            listing.getCoBuyerAgentMiddleName(), listing.getCoBuyerAgentLastName()),
                    listing.getCoBuyerAgentId(), setIntent));

        }

        // The selling office section follows the same rule: shown only when isClosedSale is false.
        if ((buyerOfficeInitials.length() > 0 || coBuyerOfficeInitials.length() > 0) && isClosedSale == false)
        {
            final TextView buyerOfficeHeader = (TextView) inflater.inflate(R.layout.list_header, container, false);
            buyerOfficeHeader.setText(context.getString(R.string.selling_office));
            container.addView(buyerOfficeHeader);
        }
        if (buyerOfficeInitials.length() > 0 && isClosedSale == false)
        {
            container.addView(createMemberOfficeView(inflater, container, buyerOfficeInitials,
                    listing.getBuyerOfficeName(), listing.getBuyerOfficeId(),
                    setIntent));
            inflater.inflate(R.layout.divider_horizontal, container, true);
        }
        if (coBuyerOfficeInitials.length() > 0 && isClosedSale == false)
        {
            container.addView(createMemberOfficeView(inflater, container, coBuyerOfficeInitials,
                    listing.getCoBuyerOfficeName(), listing.getCoBuyerOfficeId(),
                    setIntent));
        }
    }

    private View createMemberOfficeView(LayoutInflater inflater, ViewGroup container,
                                        String initials, String name, final String accountId, boolean setIntent)
    {
        // Inflated with attachToRoot false so the caller decides where the row is added.
        final ViewGroup memberView = (ViewGroup) inflater.inflate(R.layout.list_item_member_office_logo_or_text, container, false);
        TextView initialsView = (TextView) memberView.findViewById(R.id.initials_text_view);
        TextView nameView = (TextView) memberView.findViewById(R.id.name_text_view);

        initialsView.setText(initials);
        nameView.setText(name);

        // With setIntent false, the row is display-only and has no click listener.
        if (setIntent)
        {
            memberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Opens contact details for accountId with a null first argument, using the
                    // main activity's fragment manager taken from the application rather than the
                    // inflater's context.
                    BaseMemberContactDetailsFragment.newInstance(null, accountId).show(FlexMlsApplication.getInstance().getMainActivity().getSupportFragmentManager());
                }
            });
        }

        return memberView;
    }

    public TextView getMultiLineTextView(LayoutInflater inflater, final ViewGroup container, String publicRemarks)
    {
        final TextView remarksView = (TextView) inflater.inflate(R.layout.list_value_multiline, container, false);
        // The mask is set before the text because TextView linkifies text when it is set, so phone
        // numbers in the remarks become links.
        remarksView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        remarksView.setText(publicRemarks);
        return remarksView;
    }

    public TextView getHeader(LayoutInflater inflater, final ViewGroup container, String title)
    {
        final TextView nameView = (TextView) inflater.inflate(R.layout.list_header, container, false);
        nameView.setText(title);
        return nameView;
    }

    public ViewGroup getTitleValueViewGroup(LayoutInflater inflater, final ViewGroup container, String titleStr, String valueStr)
    {
        // Inflated unattached; the caller must add the returned group itself.
        final ViewGroup titleValueView = (ViewGroup) inflater.inflate(R.layout.list_item_with_title_value_one_line, container, false);

        TextView titleView = (TextView) titleValueView.findViewById(R.id.title);
        TextView valueView = (TextView) titleValueView.findViewById(R.id.value);

        titleView.setText(titleStr);
        valueView.setText(valueStr);

        return titleValueView;
    }

    /**
     * Adds the basics section: a header, a status row and a property type row, each followed by a
     * divider. Both rows show the helper's current values, and tapping either opens a dialog whose
     * confirmation updates the rows and calls onFieldChanged.
     */
    public void initBasicsViews(LayoutInflater inflater, final ViewGroup container, final ViewResultsHelper viewResultsHelper, final OnFieldChangedListener onFieldChangedListener, final Activity activity)
    {
        TextView basicsView = getHeader(inflater, container, container.getResources().getString(R.string.basics));
        // Both rows are final locals created before the listeners, because each listener updates
        // the status row as well as its own.
        final ViewGroup selectedPropertyTypesView = getTitleValueViewGroup(inflater, container,
                container.getResources().getString(R.string.property_type),
                GeneralUtil.getPropertyTypesTextForDisplay(viewResultsHelper.getSelectedPropertyTypes()));
        final ViewGroup selectedStatusView = getTitleValueViewGroup(inflater, container,
                container.getResources().getString(R.string.status),
                viewResultsHelper.getSelectedPropertyStatusesTextFieldContent());

        selectedPropertyTypesView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog opens with the helper's current selection.
                UiUtil.showPropertyTypesDialog(activity, viewResultsHelper.getSelectedPropertyTypes(),
                        new UiUtil.PropertyTypesDialogCallback()
                    {
                        @Override
                        public void propertyTypesSelected(List<PropertyType> selectedPropertyTypes)
                        {
                            // An empty selection is stored as all property types rather than as
                            // none.
                            if (selectedPropertyTypes.size() == 0)
                            {
                                viewResultsHelper.setSelectedPropertyTypesToAll();
                            }
                            else
                            {
                                viewResultsHelper.setSelectedPropertyTypes(selectedPropertyTypes);
                            }
                            // The status row is refreshed too, so it shows whatever status text
                            // the helper reports after the property type change.
                            TextView textView = (TextView) selectedPropertyTypesView.findViewById(R.id.value);
                            textView.setText(GeneralUtil.getPropertyTypesTextForDisplay(viewResultsHelper.getSelectedPropertyTypes()));
                            textView = (TextView) selectedStatusView.findViewById(R.id.value);
                            textView.setText(viewResultsHelper.getSelectedPropertyStatusesTextFieldContent());
                            onFieldChangedListener.onFieldChanged();
                        }
                    });
            }
        });

        selectedStatusView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The helper is passed to the dialog, and the ok callback only re-reads the
                // helper's status text into the row before notifying the listener.
                UiUtil.showStatusesDialog(new CallbackOkCancel()
                {
                    @Override
                    public void ok()
                    {
                        TextView textView = (TextView) selectedStatusView.findViewById(R.id.value);
                        textView.setText(viewResultsHelper.getSelectedPropertyStatusesTextFieldContent());
                        onFieldChangedListener.onFieldChanged();
                    }

                    @Override
                    public void cancel()
                    {

                    }
                }, viewResultsHelper, activity);
            }
        });

        // The status row is added above the property type row even though it was created second.
        container.addView(basicsView);
        container.addView(selectedStatusView);
        inflater.inflate(R.layout.divider_horizontal, container, true);
        container.addView(selectedPropertyTypesView);
        inflater.inflate(R.layout.divider_horizontal, container, true);

    }
}
