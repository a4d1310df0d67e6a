/*
 * Shows a details screen for either a contact record or an account of user type "Member" or
 * "Office". onResume, and onCreateView after a restore, pass stored ids to loadIfPossible, which
 * fetches whichever record is still missing through the Emissary API service. Each success
 * callback stores the record and fills the views through initContactViews or initAccountViews, and
 * both of those end in loadComplete to dismiss the progress dialog and reveal the main layout.
 * Contact mode hides the listing and office sections and keeps the collections and searches links;
 * account mode does the reverse. Taps go through onClick, which opens results, carts or saved
 * searches through NavManager.
 */
package com.rentalio.flexmls.people;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.ContactInfo;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.api.StandardStatusName;
import com.rentalio.flexmls.api.SystemSearchInfo;
import com.rentalio.flexmls.collections.ContactCartsFragment;
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.common.ProgressBarDialog;
import com.rentalio.flexmls.filter.AccountFilterBuilder;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.nav.MainNavTab;
import com.rentalio.flexmls.nav.NavManager;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.search.MySearchesFragment;
import com.rentalio.flexmls.util.CircleTransformation;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.rentalio.flexmls.util.NavFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Both the contact and the account variant share one layout, one progress dialog and this fragment
 * as the click listener for the four navigation links wired in initListeners.
 */
public class AgentOfficeContactDetailsFragment extends NavFragment implements View.OnClickListener {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(AgentOfficeContactDetailsFragment.class);

    private static final String TYPE_PRIMARY = "Primary";
    private static final String IMAGE_TYPE_PHOTO = "Photo";
    private static final String IMAGE_TYPE_LOGO = "Logo";
    private static final String PHONE_TYPE_MOBILE = "Mobile";


    /**
     * Returns the first image whose type matches exactly (case-sensitive), or null when none does;
     * callers use null to fall back to initials.
     */
    private static AccountInfo.ImageInfo findFirstImageWithType(AccountInfo accountInfo, String type) {
        AccountInfo.ImageInfo imageInfo = null;
        for (AccountInfo.ImageInfo info : accountInfo.getImageInfos()) {
            if(info.getType().equals(type)) {
                imageInfo = info;
                break;
            }
        }
        return imageInfo;
    }

    /**
     * Both stay null until a loadIfPossible callback fills them; null is what lets loadIfPossible
     * request the record, and getTitle and onClick read whichever is set.
     */
    private ContactInfo contactInfo;
    private AccountInfo accountInfo;

    private TextView websiteTextView;
    private TextView nameTextView;
    private TextView officeNameTextView;
    private TextView officeLocationTextView;
    private ImageView officeLogoImageView;
    private TextView officeInitialsTextView;
    private TextView profileTextView;
    private ImageView profileImageView;
    private LinearLayout mainLayout;
    private ViewGroup phoneLayoutContent;
    private ViewGroup emailLayoutContent;
    private ViewGroup addressLayoutContent;
    private TextView agentListingsTextView;
    private TextView officeListingsTextView;
    private TextView contactCollectionsTextView;
    private TextView contactSearchesTextView;
    private ViewGroup agentListingsLayout;
    private ViewGroup officeListingsLayout;
    private ViewGroup collectionsLayout;
    private ViewGroup searchesLayout;
    private ViewGroup officeLayout;
    private LinearLayout phoneLayout;
    private LinearLayout emailLayout;
    private LinearLayout addressLayout;

    /**
     * Kept from onCreateView so the row builders can inflate later from async callbacks; they must
     * not run before onCreateView has stored it.
     */
    private LayoutInflater inflater;
    /**
     * Holds the dialog from the most recent block(true) so that block(false) can dismiss it.
     */
    private ProgressBarDialog progressBarDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // After recreation the ids saved in onSaveInstanceState trigger a fetch here; onResume
        // calls loadIfPossible again with the argument ids, and the null checks on the loaded
        // fields limit fetching to records that are not yet loaded.
        if (savedInstanceState != null) {
            String accountId = savedInstanceState.getString("account_id","");
            String contactId = savedInstanceState.getString("contact_id","");
            loadIfPossible(contactId, accountId);
        }

