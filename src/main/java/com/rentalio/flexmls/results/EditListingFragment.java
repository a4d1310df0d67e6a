/*
 * Full-screen dialog that shows a listing's summary and lets the user change its list price and
 * expiration date, saving each change to the server as soon as it is made. The listing travels as
 * a Parcelable under the "listing" key, both in the arguments and in the saved state; onCreate
 * reads it back, and onCreateView then builds the toolbar and the views from it. The listing's
 * permissions JSON decides which editors appear. The price field is reformatted as the user types,
 * parsed into newListPrice by validatePrice and saved on Done; a date is saved as soon as it is
 * picked. save sends the request behind a progress dialog, and onChangeSaved then writes the new
 * value into the local listing, so later comparisons use it.
 */
package com.rentalio.flexmls.results;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingUtil;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.ui.EditTextWithDummy;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * Dialog shown for editing a listing.
 */
public class EditListingFragment extends FullScreenDialog {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(EditListingFragment.class);

    /**
     * Chooses which value save sends and which value onChangeSaved writes back; PRICE and
     * EXPIRATION_DATE are the cases the two switches handle.
     */
    private enum ChangeType {
        PRICE,
        EXPIRATION_DATE,
        PHOTO // not editable for now
    }

    /**
     * Passed to both display and hide, so the hide calls find the dialog that save showed.
     */
    private static final String EDIT_LISTING_PROGRESSBAR_TAG = "edit_listing_progressbar";

    private Listing listing;
    private View rootView;
    private Toolbar toolbar;

    private EditTextWithDummy priceEditText;
    private TextView dateTextView;

    /**
     * The last price that parsed, in whole currency units, written by validatePrice.
     */
    private long newListPrice;
    /**
     * Milliseconds since the epoch of the chosen expiration date, as returned by Date.getTime.
     */
    private long newExpirationDate;

    /**
     * The "listing" key is shared with onSaveInstanceState and onCreate, so all three must change
     * together.
     */
    public static EditListingFragment newInstance(Listing listing) {
        EditListingFragment fragment = new EditListingFragment();

        Bundle args = new Bundle();
        args.putParcelable("listing", listing);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the listing along with any edits onChangeSaved has already applied, so a
        // recreated dialog shows the saved values.
        outState.putParcelable("listing", listing);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArgs(savedInstanceState);

        if (args != null) {
            listing = args.getParcelable("listing");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_edit_listing, container, false);

        initToolbar(rootView);
        initViews(rootView);

        return rootView;
    }

