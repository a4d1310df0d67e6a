/*
 * Shows one person's details in a full-screen dialog, for either a saved contact or a member or
 * office account, and links an account to its listings. onCreateView reads the contact and account
 * ids, binds every view, and hides the content and toolbar. Each onResume calls loadIfPossible,
 * which fetches the contact when a contact id is given and otherwise the account. On success it
 * fills the views through initContactViews or initAccountViews, both of which end in loadComplete
 * to hide the progress dialog and reveal the content. The listing links fill the shared
 * MEMBER_LISTINGS results helper and then open a ResultsFragment.
 */
package com.rentalio.flexmls.common;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.BaseAccountInfo;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.ContactInfo;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.filter.AccountFilterBuilder;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.navigation.NavUtil;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.results.ResultsFragment;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.ui.CircleTransformation;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.rentalio.flexmls.util.RetrofitCompletionCallback;
import com.google.common.base.Strings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base for the details dialog; newInstance builds the MemberContactDetailsFragment subclass.
 * Subclasses can override generateTitle, listingsNavigatable and updateLicenseView, which are
 * protected and called during view setup.
 */
public abstract class BaseMemberContactDetailsFragment extends FullScreenDialog implements View.OnClickListener {

	private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseMemberContactDetailsFragment.class);

	/**
	 * Matched exactly, case-sensitive, against ImageInfo.getType() by findFirstImageWithType:
	 * Photo for the profile image, Logo for the office logo.
	 */
	private static final String IMAGE_TYPE_PHOTO = "Photo";
	private static final String IMAGE_TYPE_LOGO = "Logo";

	/**
	 * Used as the row label text passed to UiUtil when building contact phone and email rows.
	 */
	private static final String PHONE_TYPE_MOBILE = "Mobile";

	private static final String TYPE_PRIMARY = "Primary";

	/**
	 * Shared by both block(true) and block(false), so hide finds the same progress dialog that
	 * display showed.
	 */
	private static final String PROGRESS_TAG = "member_contact_details_fragment_progress_bar";

	/**
	 * Filled from the argument bundle in onCreateView, defaulting to an empty string.
	 * loadIfPossible treats empty the same as absent.
	 */
	private String accountId;
	private String contactId;

	/**
	 * Null until a fetch succeeds. loadIfPossible only fetches while these are null, so a loaded
	 * screen is not refetched on later resumes.
	 */
	protected AccountInfo accountInfo;
	protected ContactInfo contactInfo;

	private ViewGroup agentListingsLayout;
	private ViewGroup officeListingsLayout;

	private TextView profileTextView;
	private ImageView profileImageView;
	private TextView nameTextView;
	private TextView websiteTextView;
	private ViewGroup officeLayout;

	private ImageView officeLogoImageView;
	private TextView officeInitialsTextView;
	private TextView officeNameTextView;
	private TextView officeLocationTextView;

	private LinearLayout mainLayout;
	private TextView agentListingsTextView;
	private TextView officeListingsTextView;
	private LinearLayout phoneLayout;
	private ViewGroup phoneLayoutContent;
	private LinearLayout emailLayout;
	private ViewGroup emailLayoutContent;
	private LinearLayout addressLayout;
	private ViewGroup addressLayoutContent;
	private Toolbar toolbar;
	/**
	 * Kept from onCreateView because the address builders inflate rows after the network call
	 * returns, outside that method.
	 */
	private LayoutInflater inflater;

	/**
	 * The keys written here match those read in onCreateView and rewritten in onSaveInstanceState.
	 * Either id may be null or empty; the contact id wins whenever both are usable.
	 */
	public static MemberContactDetailsFragment newInstance(String contactId, String accountId) {
		MemberContactDetailsFragment returnFragment = new MemberContactDetailsFragment();
		Bundle initBundle = new Bundle();
		initBundle.putString("contact_id", contactId);
		initBundle.putString("account_id", accountId);
		returnFragment.setArguments(initBundle);
		return returnFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Iterate through all of the account images and find the first one with the
	 * given type.
	 * 
	 * @param accountInfo
	 *            The account with images.
	 * @param type
	 *            The type of image to find.
	 * @return The first matching ImageInfo, or null if none exists.
	 */
	private static BaseAccountInfo.ImageInfo findFirstImageWithType(AccountInfo accountInfo, String type) {
		BaseAccountInfo.ImageInfo returnInfo = null;
		// Walks the list in order and stops at the first exact type match. When the list has no
		// match, the caller gets null and falls back to initials.
		for (BaseAccountInfo.ImageInfo curImage : accountInfo.getImageInfos()) {
			if (curImage.getType().equals(type)) {
				returnInfo = curImage;
				break;
			}
		}
		return returnInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Always call the base method first.
		super.onCreateView(inflater, container, savedInstanceState);
		// Ids default to an empty string when a key is missing. That makes loadIfPossible take its
		// no-load branch and just hide the progress dialog.
		Bundle initBundle = getArgs(savedInstanceState);
		accountId = initBundle.getString("account_id", "");
		contactId = initBundle.getString("contact_id", "");

		// Inflate the layout for this fragment
		setHasOptionsMenu(true);
		this.inflater = inflater;
		View returnView = inflater.inflate(R.layout.member_contact_details, container, false);
		agentListingsLayout = (ViewGroup) returnView.findViewById(R.id.agent_listings_layout);
		officeListingsLayout = (ViewGroup) returnView.findViewById(R.id.office_listings_layout);
		profileTextView = (TextView) returnView.findViewById(R.id.profile_text_view);
		profileImageView = (ImageView) returnView.findViewById(R.id.profile_image);
		nameTextView = (TextView) returnView.findViewById(R.id.name_text_view);
		websiteTextView = (TextView) returnView.findViewById(R.id.website);
		officeLayout = (ViewGroup) returnView.findViewById(R.id.office_layout);
		officeInitialsTextView = (TextView) returnView.findViewById(R.id.office_initials_text_view);
		officeLogoImageView = (ImageView) returnView.findViewById(R.id.office_logo);
		officeNameTextView = (TextView) returnView.findViewById(R.id.office_name);
		officeLocationTextView = (TextView) returnView.findViewById(R.id.office_location);
		mainLayout = (LinearLayout) returnView.findViewById(R.id.main_layout);

		agentListingsTextView = (TextView) returnView.findViewById(R.id.agent_listings_text_view);
		officeListingsTextView = (TextView) returnView.findViewById(R.id.office_listings_text_view);
		phoneLayout = (LinearLayout) returnView.findViewById(R.id.phone_layout);
		phoneLayoutContent = (ViewGroup) returnView.findViewById(R.id.phone_layout_content);
		emailLayout = (LinearLayout) returnView.findViewById(R.id.email_layout);
		emailLayoutContent = (ViewGroup) returnView.findViewById(R.id.email_layout_content);
		addressLayout = (LinearLayout) returnView.findViewById(R.id.address_layout);
		addressLayoutContent = (ViewGroup) returnView.findViewById(R.id.address_layout_content);
		// The content stays hidden until loadComplete runs after data arrives, so empty or
		// half-filled views are never shown.
		mainLayout.setVisibility(View.GONE);
		initListeners();

		// initToolbar also hides the toolbar; it is shown only once generateTitle can name the
		// loaded record.
		initToolbar(returnView);
		return returnView;
	}

	/**
	 * The contact path hides the listing links and the office section. It always shows initials
	 * rather than a photo, and it fills rows with the ContactInfo overloads of the phone, email
	 * and address builders.
	 */
	private void initContactViews() {
		agentListingsLayout.setVisibility(View.GONE);
		officeListingsLayout.setVisibility(View.GONE);
		officeLayout.setVisibility(View.GONE);

		// Set and display the initials.
		initInitials(contactInfo.getGivenName(), contactInfo.getFamilyName(), contactInfo.getDisplayName(), profileTextView);
		profileTextView.setVisibility(View.VISIBLE);
		profileImageView.setVisibility(View.GONE);

		// Name info
		nameTextView.setText(contactInfo.getDisplayName());

		// Phone info
		initPhoneViews(phoneLayout, phoneLayoutContent, contactInfo);

		// Email info
		initEmailViews(emailLayout, emailLayoutContent, contactInfo);

		// Address info
		initAddressViews(addressLayout, addressLayoutContent, contactInfo);

		loadComplete();
	}

	/**
	 * Set the account views based on the account info. This should only be called
	 * once account info is available.
	 */
	private void initAccountViews() {
		// Photo info
		BaseAccountInfo.ImageInfo photoInfo = findFirstImageWithType(accountInfo, IMAGE_TYPE_PHOTO);
		// With a Photo image, Picasso loads it into the round image view and the initials view is
		// hidden. Otherwise the initials are built from first, last and display name.
		if (photoInfo != null) {
			// We have a photo
			initPhoto(photoInfo, profileImageView);
			profileTextView.setVisibility(View.GONE);
			profileImageView.setVisibility(View.VISIBLE);
		} else {
			// Show the initials
			initInitials(accountInfo.getFirstName(), accountInfo.getLastName(), accountInfo.getDisplayName(), profileTextView);
			profileTextView.setVisibility(View.VISIBLE);
			profileImageView.setVisibility(View.GONE);
		}

		// Name info
		nameTextView.setText(accountInfo.getName());

		// Website info
		if (accountInfo.getWebsiteInfos().size() > 0) {
			String websiteDescription = accountInfo.getWebsiteInfos().get(0).getUri();
			if (websiteDescription != null) {
				final Uri uri = Uri.parse(websiteDescription);
				websiteTextView.setText(uri.getHost());
				websiteTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentHelper.openUri(uri, getActivity());
					}
				});
			} else {
				websiteTextView.setVisibility(View.GONE);
			}
		}

		// Office info
		if (accountInfo.getLevel() == BaseAccountInfo.Level.MEMBER) {
			officeLogoImageView.setVisibility(View.INVISIBLE);
			officeInitialsTextView.setVisibility(View.INVISIBLE);

			// We need to get the office's account (since we currently have the
			// agent's).
			CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AccountInfo>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getAccount(accountInfo.getOfficeId())) {
				@Override
				protected void doHandleResult(SparkResponse<AccountInfo> response) {
					// The reply may arrive after the screen has closed; nothing is touched then.
					if (getActivity() == null || getActivity().isFinishing()) {
						// Don't do anything
					} else {
						// The first result is taken as the office. Passing true also fills the
						// parent license rows with the office's license.
						AccountInfo officeAccount = response.getResponseData().getResults().get(0);
						updateOfficeViews(officeAccount, true);
					}
				}
			});
		} else {
			// We currently have the office's account.
			updateOfficeViews(accountInfo, false);
		}

		// The office name and location come from the displayed account itself for both levels, so
		// they show before any office fetch returns.
		officeNameTextView.setText(accountInfo.getOffice());
		List<BaseAccountInfo.AddressInfo> addressInfos = accountInfo.getAddressInfos();
		// Only the first address is used, formatted with the short pattern from its city and
		// region.
		if (addressInfos != null && addressInfos.size() > 0) {
			String addressPattern = getActivity().getString(R.string.address_pattern_short);
			String addressDescription = String.format(addressPattern, addressInfos.get(0).getCity(), addressInfos.get(0).getRegion());
			officeLocationTextView.setText(addressDescription);
		}

		// MEMBER with navigation allowed shows both links; OFFICE with navigation allowed shows
		// only the office link. Every other case, including the MLS and COMPANY levels, hides
		// both.
		boolean isListingsMember = listingsNavigatable();
		if (accountInfo.getLevel() == BaseAccountInfo.Level.MEMBER && isListingsMember) {
			agentListingsLayout.setVisibility(View.VISIBLE);
			officeListingsLayout.setVisibility(View.VISIBLE);
		} else if (accountInfo.getLevel() == BaseAccountInfo.Level.OFFICE && isListingsMember) {
			agentListingsLayout.setVisibility(View.GONE);
			officeListingsLayout.setVisibility(View.VISIBLE);
		} else {
			agentListingsLayout.setVisibility(View.GONE);
			officeListingsLayout.setVisibility(View.GONE);
		}

		// Phone info
		initPhoneViews(phoneLayout, phoneLayoutContent);

		// Email info
		initEmailViews(emailLayout, emailLayoutContent);

		// Address info
		initAddressViews(addressLayout, addressLayoutContent);

		// License info
		initLicenseViews();

		// This runs before the office fetch for a member returns; that reply later changes only
		// the logo, initials and parent license.
		loadComplete();
	}

	/**
	 * Clears old rows first, then adds a primary row and a mobile row, skipping null or empty
	 * numbers. The section is hidden only when no row was added; otherwise its visibility is left
	 * unchanged.
	 */
	private void initPhoneViews(final ViewGroup phoneLayout, ViewGroup phoneLayoutContent, ContactInfo contactInfo) {
		phoneLayoutContent.removeAllViews();
		if (contactInfo.getPrimaryPhoneNumber() != null && contactInfo.getPrimaryPhoneNumber().length() > 0) {
			phoneLayoutContent.addView(UiUtil.createPhoneView(getActivity(), TYPE_PRIMARY, contactInfo.getPrimaryPhoneNumber()));
		}
		if (contactInfo.getMobilePhoneNumber() != null && contactInfo.getMobilePhoneNumber().length() > 0) {
			phoneLayoutContent.addView(UiUtil.createPhoneView(getActivity(), PHONE_TYPE_MOBILE, contactInfo.getMobilePhoneNumber()));
		}

		if (phoneLayoutContent.getChildCount() == 0) {
			phoneLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Contacts offer only a primary email; a null or empty address leaves the section hidden.
	 */
	private void initEmailViews(final ViewGroup emailLayout, ViewGroup emailLayoutContent, ContactInfo contactInfo) {
		emailLayoutContent.removeAllViews();
		if (contactInfo.getPrimaryEmail() != null && contactInfo.getPrimaryEmail().length() > 0) {
			emailLayoutContent.addView(UiUtil.createEmailView(getActivity(), TYPE_PRIMARY, contactInfo.getPrimaryEmail()));
		}
		if (emailLayoutContent.getChildCount() == 0) {
			emailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Create and fill the phone layout content based on the phone info in the
	 * account info.
	 * 
	 * @param phoneLayout
	 *            The phone address layout view.
	 * @param phoneLayoutContent
	 *            The content of the phone layout view.
	 */
	private void initPhoneViews(final ViewGroup phoneLayout, ViewGroup phoneLayoutContent) {
		// Each account phone entry becomes one row labelled with that entry's own type. A null or
		// empty list hides the whole section.
		phoneLayoutContent.removeAllViews();
		List<BaseAccountInfo.PhoneInfo> phoneInfoList = accountInfo.getPhoneInfos();
		if (phoneInfoList != null && phoneInfoList.size() > 0) {
			for (BaseAccountInfo.PhoneInfo curPhoneInfo : phoneInfoList) {
				phoneLayoutContent.addView(UiUtil.createPhoneView(getActivity(), curPhoneInfo.getType(), curPhoneInfo.getNumber()));
			}
			phoneLayout.setVisibility(View.VISIBLE);
		} else {
			// Hide the layout since there are no views.
			phoneLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Create and fill the email layout content based on the email info in the
	 * account info.
	 * 
	 * @param emailLayout
	 *            The email address layout view.
	 * @param emailLayoutContent
	 *            The content of the email layout view.
	 */
	private void initEmailViews(final ViewGroup emailLayout, ViewGroup emailLayoutContent) {
		// Same shape as the account phone builder: one row per entry, labelled with the entry's
		// type, and the section is hidden for a null or empty list.
		emailLayoutContent.removeAllViews();
		List<BaseAccountInfo.EmailInfo> emailInfoList = accountInfo.getEmailInfos();
		if (emailInfoList != null && emailInfoList.size() > 0) {
			for (BaseAccountInfo.EmailInfo curEmailInfo : emailInfoList) {
				emailLayoutContent.addView(UiUtil.createEmailView(getActivity(), curEmailInfo.getType(), curEmailInfo.getAddress()));
			}
			emailLayout.setVisibility(View.VISIBLE);
		} else {
			// Keep the layout hidden since there are no views.
			emailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Create and fill the address layout content based on the address info in the
	 * account info.
	 * 
	 * @param addressLayout
	 *            The phone address layout view.
	 * @param addressLayoutContent
	 *            The content of the phone layout view.
	 */
	private void initAddressViews(final ViewGroup addressLayout, ViewGroup addressLayoutContent) {
		addressLayoutContent.removeAllViews();
		List<BaseAccountInfo.AddressInfo> addressInfoList = accountInfo.getAddressInfos();
		if (addressInfoList != null && addressInfoList.size() > 0) {
			for (BaseAccountInfo.AddressInfo curAddressInfo : addressInfoList) {
				// addressLayout is given as the parent only so the row gets its layout params.
				// Because attachToRoot is false, the row is then added to the content group
				// instead.
				View newView = inflater.inflate(R.layout.contact_line_item_layout, addressLayout, false);
				TextView typeTextView = (TextView) newView.findViewById(R.id.type_text_view);
				TextView textTextView = (TextView) newView.findViewById(R.id.details_text_view);
				typeTextView.setText(curAddressInfo.getType());
				textTextView.setLines(2);
				textTextView.setText(String.format(getActivity().getString(R.string.address_pattern_two_lines), curAddressInfo.getStreet1(), curAddressInfo.getCity(), curAddressInfo.getRegion(), curAddressInfo.getPostalCode()));
				// Any non-null second street line, even an empty one, switches the row from the
				// two-line pattern to the three-line pattern.
				if (curAddressInfo.getStreet2() != null) {
					// Use the 3-line pattern instead.
					String threeLineAddressPattern = getActivity().getString(R.string.address_pattern_three_lines);
					textTextView.setLines(3);
					textTextView.setText(String.format(threeLineAddressPattern, curAddressInfo.getStreet1(), curAddressInfo.getStreet2(), curAddressInfo.getCity(), curAddressInfo.getRegion(), curAddressInfo.getPostalCode()));
				}
				addressLayoutContent.addView(newView);
			}
			addressLayout.setVisibility(View.VISIBLE);
		} else {
			// Keep the layout hidden since there are no views.
			addressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Despite the parameter names, callers pass the address section and its content group. Home is
	 * added first, then work, each when its street address is non-null.
	 */
	private void initAddressViews(final ViewGroup phoneLayout, ViewGroup phoneLayoutContent, ContactInfo contactInfo) {
		phoneLayoutContent.removeAllViews();
		if (contactInfo != null && contactInfo.getHomeStreetAddress() != null) {
			View newView = inflater.inflate(R.layout.contact_line_item_layout, phoneLayout, false);
			TextView typeTextView = (TextView) newView.findViewById(R.id.type_text_view);
			TextView textTextView = (TextView) newView.findViewById(R.id.details_text_view);
			typeTextView.setText(getActivity().getString(R.string.home));
			textTextView.setLines(2);
			textTextView.setText(String.format(getActivity().getString(R.string.address_pattern_two_lines), contactInfo.getHomeStreetAddress(), contactInfo.getHomeLocality(), contactInfo.getHomeRegion(), contactInfo.getHomePostalCode()));
			// A street containing a newline is split with limit -1, which keeps trailing empty
			// pieces. For example, "12 Main St\nApt 4" gives ["12 Main St", "Apt 4"], and "12 Main
			// St\n" gives ["12 Main St", ""]. So splits[1] exists, and only the first two pieces
			// are shown.
			if (contactInfo.getHomeStreetAddress() != null && contactInfo.getHomeStreetAddress().contains("\n")) {
				// Use the 3-line pattern instead.
				String threeLineAddressPattern = getActivity().getString(R.string.address_pattern_three_lines);
				textTextView.setLines(3);
				String[] splits = contactInfo.getHomeStreetAddress().split("\\n", -1);
				textTextView.setText(String.format(threeLineAddressPattern, splits[0], splits[1], contactInfo.getHomeLocality(), contactInfo.getHomeRegion(), contactInfo.getHomePostalCode()));
			}
			phoneLayoutContent.addView(newView);
		}

		if (contactInfo != null && contactInfo.getWorkStreetAddress() != null) {
			View newView = inflater.inflate(R.layout.contact_line_item_layout, phoneLayout, false);
			TextView typeTextView = (TextView) newView.findViewById(R.id.type_text_view);
			TextView textTextView = (TextView) newView.findViewById(R.id.details_text_view);
			typeTextView.setText(getActivity().getString(R.string.work));
			textTextView.setLines(2);
			textTextView.setText(String.format(getActivity().getString(R.string.address_pattern_two_lines), contactInfo.getWorkStreetAddress(), contactInfo.getWorkLocality(), contactInfo.getWorkRegion(), contactInfo.getWorkPostalCode()));
			// Same two-line or three-line choice as the home address, using the work fields.
			if (contactInfo.getWorkStreetAddress() != null && contactInfo.getWorkStreetAddress().contains("\n")) {
				// Use the 3-line pattern instead.
				String threeLineAddressPattern = getActivity().getString(R.string.address_pattern_three_lines);
				textTextView.setLines(3);
				String[] splits = contactInfo.getWorkStreetAddress().split("\\n", -1);
				textTextView.setText(String.format(threeLineAddressPattern, splits[0], splits[1], contactInfo.getWorkLocality(), contactInfo.getWorkRegion(), contactInfo.getWorkPostalCode()));
			}
			phoneLayoutContent.addView(newView);
		}

		// Visible exactly when at least one of the home or work street addresses is non-null,
		// which matches the rows added above.
		if (contactInfo == null || (contactInfo.getHomeStreetAddress() == null && contactInfo.getWorkStreetAddress() == null)) {
			phoneLayout.setVisibility(View.GONE);
		} else {
			phoneLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Initialize the specified image view with the enclosed image info.
	 * 
	 * @param imageInfo
	 *            The image info to use.
	 * @param imageView
	 *            The image view to use.
	 */
	private void initPhoto(BaseAccountInfo.ImageInfo imageInfo, ImageView imageView) {
		// Display photo asynchronously in the image view.
		// TODO - Consider caching (no need to redownload image every time
		// it is shown).
		Uri imageUri = Uri.parse(imageInfo.getUri());
		// Picasso loads the image asynchronously and crops it to a circle; the view stays as it
		// was until the image arrives.
		Picasso.with(getActivity()).load(imageUri).transform(new CircleTransformation()).into(imageView);
	}

	/**
	 * Initialize the specified text view with the user's initials.
	 * 
	 * @param fistName
	 *            The user's first name.
	 * @param lastName
	 *            The user's last name.
	 * @param displayName
	 *            The user's display name.
	 * @param initialsTextView
	 *            The text view to use.
	 */
	private void initInitials(String fistName, String lastName, String displayName, TextView initialsTextView) {
		// The choice of initials is left entirely to GeneralUtil.getInitials.
		initialsTextView.setText(GeneralUtil.getInitials(fistName, lastName, displayName));
	}

	private void initLicenseViews() {
		int resId;
		// MEMBER and any level not listed both fall to the member label.
		switch (accountInfo.getLevel()) {
		case MLS:
			resId = R.string.mls;
			break;
		case OFFICE:
			resId = R.string.office;
			break;
		case COMPANY:
			resId = R.string.company;
			break;
		case MEMBER:
		default:
			resId = R.string.member;
			break;
		}

		// Fills the account's own license rows; the office license for a member goes to the
		// separate parent rows through updateOfficeViews.
		updateLicenseView(accountInfo, getString(resId), R.id.license_layout, R.id.license_type_view, R.id.license_number_view);
	}

	/**
	 * The views are looked up inside mainLayout by the ids passed in, so one method serves both
	 * the account and parent license rows. The rows are made visible only for a non-empty license
	 * number; otherwise they keep their inflated visibility. The label joins the type string and
	 * the license_number string with one space.
	 */
	protected void updateLicenseView(AccountInfo account, String licenseTypeString, final int licenseLayoutResId, int licenseTypeResId, int licenseNumberResId) {
		View licenseLayout = mainLayout.findViewById(licenseLayoutResId);
		TextView licenseTypeView = (TextView) mainLayout.findViewById(licenseTypeResId);
		TextView licenseNumberView = (TextView) mainLayout.findViewById(licenseNumberResId);

		String licenseNumber = account.getLicenseNumber();
		if (!Strings.isNullOrEmpty(licenseNumber)) {
			licenseTypeView.setText(String.format("%s %s", licenseTypeString, getString(R.string.license_number)));
			licenseNumberView.setText(licenseNumber);
			licenseLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both links go to onClick, which tells them apart by view id.
	 */
	private void initListeners() {
		agentListingsTextView.setOnClickListener(this);
		officeListingsTextView.setOnClickListener(this);
	}

	/**
	 * Shows the Logo image when there is one, otherwise initials. The initials come from the
	 * displayed account's office name, not from officeAccountInfo, with empty last and display
	 * names.
	 */
	private void updateOfficeViews(AccountInfo officeAccountInfo, boolean updateOfficeLicense) {
		BaseAccountInfo.ImageInfo photoInfo = findFirstImageWithType(officeAccountInfo, IMAGE_TYPE_LOGO);
		if (photoInfo != null) {
			initPhoto(photoInfo, officeLogoImageView);
			officeLogoImageView.setVisibility(View.VISIBLE);
			officeInitialsTextView.setVisibility(View.INVISIBLE);
		} else {
			initInitials(accountInfo.getOffice(), "", "", officeInitialsTextView);
			officeLogoImageView.setVisibility(View.INVISIBLE);
			officeInitialsTextView.setVisibility(View.VISIBLE);
		}

		// True only on the member path, where officeAccountInfo is a separately fetched office
		// account.
		if (updateOfficeLicense) {
			updateLicenseView(officeAccountInfo, getString(R.string.office), R.id.parent_license_layout, R.id.parent_license_type_view, R.id.parent_license_number_view);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Ids are saved only for what has loaded, under the same keys newInstance uses, so a
		// recreated dialog reloads the same record.
		if (accountInfo != null) {
			outState.putString("account_id", accountInfo.getId());
		}
		if (contactInfo != null) {
			outState.putString("contact_id", contactInfo.getId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; once data is loaded, loadIfPossible makes no call and only hides
		// the progress dialog.
		loadIfPossible(contactId, accountId);
	}

	private void loadIfPossible(String contactId, String accountId) {
		// The contact branch is tried first and does not show the progress dialog before its call;
		// its failure path hides it.
		if (contactInfo == null && contactId != null && contactId.length() > 0) {
			FlexMlsApplication.getInstance().getDataManager().getUserSession().retrieveContact(contactId, new RetrofitCompletionCallback<ContactInfo>() {
				@Override
				public void success(ContactInfo contactInfo) {
					if (!isActivityValid()) {
						return;
					}
					// The field must be set before initContactViews, which reads it rather than
					// taking a parameter.
					BaseMemberContactDetailsFragment.this.contactInfo = contactInfo;
					initContactViews();
					// The title is set after the views are filled, because generateTitle depends
					// on which record is loaded.
					toolbar.setTitle(generateTitle());
					toolbar.setVisibility(View.VISIBLE);
				}

				@Override
				public void failure(Throwable e) {
					if (!isActivityValid()) {
						return;
					}
					block(false);
				}
			});
		} else if (accountInfo == null && accountId != null && accountId.length() > 0) {
			// The account branch shows the progress dialog first; loadComplete or callFailed hides
			// it.
			block(true);
			CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AccountInfo>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getAccount(accountId)) {
				@Override
				protected void doHandleResult(SparkResponse<AccountInfo> response) {
					if (!isActivityValid()) {
						return;
					}
					// The first result is taken as the requested account.
					accountInfo = response.getResponseData().getResults().get(0);
					initAccountViews();
					toolbar.setTitle(generateTitle());
					toolbar.setVisibility(View.VISIBLE);
				}

				@Override
				protected void callFailed(Throwable e) {
					block(false);
				}
			});
		} else {

			// Reached when the record is already loaded or no usable id exists, so only the
			// progress dialog is cleared.
			block(false);
		}
	}

	private boolean isActivityValid() {
		// Guards callbacks that return after the dialog's activity has gone or started finishing.
		return getActivity() != null && !getActivity().isFinishing();
	}

	private void loadComplete() {
		block(false);
		mainLayout.setVisibility(View.VISIBLE);
	}

	private void showListingForAccount(AccountInfo accountInfo) {
		// The filter clause is built from the given account and the app's system search info.
		AccountFilterBuilder filterBldr = new AccountFilterBuilder(accountInfo, FlexMlsApplication.getInstance().getDataManager().getSystemSearchInfo());
		// The helper is shared per origin, so reset clears state left by an earlier listing search
		// before it is configured again.
		ViewResultsHelper resultsHelper = ViewResultsHelperFactory.getInstance().getHelperForOrigin(ResultsOrigin.MEMBER_LISTINGS);
		resultsHelper.reset();
		// Only a user type of exactly "Member" gets the agent listings title; any other type gets
		// the office title.
		boolean isMemberView = "Member".equals(accountInfo.getUserType());
		resultsHelper.setFilterTitle(isMemberView ? getString(R.string.agent_listings) : getString(R.string.office_listings));
		// Status and property type selections are set to empty lists, leaving the account filter
		// string as the only criterion set here.
		resultsHelper.setSelectedPropertyStatuses(new ArrayList<>());
		resultsHelper.setSelectedPropertyTypes(new LinkedList<>());
		resultsHelper.setSimpleFilterString(filterBldr.buildFilterClause());
		resultsHelper.setFilterOrigin(SearchFilterOrigin.DO_NOT_CARE);
		// The results screen is created with the same origin used to fetch the helper above.
		ResultsFragment.createInstance(ResultsOrigin.MEMBER_LISTINGS).show(getFragmentManager());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The agent link lists the displayed account's own listings.
		case R.id.agent_listings_text_view:
			showListingForAccount(accountInfo);
			break;
		case R.id.office_listings_text_view:
			// An office account lists its own listings. For a member, the office account is
			// fetched by office id and its listings are shown, with the progress dialog up during
			// the call.
			if ("Office".equals(accountInfo.getUserType())) {
				showListingForAccount(accountInfo);
			} else {
				block(true);
				CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AccountInfo>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getAccount(accountInfo.getOfficeId())) {
					@Override
					protected void doHandleResult(SparkResponse<AccountInfo> response) {
						// The screen may have closed while the office account was fetched.
						if (getActivity() == null || getActivity().isFinishing()) return;
						showListingForAccount(response.getResponseData().getResults().get(0));
						// The progress dialog is hidden only after the results screen has been
						// shown.
						block(false);
					}

					@Override
					protected void callFailed(Throwable t) {
						block(false);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	private void initToolbar(View rootView) {
		// The null check binds the toolbar and its listener once, even if this is called again.
		if (toolbar == null) {
			toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
			toolbar.setVisibility(View.GONE);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The navigation icon closes the whole dialog.
					dismiss();
				}
			});
		}
	}

	protected String generateTitle() {
		// The account takes precedence over the contact. A user type of exactly "Office" gives the
		// office title and anything else the member title; with neither loaded the title is empty.
		if (accountInfo != null) {
			if ("Office".equals(accountInfo.getUserType())) {
				return getString(R.string.office);
			} else {
				return getString(R.string.member);
			}
		} else if (contactInfo != null) {
			return getString(R.string.contact);
		}
		return "";
	}

	protected boolean listingsNavigatable() {
		// Listing links are offered only while the MORE tab is current; subclasses can override
		// this check.
		return NavUtil.isCurrentTab(TabHolder.MORE);
	}

	private void block(boolean block) {
		// True displays the tagged progress dialog through the fragment manager; false hides the
		// dialog with the same tag.
		if (block) {
			ProgressBarDialog.display(getFragmentManager(), PROGRESS_TAG);
		} else {
			ProgressBarDialog.hide(getFragmentManager(), PROGRESS_TAG);
		}
	}
}