        setHasOptionsMenu(true);
        this.inflater = inflater;

        View v = inflater.inflate(R.layout.agent_office_contact_details, container, false);

        agentListingsLayout = (ViewGroup)v.findViewById(R.id.agent_listings_layout);
        officeListingsLayout = (ViewGroup)v.findViewById(R.id.office_listings_layout);

        collectionsLayout = (ViewGroup)v.findViewById(R.id.contact_collections_layout);
        contactCollectionsTextView = (TextView)collectionsLayout.findViewById(R.id.contact_collections_text_view);

        searchesLayout = (ViewGroup)v.findViewById(R.id.contact_searches_layout);
        contactSearchesTextView = (TextView)searchesLayout.findViewById(R.id.contact_searches_text_view);

        profileTextView = (TextView)v.findViewById(R.id.profile_text_view);
        profileImageView = (ImageView)v.findViewById(R.id.profile_image);
        nameTextView = (TextView)v.findViewById(R.id.name_text_view);
        websiteTextView = (TextView)v.findViewById(R.id.website);

        officeLayout = (ViewGroup)v.findViewById(R.id.office_layout);
        officeInitialsTextView = (TextView)v.findViewById(R.id.office_initials_text_view);
        officeLogoImageView = (ImageView)v.findViewById(R.id.office_logo);
        officeNameTextView = (TextView)v.findViewById(R.id.office_name);
        officeLocationTextView = (TextView)v.findViewById(R.id.office_location);

        mainLayout = (LinearLayout)v.findViewById(R.id.main_layout);
        agentListingsTextView = (TextView)v.findViewById(R.id.agent_listings_text_view);
        officeListingsTextView = (TextView)v.findViewById(R.id.office_listings_text_view);

        phoneLayout = (LinearLayout)v.findViewById(R.id.phone_layout);
        phoneLayoutContent = (ViewGroup)v.findViewById(R.id.phone_layout_content);

        emailLayout = (LinearLayout)v.findViewById(R.id.email_layout);
        emailLayoutContent = (ViewGroup)v.findViewById(R.id.email_layout_content);

        addressLayout = (LinearLayout)v.findViewById(R.id.address_layout);
        addressLayoutContent = (ViewGroup)v.findViewById(R.id.address_layout_content);