    private void initToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Closing sends nothing; changes already saved stay on the server.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setTitle(R.string.edit_listing);
    }

    private void initViews(View rootView) {
        ImageView photoView = (ImageView) rootView.findViewById(R.id.thumb_image_view);
        String uri = ListingUtil.getPhotoUri(listing, "Uri300");
        UiUtil.loadImage(getActivity(), uri, photoView);

        TextView priceView = (TextView) rootView.findViewById(R.id.price_text_view);
        priceView.setText(listing.getPrice(true));

        TextView addressOneView = (TextView) rootView.findViewById(R.id.address_line_one_text_view);
        addressOneView.setText(listing.getAddressLineOne());
        TextView addressTwoView = (TextView) rootView.findViewById(R.id.address_line_two_text_view);
        addressTwoView.setText(listing.getAddressLineTwo());

        TextView statusView = (TextView) rootView.findViewById(R.id.status_text_view);
        statusView.setText(listing.getStatus());

        TextView detailsView = (TextView) rootView.findViewById(R.id.quick_details_text_view);
        detailsView.setText(listing.getQuickDetails());

        View moreActionsView = rootView.findViewById(R.id.more_actions_button);
        // This dialog offers no further actions, so the button is hidden.
        moreActionsView.setVisibility(View.GONE);

        // Permissions are kept on the listing as a JSON string and parsed each time the views are
        // built.
        Gson gson = new Gson();
        Listing.Permissions listingPermissions = gson.fromJson(
                listing.getPermissionsJson(), Listing.Permissions.class);
        Listing.Permissions.EditableSettings editableSettings =
                listingPermissions.getEditableSettings();

        if (editableSettings.isPriceChange()) {
            initListPriceView(rootView);
        }

        // The status-change permission gates only the expiration date editor.
        if (editableSettings.isStatusChange()) {
            // won't allow change of status from here, just expiration date
            initExpirationDateView(rootView);
        }
    }

    private void initListPriceView(View rootView) {
        priceEditText = (EditTextWithDummy) rootView.findViewById(R.id.price_edit_text);
        priceEditText.setDummyView(rootView.findViewById(R.id.dummy_view));

        ((View) priceEditText.getParent()).setVisibility(View.VISIBLE);
        // Currency symbol of the default locale; the same symbol is stripped again in
        // validatePrice.
        final String currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
        // The price is shown rounded to whole units with grouping, for example "$250,000" for
        // 250000 in a US locale.
        String initialText = String.format(
                "%s" + "%,.0f", currencySymbol, listing.getListPrice());
        priceEditText.setText(initialText);

        priceEditText.addTextChangedListener(new TextWatcher() {
            // The text this watcher last wrote; it starts empty, so the first edit is always
            // reformatted.
            private String current = "";

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the text the watcher itself just set, which would otherwise be handled
                // again.
                if (!priceEditText.getText().toString().equals(current)) {
                    // Detached while setting the text, so setText below does not call this method
                    // again; it is reattached afterwards.
                    priceEditText.removeTextChangedListener(this);

                    // Text that fails to parse is left as typed, with no error shown while typing.
                    if (validatePrice(false)) {
                        // Keeps the cursor's distance from the end. For example, "$100" plus a
                        // typed "0" at the end gives "$1000": length 5, selection 5, distance 0.
                        // The reformatted "$1,000" has length 6, so the cursor lands at 6, still
                        // at the end despite the added comma.
                        int cursorPos = priceEditText.getText().length() - priceEditText.getSelectionStart();
                        current = String.format("%s%,d", currencySymbol, newListPrice);

                        priceEditText.setText(current);

                        int newCursorPos = current.length() - cursorPos;
                        priceEditText.setSelection(Math.max(0, newCursorPos));
                    }

                    priceEditText.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        priceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validatePrice(true)) {
                        // Saves only a real change, compared in whole units: typing "$250,000"
                        // over a stored 250000.0 sends nothing.
                        if (newListPrice != (long) listing.getListPrice()) {
                            save(ChangeType.PRICE);
                        }
                    }

                    // Runs after every Done, whether or not anything was saved.
                    UiUtil.showKeyboard(getActivity(), v, 0, false);
                }

                // Every editor action is reported as handled, not only Done.
                return true;
            }
        });
    }

    private void initExpirationDateView(View rootView) {
        dateTextView = (TextView) rootView.findViewById(R.id.date_text_view);

        ((View) dateTextView.getParent()).setVisibility(View.VISIBLE);
        final DateFormat dateFormat = DateFormat.getDateInstance();

        // Starts at the stored date so that datePicked can tell whether the date changed.
        newExpirationDate = listing.getExpirationDate();
        final Date date = new Date(newExpirationDate);
        dateTextView.setText(dateFormat.format(date));
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the date captured when this view was built.
                new DatePickerDialogHelper().showDatePickerDialog(date, new DatePickerDialogHelper.DatePickerCallback() {
                    @Override
                    public void datePicked(Date dateObj) {
                        newExpirationDate = dateObj.getTime();
                        dateTextView.setText(dateFormat.format(dateObj));

                        // Picking the date that is already stored sends no request.
                        if (newExpirationDate != listing.getExpirationDate()) {
                            save(ChangeType.EXPIRATION_DATE);
                        }
                    }
                });
            }
        });
    }

    /**
     * On success, sets newListPrice and returns true; on failure, leaves newListPrice as it was
     * and shows an error dialog only when displayError is true. For example, "$1,234.56" becomes
     * "1234.56", which is stored as 1234.
     */
    private boolean validatePrice(boolean displayError) {
        boolean validated = false;

        try {
            // clean it up by removing any currency symbol or grouping (comma) characters
            final String currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
            // Whatever remains after stripping, such as spaces, letters or an empty string, makes
            // the parse throw, and the price counts as invalid. Cents after a decimal point are
            // dropped, as the price is saved in whole units.
            String price = priceEditText.getText().toString().replaceAll("[" + currencySymbol + ",]", "");

            newListPrice = new BigDecimal(price).longValue();
            validated = true;
        } catch (NumberFormatException ne) {
            if (displayError) {
                GenericDialog.newInstance(
                        getString(R.string.format_error),
                        getString(R.string.listing_price_format_error)).show(getFragmentManager());
            }
        }

        return validated;
    }

    private void save(final ChangeType changeType) {
        Listing.EditListingRequest request = new Listing.EditListingRequest();

        switch (changeType) {
            case PRICE:
                request.setListPrice(newListPrice);
                break;
            case EXPIRATION_DATE:
                // A date change also sends the listing's current price, truncated to whole units.
                request.setListPrice((long) listing.getListPrice()); // default
                request.setExpirationDate(newExpirationDate);
                break;
        }

        // Shown before the call; either doHandleResult, through onChangeSaved, or callFailed hides
        // it.
        ProgressBarDialog.display(getFragmentManager(), EDIT_LISTING_PROGRESSBAR_TAG);
        CallExecutor.getInstance().executeCall(
                new BaseCallback<SparkResponse>(
                        FlexMlsServiceFactory.instance().getEmissaryApiService().
                                updateListing(listing.getId(), request.getSparkRequest())) {
                    @Override
                    protected void doHandleResult(SparkResponse response) {
                        onChangeSaved(changeType);
                    }

                    @Override
                    protected void callFailed(Throwable t) {
                        // On failure only the progress dialog is removed; the local listing is
                        // unchanged, so the same edit will be attempted again.
                        ProgressBarDialog.hide(getFragmentManager(), EDIT_LISTING_PROGRESSBAR_TAG);
                    }
                }
        );
    }

    /**
     * Runs only after the server accepted the change. It writes the new value into the local
     * listing, so the comparisons in the price and date listeners, and the saved state, match what
     * was saved.
     */
    private void onChangeSaved(ChangeType changeType) {
        ProgressBarDialog.hide(getFragmentManager(), EDIT_LISTING_PROGRESSBAR_TAG);

        GenericDialog.newInstance(getString(R.string.listing_updated_title),
                getString(R.string.listing_updated_message)).show(getFragmentManager());

        // update local listing
        switch (changeType) {
            case PRICE:
                listing.setListPrice(newListPrice);
                break;
            case EXPIRATION_DATE:
                listing.setExpirationDate(newExpirationDate);
                break;
        }
    }
}