        // The progress dialog and the hidden main layout stay until loadComplete runs once a
        // contact or account is loaded.
        block(true);
        mainLayout.setVisibility(View.GONE);
        initListeners();
        // If a record is already held when the view is rebuilt, the views are filled at once;
        // those init methods end in loadComplete, which undoes the block and GONE just applied.
        if (contactInfo != null) {
            initContactViews();
        }
        if (accountInfo != null) {
            initAccountViews();
        }
        return v;
    }



    /**
     * Fills the screen for a contact; contacts have no photo, office or listings, so those parts
     * are hidden and the initials badge is always shown.
     */
    private void initContactViews() {
        agentListingsLayout.setVisibility(View.GONE);
        officeListingsLayout.setVisibility(View.GONE);
        officeLayout.setVisibility(View.GONE);
        // Initials come from the given and family names, with the display name also passed to
        // GeneralUtil.getInitials.
        initInitials(contactInfo.getGivenName(), contactInfo.getFamilyName(), contactInfo.getDisplayName(), profileTextView);
        profileTextView.setVisibility(View.VISIBLE);
        profileImageView.setVisibility(View.GONE);
        nameTextView.setText(contactInfo.getDisplayName());

        initPhoneViews(phoneLayout, phoneLayoutContent, contactInfo);
        initEmailViews(emailLayout, emailLayoutContent, contactInfo);

        // Contacts never show addresses, so the section is hidden without inflating rows.
        addressLayout.setVisibility(View.GONE);
        loadComplete();
    }

    /**
     * Fills the screen for an account; the contact-only collections and searches links are hidden
     * first.
     */
    private void initAccountViews() {
        collectionsLayout.setVisibility(View.GONE);
        searchesLayout.setVisibility(View.GONE);

        // A "Photo" image is preferred and loaded as a circle; without one, the initials badge
        // takes its place.
        AccountInfo.ImageInfo photoInfo = findFirstImageWithType(accountInfo, IMAGE_TYPE_PHOTO);
        if (photoInfo != null) {
            initPhoto(photoInfo, profileImageView);
            profileTextView.setVisibility(View.GONE);
            profileImageView.setVisibility(View.VISIBLE);
        } else {
           initInitials(accountInfo.getFirstName(), accountInfo.getLastName(), accountInfo.getName(), profileTextView);
            profileTextView.setVisibility(View.VISIBLE);
            profileImageView.setVisibility(View.GONE);
        }
        nameTextView.setText(accountInfo.getName());

        // Only the first website entry is used, and only its host part is displayed, while a tap
        // opens the full parsed URI; with an empty website list the view is left as laid out.
        if(accountInfo.getWebsiteInfos().size() > 0) {
            String uriString = accountInfo.getWebsiteInfos().get(0).getUri();
            if(uriString != null) {
                final Uri uri = Uri.parse(uriString);
                websiteTextView.setText(uri.getHost());
                websiteTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        IntentHelper.openUri(uri, getActivity());
                    }
                });
            } else {
                websiteTextView.setVisibility(View.GONE);
            }
        }

        // A Member's logo belongs to their office, so the office account is fetched by office id.
        // Logo and initials are set INVISIBLE, keeping their space, until the response lets
        // updateOfficeLogo show one of them; on failure both stay invisible.
        if ("Member".equals(accountInfo.getUserType())) {
            officeLogoImageView.setVisibility(View.INVISIBLE);
            officeInitialsTextView.setVisibility(View.INVISIBLE);
            FlexMlsServiceFactory.instance().getEmissaryApiService().getAccount(accountInfo.getOfficeId(), new Callback<SparkResponse<AccountInfo>>() {
                @Override
                public void success(SparkResponse<AccountInfo> accountInfoSparkResponse, Response response) {
                    AccountInfo officeInfo = accountInfoSparkResponse.getResponseData().getResults().get(0);
                    updateOfficeLogo(officeInfo);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), retrofitError);
                }

            });
        } else {
            // For a non-Member account the account itself supplies the logo.
            updateOfficeLogo(accountInfo);
        }
        officeNameTextView.setText(accountInfo.getOffice());
        List<AccountInfo.AddressInfo> addressInfos = accountInfo.getAddressInfos();
        if (addressInfos != null && addressInfos.size() > 0) {
            // The short location uses only the first address, its city and region put into the
            // address_pattern_short string.
            String shortLocation = String.format(getActivity().getString(R.string.address_pattern_short), addressInfos.get(0).getCity(), addressInfos.get(0).getRegion());
            officeLocationTextView.setText(shortLocation);
        }

        // Listing links are only offered on the first screen of the People tab
        final boolean agentOfficeListingsNavigable = NavManager.instance().getCurrentTab() == MainNavTab.PEOPLE && getBackStackEntry().getPosition() == 1;
        // Member with navigable listings shows both the agent and office listing links; Office
        // shows only the office link; any other case, or a screen that is not navigable, hides
        // both.
        if(accountInfo.getUserType().equals("Member") && agentOfficeListingsNavigable) {
            agentListingsLayout.setVisibility(View.VISIBLE);
            officeListingsLayout.setVisibility(View.VISIBLE);
        } else if(accountInfo.getUserType().equals("Office") && agentOfficeListingsNavigable) {
            agentListingsLayout.setVisibility(View.GONE);
            officeListingsLayout.setVisibility(View.VISIBLE);
        } else {
            agentListingsLayout.setVisibility(View.GONE);
            officeListingsLayout.setVisibility(View.GONE);
        }

        // These account variants build rows from the account's lists, not from the contact fields.
        initPhoneViews(phoneLayout, phoneLayoutContent);
        initEmailViews(emailLayout, emailLayoutContent);
        initAddressViews(addressLayout, addressLayoutContent);

        loadComplete();
    }

    /**
     * Contact variant: at most two rows, primary then mobile, each skipped when null or empty.
     * When neither exists the section is hidden; otherwise its visibility is left as laid out.
     */
    private void initPhoneViews(ViewGroup phoneLayout, ViewGroup phoneLayoutContent, ContactInfo contactInfo) {
        phoneLayoutContent.removeAllViews();
        if (contactInfo.getPrimaryPhoneNumber() != null && contactInfo.getPrimaryPhoneNumber().length() > 0) {
            phoneLayoutContent.addView(createPhoneView(TYPE_PRIMARY, contactInfo.getPrimaryPhoneNumber()));
        }

        if (contactInfo.getMobilePhoneNumber() != null && contactInfo.getMobilePhoneNumber().length() > 0) {
            phoneLayoutContent.addView(createPhoneView(PHONE_TYPE_MOBILE, contactInfo.getMobilePhoneNumber()));
        }

        if (phoneLayoutContent.getChildCount() == 0) {
            phoneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the primary email is shown for contacts; an empty or null value leaves no rows and
     * hides the section.
     */
    private void initEmailViews(ViewGroup emailLayout, ViewGroup emailLayoutContent, ContactInfo contactInfo) {
        emailLayoutContent.removeAllViews();
        if (contactInfo.getPrimaryEmail() != null && contactInfo.getPrimaryEmail().length() > 0) {
            emailLayoutContent.addView(createEmailView(TYPE_PRIMARY, contactInfo.getPrimaryEmail()));
        }

        if (emailLayoutContent.getChildCount() == 0) {
            emailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates with phoneLayout as the parent for layout params but without attaching; the caller
     * adds the row. The SMS button appears only when the type matches "Mobile" ignoring case, so a
     * server type "mobile" also gets it; every row gets a dial button.
     */
    private View createPhoneView(String type, final String number) {
        View phoneView = inflater.inflate(R.layout.contact_phone_layout, phoneLayout,false);
        TextView phoneTypeTextView = (TextView)phoneView.findViewById(R.id.type_text_view);
        TextView phoneNumberTextView = (TextView)phoneView.findViewById(R.id.phone_number);
        ImageView textMessageImageView = (ImageView)phoneView.findViewById(R.id.text_message_image_view);
        ImageView phoneImageView = (ImageView)phoneView.findViewById(R.id.phone_call_image_view);
        phoneTypeTextView.setText(type);
        phoneNumberTextView.setText(number);
        if(type.equalsIgnoreCase(PHONE_TYPE_MOBILE)) {
            textMessageImageView.setVisibility(View.VISIBLE);
            textMessageImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHelper.composeMmsMessage("", null, getActivity(), number);
                }
            });
        } else {
            textMessageImageView.setVisibility(View.GONE);
        }
        phoneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.dialPhoneNumber(number, getActivity());
            }
        });
        return phoneView;
    }

    /**
     * Account variant: one row per PhoneInfo in list order. Visibility is set both ways here
     * because the same section may have been hidden by an earlier fill.
     */
    private void initPhoneViews(ViewGroup phoneLayout, ViewGroup phoneLayoutContent) {
        phoneLayoutContent.removeAllViews();
        List<AccountInfo.PhoneInfo> phoneInfos = accountInfo.getPhoneInfos();
        if (phoneInfos != null && phoneInfos.size() > 0) {
            for (AccountInfo.PhoneInfo phoneInfo : phoneInfos) {
                View phoneView = createPhoneView(phoneInfo.getType(), phoneInfo.getNumber());
                phoneLayoutContent.addView(phoneView);
            }
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One row per EmailInfo in list order; visibility is set explicitly either way, as for phones.
     */
    private void initEmailViews(ViewGroup emailLayout, ViewGroup emailLayoutContent) {
        emailLayoutContent.removeAllViews();
        List<AccountInfo.EmailInfo> emailInfos = accountInfo.getEmailInfos();
        if (emailInfos != null && emailInfos.size() > 0) {
            for (AccountInfo.EmailInfo emailInfo : emailInfos) {
                View emailView = createEmailView(emailInfo.getType(), emailInfo.getAddress());
                emailLayoutContent.addView(emailView);
            }
            emailLayout.setVisibility(View.VISIBLE);
        } else {
            emailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the address text opens an email composer addressed only to this address, with an
     * empty subject.
     */
    private View createEmailView(String type, final String address) {
        View emailView = inflater.inflate(R.layout.contact_line_item_layout, emailLayout, false);
        TextView typeTextView = (TextView)emailView.findViewById(R.id.type_text_view);
        TextView detailsTextView = (TextView)emailView.findViewById(R.id.details_text_view);
        typeTextView.setText(type);
        detailsTextView.setText(address);
        detailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] emailAddresses = {address};
                IntentHelper.composeEmail(emailAddresses, "", null, getActivity());
            }
        });
        return emailView;
    }

    /**
     * Each address first gets the two-line pattern (street1, city, region, postal code). If
     * street2 is non-null, even an empty string, that text is replaced with the three-line pattern
     * and the view is set to three lines.
     */
    private void initAddressViews(ViewGroup addressLayout, ViewGroup addressLayoutContent) {
        addressLayoutContent.removeAllViews();
        List<AccountInfo.AddressInfo> addressInfos = accountInfo.getAddressInfos();
        if (addressInfos != null && addressInfos.size() > 0) {
            for (AccountInfo.AddressInfo addressInfo : addressInfos) {
                View emailView = inflater.inflate(R.layout.contact_line_item_layout, addressLayout, false);
                TextView typeTextView = (TextView)emailView.findViewById(R.id.type_text_view);
                TextView detailsTextView = (TextView)emailView.findViewById(R.id.details_text_view);
                typeTextView.setText(addressInfo.getType());
                detailsTextView.setLines(2);
                String addressWithTwoLines = getActivity().getString(R.string.address_pattern_two_lines);
                detailsTextView.setText(String.format(addressWithTwoLines, addressInfo.getStreet1(), addressInfo.getCity(), addressInfo.getRegion(), addressInfo.getPostalCode()));
                if (addressInfo.getStreet2() != null) {
                    String addressWithThreeLines = getActivity().getString(R.string.address_pattern_three_lines);
                    detailsTextView.setLines(3);
                    detailsTextView.setText(String.format(addressWithThreeLines, addressInfo.getStreet1(), addressInfo.getStreet2(), addressInfo.getCity(), addressInfo.getRegion(), addressInfo.getPostalCode()));
                }
                addressLayoutContent.addView(emailView);
            }
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picasso loads the image asynchronously and crops it to a circle, so the view can show its
     * previous content until the load finishes.
     */
    private void initPhoto(AccountInfo.ImageInfo photoInfo, ImageView imageView) {
        Uri imageUri = Uri.parse(photoInfo.getUri());
        Picasso.with(getActivity()).
                load(imageUri).
                transform(new CircleTransformation()).
                into(imageView);
    }

    private void initInitials(String firstName, String lastName, String fullName, TextView textView) {
        textView.setText(GeneralUtil.getInitials(firstName, lastName, fullName));
    }

    private void initListeners() {
        agentListingsTextView.setOnClickListener(this);
        officeListingsTextView.setOnClickListener(this);
        contactCollectionsTextView.setOnClickListener(this);
        contactSearchesTextView.setOnClickListener(this);
    }

    /**
     * For a Member this receives the fetched office account; for an Office it receives the account
     * itself. The logo comes from officeInfo, but the fallback initials always use this fragment's
     * accountInfo office name, passed as the first name with empty last and full names.
     */
    private void updateOfficeLogo(AccountInfo officeInfo) {
        AccountInfo.ImageInfo logoInfo = findFirstImageWithType(officeInfo, IMAGE_TYPE_LOGO);
        if (logoInfo != null) {
            initPhoto(logoInfo, officeLogoImageView);
            officeLogoImageView.setVisibility(View.VISIBLE);
            officeInitialsTextView.setVisibility(View.INVISIBLE);
        } else {
            initInitials(accountInfo.getOffice(), "", "", officeInitialsTextView);
            officeLogoImageView.setVisibility(View.INVISIBLE);
            officeInitialsTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ids are saved; the records are fetched again after recreation rather than restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(accountInfo != null) {
            outState.putString("account_id", accountInfo.getId());
        }
        if(contactInfo != null) {
            outState.putString("contact_id", contactInfo.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty default marks an absent id, which loadIfPossible skips.
        Bundle args = getArgs();
        String accountId = args.getString("account_id","");
        String contactId = args.getString("contact_id","");
        loadIfPossible(contactId, accountId);
    }

    /**
     * Each record is fetched only when it is still null and its id is non-empty, so both can be
     * requested if both ids are present. Success stores the first result, fills the views, which
     * dismisses the dialog, and refreshes the action bar because the title depends on the loaded
     * record. Failure reports the error and dismisses the dialog, leaving the main layout hidden.
     */
    private void loadIfPossible(String contactId, String accountId) {
        if(contactInfo == null && contactId !=null && contactId.length() > 0) {
            FlexMlsServiceFactory.instance().getEmissaryApiService().getContact(contactId, new Callback<SparkResponse<ContactInfo>>() {
                @Override
                public void success(SparkResponse<ContactInfo> sparkContactSparkResponse, Response response) {
                    contactInfo = sparkContactSparkResponse.getResponseData().getResults().get(0);
                    initContactViews();

                    NavManager.instance().updateActionBar(AgentOfficeContactDetailsFragment.this);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), retrofitError);
                    block(false);
                }
            });
        }
        if(accountInfo == null && accountId != null && accountId.length() > 0) {
            FlexMlsServiceFactory.instance().getEmissaryApiService().getAccount(accountId, new Callback<SparkResponse<AccountInfo>>() {
                @Override
                public void success(SparkResponse<AccountInfo> sparkContactSparkResponse, Response response) {
                    accountInfo = sparkContactSparkResponse.getResponseData().getResults().get(0);
                    initAccountViews();
                    NavManager.instance().updateActionBar(AgentOfficeContactDetailsFragment.this);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), retrofitError);
                    block(false);
                }
            });
        }
    }

    /**
     * The single point where the content becomes visible; it is reached only at the end of
     * initContactViews and initAccountViews.
     */
    private void loadComplete() {
        block(false);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds an Active-only search limited to the given account through AccountFilterBuilder, then
     * configures the current tab's results helper. reset runs first so the title, the cleared
     * status and type selections, the filter clause and the sort are applied to a reset helper.
     * The "+" prefix sorts by CurrentPrice ascending. Navigation to ResultsFragment happens last,
     * after the helper is set up.
     */
    private void showListingForAccount(AccountInfo accountInfo) {
        SystemSearchInfo searchInfo = new SystemSearchInfo();
        searchInfo.setDefaultMlsStatus(new String[]{StandardStatusName.Active.name()});
        AccountFilterBuilder accountFilterBuilder = new AccountFilterBuilder(accountInfo, searchInfo);
        ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().getHelperForCurrentTab();
        viewResultsHelper.reset();
        viewResultsHelper.setFilterTitle(("Member".equals(accountInfo.getUserType())) ?
                getString(R.string.agent_listings) : getString(R.string.office_listings));
        viewResultsHelper.setSelectedPropertyStatuses(new ArrayList<String>());
        viewResultsHelper.setSelectedPropertyTypes(new LinkedList<String>());
        viewResultsHelper.setSimpleFilterString(accountFilterBuilder.buildFilterClause());
        viewResultsHelper.setSortOrder("+" + StandardFieldName.CurrentPrice.name());
        viewResultsHelper.setFilterOrigin(SearchFilterOrigin.DO_NOT_CARE);
        NavManager.instance().updateNav(ResultsFragment.class);
    }

    /**
     * Dispatches the four links wired in initListeners. The listing links exist only in account
     * mode and the collection and search links only in contact mode, which decides whether
     * accountInfo or contactInfo is read.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agent_listings_text_view :
                showListingForAccount(accountInfo);
                break;
            case R.id.office_listings_text_view :
                // An Office lists its own listings directly; for a Member the office account is
                // fetched first, under the progress dialog, and its listings are shown instead.
                if ("Office".equals(accountInfo.getUserType())) {
                   showListingForAccount(accountInfo);
                } else {
                    block(true);
                    FlexMlsServiceFactory.instance().getEmissaryApiService().getAccount(accountInfo.getOfficeId(), new Callback<SparkResponse<AccountInfo>>() {

                        @Override
                        public void success(SparkResponse<AccountInfo> accountInfoSparkResponse, Response response) {
                            showListingForAccount(accountInfoSparkResponse.getResponseData().getResults().get(0));
                            block(false);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), retrofitError);
                            block(false);
                        }

                    });
                }
                break;
            case R.id.contact_collections_text_view:
                Bundle bundle = new Bundle();
                // The title is the contact_collections format filled with the contact's display
                // name, or "Contact" when it has none.
                bundle.putString("title", buildContactTitle(R.string.contact_collections));
                bundle.putString("contact_id", contactInfo.getId());
                NavManager.instance().updateNav(ContactCartsFragment.class, bundle);
                break;
            case R.id.contact_searches_text_view:
                bundle = new Bundle();
                // The "contact" tag and the contact id together make the searches screen show this
                // contact's saved searches.
                bundle.putString("saved_search_tag", "contact");
                bundle.putString("title", buildContactTitle(R.string.contact_saved_search));
                bundle.putString("contact_id", contactInfo.getId());
                NavManager.instance().updateNav(MySearchesFragment.class, bundle);
                break;
        }

    }

    /**
     * Returns an empty string until a record loads, which is why both load callbacks refresh the
     * action bar.
     */
    public String getTitle() {
        return getTitleIfPossible();
    }

    public boolean isSubFragment() {
        return true;
    }

    /**
     * The account takes precedence: "Office" gives the office title and any other user type the
     * member title; with only a contact the contact title is used; with neither, an empty string.
     */
    private String getTitleIfPossible() {
        return (accountInfo != null) ?
                ("Office".equals(accountInfo.getUserType()) ? getString(R.string.office) : getString(R.string.member)) :
                (contactInfo != null) ? getString(R.string.contact) :
                        "";

    }

    /**
     * true shows a new progress dialog and keeps it; false dismisses the kept dialog if there is
     * one, so an early false is harmless.
     */
    private void block(boolean block) {
        if(block) {
            progressBarDialog = DialogHelper.getInstance().showProgressBarDialog(getActivity());
        } else {
            if(progressBarDialog != null) {
                progressBarDialog.dismiss();
            }

        }
    }

    /**
     * The resource is a format string with one placeholder, filled with the contact's display name
     * or with "Contact" when that is null.
     */
    private String buildContactTitle(int resourceId) {
        String contactName = contactInfo.getDisplayName();
        if(contactName == null) {
            contactName = "Contact";
        }
        return String.format(getString(resourceId), contactName);
    }
}
