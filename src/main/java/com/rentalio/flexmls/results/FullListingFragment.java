/*
 * Loads one listing by id from the listing API and builds a detail screen from it: a photo pager
 * with a page counter, a summary block, "more info" rows, the member and office section, grouped
 * field rows and a row of action buttons. onCreate reads the arguments and starts the request, and
 * onCreateView stores references to the views. The success callback then fills the screen through
 * listingRetrieved in a fixed order, because later steps read the listing and the parsed
 * custom-field data stored by earlier ones. The options menu adds or removes the listing id in the
 * shared SelectedCollection and redraws its icon to match.
 */
package com.rentalio.flexmls.results;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.FOSFieldGroup;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FieldOrderItem;
import com.rentalio.flexmls.api.FieldType;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.ListingDocument;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.collections.CartUtils;
import com.rentalio.flexmls.collections.SelectedCollection;
import com.rentalio.flexmls.common.BrowseDocumentsFragment;
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.listingactions.ListingAction;
import com.rentalio.flexmls.nav.NavManager;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.GalleryPagerAdapter;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.rentalio.flexmls.util.NavFragment;
import com.rentalio.flexmls.util.PagerContainer;
import com.rentalio.flexmls.util.UiUtils;
import com.rentalio.flexmls.util.ViewFactory;
import com.rentalio.flexmls.util.ViewPagerWithPagingToggle;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FullListingFragment extends NavFragment {

  public static final String LOG_TAG = GeneralUtil.logTagForClass(FullListingFragment.class);

  /**
   * Standard field names that are read from the listing's own getters when the custom-field data
   * has no entry for them; getFieldViews checks membership before calling
   * StandardFieldName.valueOf, so only these two names reach that switch.
   */
  private static final List<String> CUSTOM_EXPANDED_STANDARD_FIELDS =
      Arrays.asList(StandardFieldName.DaysOnMarket.name(), StandardFieldName.CumulativeDaysOnMarket.name());

  private ViewGroup galleryLayout;
  private ViewGroup listingSummaryLayout;
  private ViewGroup moreInfoLayout;
  private ViewGroup membersOfficeLayout;
  private ViewGroup fieldsLayout;
  private ProgressBar progressBar;
  private TextView moreInfoHeader;
  private MenuItem selectListingMenuItem;
  private TextView showingInfoTextView;
  private TextView listingActionsTextView;
  private TextView shareActionTextView;
  private CheckedTextView recommendActionTextView;

  private LayoutInflater layoutInflater;

  private String listingId;
  private String contactId;
  private Listing listing;

  /**
   * Parsed "Main" custom-field data: a list of single-key maps from group name to a list of
   * single-entry maps from field name to value. It is null until initValuesMap runs, and it is
   * read only by initListingFields.
   */
  private List<Map<String, List<Map<String, String>>>> orderedGroupsToFieldsData;
  /**
   * Null when the fragment was opened without that argument; when set, it presets the recommend
   * button's checked state and is passed to CartUtils on add and remove.
   */
  private ListingCart recommendedCart; // This parameter is only supplied when in the context of a recommended cart

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = getArgs();
    listingId = bundle.getString("listing_id");
    // A missing or empty id is only logged; the request below is still sent with it.
    if (listingId == null || listingId.length() == 0) {
      Log.e(LOG_TAG, "Listing id argument was not passed");
    }
    contactId = bundle.getString("contact_id");
    recommendedCart = bundle.getParcelable("args_key_recommended_cart");
    // The request starts before any view exists; everything that touches views waits for
    // listingRetrieved.
    getListing(listingId);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Without this call the framework never calls onCreateOptionsMenu for this fragment.
    setHasOptionsMenu(true);

    // Kept because rows are inflated later, inside listingRetrieved, after this method has
    // returned.
    layoutInflater = inflater;

    View rootView = inflater.inflate(R.layout.listing_details, container, false);

    progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    galleryLayout = (ViewGroup) rootView.findViewById(R.id.gallery_layout);
    listingSummaryLayout = (ViewGroup) rootView.findViewById(R.id.listing_summary_extended);
    moreInfoHeader = (TextView) rootView.findViewById(R.id.more_info_header);
    moreInfoLayout = (ViewGroup) rootView.findViewById(R.id.more_info_content);
    membersOfficeLayout = (ViewGroup) rootView.findViewById(R.id.members_office_content);
    fieldsLayout = (ViewGroup) rootView.findViewById(R.id.main_layout);
    shareActionTextView = (TextView) rootView.findViewById(R.id.action_share);
    recommendActionTextView = (CheckedTextView) rootView.findViewById(R.id.action_add_to_recommended_cart);
    showingInfoTextView = (TextView) rootView.findViewById(R.id.action_showing_info);
    listingActionsTextView = (TextView) rootView.findViewById(R.id.icon_listing_actions);

    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    NavManager.instance().getActionBar().setDisplayShowCustomEnabled(false);

    // The icon shows the current selection state; onOptionsItemSelected invalidates the menu, so
    // this method runs again and the icon flips.
    final boolean listingSelected = SelectedCollection.getInstance().isSelected(listingId);
    selectListingMenuItem = menu.add(getResources().getString(R.string.select));
    if (listingSelected) {
      selectListingMenuItem.setIcon(R.drawable.icon_selected);
    } else {
      selectListingMenuItem.setIcon(R.drawable.icon_unselected);
    }
    selectListingMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    if (item.getItemId() == selectListingMenuItem.getItemId()) {
      boolean listingSelected = SelectedCollection.getInstance().isSelected(listingId);
      if (listingSelected) {
        SelectedCollection.getInstance().removeListing(listingId);
      } else {
        SelectedCollection.getInstance().addListing(listingId);
      }
      NavManager.instance().invalidateOptionsMenu();
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onResume() {

    super.onResume();
  }

  private void getListing(String listingId) {
    Map<String, String> queryParams = new HashMap<>();
    // Twelve names joined by commas into one "_expand" value, e.g.
    // "CustomFieldsExpandedRaw,Photos,...,DaysOnMarket", so the single response carries photos,
    // documents, remarks, supplement and both day counts used below.
    queryParams.put("_expand", String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s", "CustomFieldsExpandedRaw",
        "Photos", "Videos", "VirtualTours",
        "Documents", "PrivateOfficeRemarks", "Supplement",
        "OpenHouses", "TourOfHomes", "Rooms",
        "CumulativeDaysOnMarket", "DaysOnMarket"));

    FlexMlsServiceFactory.instance().getEmissaryApiService().getListing(queryParams, listingId, new Callback<SparkResponse<Listing>>() {

      @Override
      public void success(SparkResponse<Listing> listingSparkResponse, Response response) {
        // Only the first result is used; the listing is looked up by a single id.
        listingRetrieved(listingSparkResponse.getResponseData().getResults().get(0));
      }

      @Override
      public void failure(RetrofitError error) {
        // On failure listingRetrieved is not called, so the progress bar stays visible and the
        // content layouts keep their initial state.
        ApiUtil.getInstance().handleRetrofitError(FlexMlsApplication.getInstance().getMainActivity(), error);
      }
    });
  }

  /**
   * Guava's TypeToken is subclassed anonymously so the full nested generic type is kept at
   * runtime; Gson needs that Type to build the list of maps instead of raw objects.
   */
  private void initValuesMap() {
    Gson gson = new Gson();

    JsonArray groupsAndFieldValues = listing.getCustomFieldsJson().getAsJsonArray("Main");
    TypeToken<List<Map<String, List<Map<String, String>>>>> groupsAndFieldsMapType =
        new TypeToken<List<Map<String, List<Map<String, String>>>>>() {
        };
    orderedGroupsToFieldsData = gson.fromJson(groupsAndFieldValues, groupsAndFieldsMapType.getType());

  }

  private void listingRetrieved(Listing listing) {
    // The response can arrive after the fragment is detached; getResources and getActivity would
    // then fail or return null, so the update is dropped.
    if (!isAdded()) {
      return;
    }
    this.listing = listing;

    // Must run before initListingFields, which iterates the data parsed here.
    initValuesMap();

    // Called after the listing field is set, so getTitle returns the address instead of an empty
    // string.
    NavManager.instance().updateActionBar(this);

    progressBar.setVisibility(View.GONE);
    galleryLayout.setVisibility(View.VISIBLE);
    listingSummaryLayout.setVisibility(View.VISIBLE);
    fieldsLayout.setVisibility(View.VISIBLE);

    initPhotosAndPagerIndicator();
    initListingSummary();
    initMoreInfoLayout();
    ViewFactory.getInstance().initMemberAndOfficeLayout(getActivity(), layoutInflater, membersOfficeLayout, listing, false);
    membersOfficeLayout.setVisibility(View.VISIBLE);

    initListingFields();
    setupListingActions();
  }

  private void setupListingActions() {
    //portal action buttons
    final String onTitle = getResources().getString(ListingAction.RECOMMEND.onTitleId);
    final String offTitle = getResources().getString(ListingAction.RECOMMEND.offTitleId);
    // Presets the button to "on" when the shown listing's id appears in the recommended cart; the
    // loop variable shadows the listingId field and is compared with listing.getId().
    if (this.recommendedCart != null) {
      List<String> recommendedListingIds = recommendedCart.getListingIds();
      if (recommendedListingIds != null) {
        for (String listingId : recommendedListingIds) {
          if (listingId.equals(listing.getId())) {
            recommendActionTextView.setChecked(true);
            recommendActionTextView.setText(onTitle);
            break;
          }
        }
      }
    }

    shareActionTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ApiUtil.getInstance().shareListing(listing, getActivity());
      }
    });

    recommendActionTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no contact, a portal-action dialog opens for a one-element id list. With a contact,
        // the checked state chooses between add and remove, and the button's state and text change
        // only when the completion reports success.
        if (contactId == null) {
          ArrayList<String> listingIds = new ArrayList<String>(1);
          listingIds.add(listing.getId());
          DialogHelper.getInstance().showPortalActionDialog(listingIds, "portal_action_recommend");
        } else if (!recommendActionTextView.isChecked()) {
          CartUtils.addListingToContactCart(contactId, recommendedCart, listing.getId(), null,
              new CompletionListener() {
                @Override
                public void complete(boolean success) {
                  if (success) {
                    recommendActionTextView.setChecked(true);
                    recommendActionTextView.setText(onTitle);
                  }
                }
              });
        } else {
          CartUtils.removeListingFromContactCart(contactId, recommendedCart, listing.getId(), null,
              new CompletionListener() {
                @Override
                public void complete(boolean success) {
                  if (success) {
                    recommendActionTextView.setChecked(false);
                    recommendActionTextView.setText(offTitle);
                  }
                }
              });
        }
      }
    });

    showingInfoTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        // The whole listing is handed over as a parcelable, so the next screen does not fetch it
        // again.
        args.putParcelable("listing", listing);
        NavManager.instance().updateNav(ShowingInfoFragment.class, args);
      }
    });

    listingActionsTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogHelper.getInstance().showListingActionsDialog(listing, FullListingFragment.this);
      }
    });
  }

  private void initPhotosAndPagerIndicator() {

    Gson gson = new Gson();
    // The photos arrive as a JSON string and are parsed into an array that backs the pager
    // adapter.
    JsonArray photosJsonArray = gson.fromJson(listing.getPhotosJson(), JsonArray.class);

    PagerContainer pagerContainer = (PagerContainer) galleryLayout.findViewById(R.id.pager_container);
    pagerContainer.getViewPager().setAdapter(new GalleryPagerAdapter(photosJsonArray, getActivity()));

    // The total comes from the adapter, not from the JSON array, so the counter matches what the
    // pager can actually show.
    final int pageCount = pagerContainer.getViewPager().getAdapter().getCount();
    TextView pageNumberView = (TextView) listingSummaryLayout.findViewById(R.id.view_pager_indicator_text);
    // With no photos the indicator keeps whatever text the layout gives it.
    if (photosJsonArray.size() > 0) {
      pageNumberView.setText(String.format(getString(R.string.xOfNPattern), 1, pageCount));
    }
    // With zero or one photo, swiping is turned off; this cast requires the container's pager to
    // be a ViewPagerWithPagingToggle.
    if (photosJsonArray.size() < 2) {
      ViewPagerWithPagingToggle viewPagerWithPagingToggle = (ViewPagerWithPagingToggle) pagerContainer.getViewPager();
      viewPagerWithPagingToggle.setPagingEnabled(false);
    }

    pagerContainer.addPageSelectedListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(final int pos) {
        // pos is zero-based, so selecting the third photo passes 3 and pageCount to the pattern.
        pageNumberView.setText(String.format(getString(R.string.xOfNPattern), pos + 1, pageCount));
        // The left padding is recomputed for each selected position by the shared utility.
        GeneralUtil.setVariablePagerLeftPadding(pagerContainer.getViewPager(), pos);
      }

      @Override
      public void onPageScrolled(int i, float v, int i2) {
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });
  }

  private void initListingSummary() {

    TextView price = (TextView) listingSummaryLayout.findViewById(R.id.price_text_view);
    TextView addressLineOne = (TextView) listingSummaryLayout.findViewById(R.id.address_line_one_text_view);
    TextView addressLineTwo = (TextView) listingSummaryLayout.findViewById(R.id.address_line_two_text_view);
    TextView statusTextView = (TextView) listingSummaryLayout.findViewById(R.id.status_text_view);
    TextView quickDetails = (TextView) listingSummaryLayout.findViewById(R.id.quick_details_text_view);
    TextView publicRemarks = (TextView) listingSummaryLayout.findViewById(R.id.public_remarks_text_view);

    price.setText(listing.getPrice());

    // The typeface is loaded from the app's assets on each call.
    price.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));
    addressLineOne.setText(listing.getAddressLineOne());
    addressLineTwo.setText(listing.getAddressLineTwo());
    statusTextView.setText(listing.getStatus());
    UiUtils.setStatusColor(getResources(), statusTextView);
    quickDetails.setText(listing.getQuickDetails());
    publicRemarks.setText(listing.getPublicRemarks());
  }

  private void initMoreInfoLayout() {
    // Inflated with attachToRoot false so the returned view is the TextView itself; the divider
    // below uses true, which attaches it straight to moreInfoLayout, right after this row.
    TextView moreInfoMapTextView = (TextView) layoutInflater.inflate(R.layout.list_item, moreInfoLayout, false);
    moreInfoMapTextView.setText(getResources().getString(R.string.map));
    moreInfoMapTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_listing_more_info_map),
        null, null, null);
    moreInfoLayout.addView(moreInfoMapTextView);
    layoutInflater.inflate(R.layout.list_item_divider, moreInfoLayout, true);
    moreInfoMapTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        IntentHelper.showMapLocation(listing.getLatitude(), listing.getLongitude(), listing.getAddressLineOne(), getActivity());
      }
    });

    TextView drivingDirectionsTextView = (TextView) layoutInflater.inflate(R.layout.list_item, moreInfoLayout, false);
    drivingDirectionsTextView.setText(getResources().getString(R.string.driving_directions));
    drivingDirectionsTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
        R.drawable.icon_listing_more_info_directions), null, null, null);
    moreInfoLayout.addView(drivingDirectionsTextView);
    layoutInflater.inflate(R.layout.list_item_divider, moreInfoLayout, true);
    drivingDirectionsTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        IntentHelper.showMapDirections(listing.getLatitude(), listing.getLongitude(), listing.getAddressLineOne(), getActivity());
      }
    });

    // The documents row is added only when the list is present and the document count is above
    // zero; the row then shows the list's size.
    List<ListingDocument> listingDocuments = listing.getDocuments();
    if (listingDocuments != null) {
      if (listing.getDocumentsCount() > 0) {
        ViewGroup listDocsViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.listing_details_item, moreInfoLayout, false);
        final TextView labelTextView = (TextView) listDocsViewGroup.findViewById(R.id.label_text);
        TextView valueTextView = (TextView) listDocsViewGroup.findViewById(R.id.value_text);
        labelTextView.setText(getResources().getString(R.string.documents));
        valueTextView.setText("" + listingDocuments.size());
        labelTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_listing_more_info_documents), null, null, null);
        listDocsViewGroup.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Bundle args = new Bundle();
            args.putString("title", listing.getAddressLineOne());
            // The documents screen gets only the id and a title, and the address serves as that
            // title.
            args.putString("listing_id", listing.getId());
            NavManager.instance().updateNav(BrowseDocumentsFragment.class, args);
          }
        });
        moreInfoLayout.addView(listDocsViewGroup);
      }
    }

    final String privateRemarks = listing.getPrivateRemarks();
    // The row is shown only for non-empty remarks; the value is cut to one ellipsized line, and
    // tapping opens a dialog with the full text.
    if (privateRemarks.length() > 0) {
      ViewGroup privateRemarksViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.listing_details_item, moreInfoLayout, false);
      final TextView labelTextView = (TextView) privateRemarksViewGroup.findViewById(R.id.label_text);
      TextView valueTextView = (TextView) privateRemarksViewGroup.findViewById(R.id.value_text);
      labelTextView.setText(getResources().getString(R.string.private_office_remarks));
      valueTextView.setSingleLine();
      valueTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      valueTextView.setEllipsize(TextUtils.TruncateAt.END);
      valueTextView.setText(privateRemarks);
      labelTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_listing_more_info_remarks), null, null, null);
      privateRemarksViewGroup.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The dialog title is taken from the label view, so it matches the localized row label.
          DialogHelper.getInstance().showSimpleDialogFragment(labelTextView.getText().toString(), privateRemarks, getActivity());
        }
      });
      moreInfoLayout.addView(privateRemarksViewGroup);
    }

    final String supplement = listing.getSupplement();
    // Same single-line row and full-text dialog as the private remarks, used here for the
    // supplement.
    if (!supplement.isEmpty()) {
      ViewGroup supplementViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.listing_details_item, moreInfoLayout, false);
      final TextView labelTextView = (TextView) supplementViewGroup.findViewById(R.id.label_text);
      TextView valueTextView = (TextView) supplementViewGroup.findViewById(R.id.value_text);
      labelTextView.setText(getResources().getString(R.string.supplement));
      valueTextView.setSingleLine();
      valueTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      valueTextView.setEllipsize(TextUtils.TruncateAt.END);
      valueTextView.setText(supplement);
      labelTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_listing_more_info_supplement), null, null, null);
      supplementViewGroup.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          DialogHelper.getInstance().showSimpleDialogFragment(labelTextView.getText().toString(), supplement, getActivity());
        }
      });
      moreInfoLayout.addView(supplementViewGroup);
    }

    // The map and directions rows are added unconditionally, so the section shown here has at
    // least those two rows.
    moreInfoHeader.setVisibility(View.VISIBLE);
    moreInfoLayout.setVisibility(View.VISIBLE);
  }

  private void initListingFields() {
    // Groups are drawn in the order the server returned them; the order of fields inside each
    // group comes from metadata in getFieldViews.
    for (Map<String, List<Map<String, String>>> fieldGroup : orderedGroupsToFieldsData) {

      TextView groupHeaderTextView = (TextView) layoutInflater.inflate(R.layout.list_header, fieldsLayout, false);

      // only expect a single value
      String groupKey = fieldGroup.keySet().iterator().next();

      // A group with no metadata is skipped; its header was inflated but is never attached.
      final FOSFieldGroup fosFieldGroup = FlexMlsApplication.getInstance().getDataManager().getFieldGroup(groupKey);
      if (fosFieldGroup == null) {
        continue;
      }
      groupHeaderTextView.setText(fosFieldGroup.getLabel());

      List<Map<String, String>> fieldsData = fieldGroup.get(groupKey);
      if (null == fieldsData || fieldsData.size() <= 0) {
        continue;
      }

      // A new flow layout for each group holds that group's boolean "true" tags; getFieldViews
      // puts it in the list only when at least one tag is added.
      ViewGroup booleanViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.flow_layout, fieldsLayout, false);
      List<View> fieldViews = getFieldViews(fieldsData, booleanViewGroup, fosFieldGroup);
      // The header is attached only when some field survived filtering, so a group whose values
      // are all empty or excluded leaves no trace.
      if (fieldViews.size() > 0) {
        fieldsLayout.addView(groupHeaderTextView);
        for (View view : fieldViews) {
          fieldsLayout.addView(view);
        }
      }
    }
  }

  /**
   * Flattens the group's data into one map, then walks the group's FieldOrderItems in order. For
   * each item it resolves a value, looks up field metadata, drops excluded or empty values and
   * formats the rest. Boolean fields whose value is true become tags in the shared flow layout,
   * placed first in the list. Every other value becomes a label/value row appended in metadata
   * order.
   */
  private List<View> getFieldViews(List<Map<String, String>> fieldsData, ViewGroup booleanFieldsView, FOSFieldGroup fosFieldGroup) {
    List<View> retList = new LinkedList<View>();

    boolean booleanFieldsLayoutAdded = false;

    Map<String, String> convertedData = new HashMap<String, String>();
    for (Map<String, String> fieldData : fieldsData) {
      // Each entry is expected to hold one pair; only its first key and value are read. If a name
      // repeats, the later value wins in convertedData.
      String fieldName = fieldData.keySet().iterator().next();
      String fieldValue = fieldData.values().iterator().next();
      convertedData.put(fieldName, fieldValue);
    }

    // sort as expected
    for (FieldOrderItem fieldOrderItem : fosFieldGroup.getFieldOrderItems()) {
      String fieldName = fieldOrderItem.getName();
      String fieldValue = null;
      String originalCustomFieldName = fieldName;
      // A non-empty originalCustomField replaces the data key used for the value lookup, while
      // metadata below is still fetched by the item's own name.
      if (fieldOrderItem.getOriginalCustomField() != null && !fieldOrderItem.getOriginalCustomField().isEmpty()) {
        originalCustomFieldName = fieldOrderItem.getOriginalCustomField();
      }
      if (!convertedData.containsKey(originalCustomFieldName)) {
        // When the data lacks the field, only the two day-count standard fields fall back to the
        // listing's getters; any other missing field is skipped.
        if (CUSTOM_EXPANDED_STANDARD_FIELDS.contains(fieldName)) {
          StandardFieldName standardFieldName = StandardFieldName.valueOf(fieldName);
          switch (standardFieldName) {
            case DaysOnMarket:
              fieldValue = listing.getDaysOnMarket();
              break;
            case CumulativeDaysOnMarket:
              fieldValue = listing.getCumulativeDaysOnMarket();
              break;
            default:
              continue;
          }
        } else {
          continue;
        }
      } else {
        fieldValue = convertedData.get(originalCustomFieldName);
      }

      // Fields without metadata or without a type cannot be formatted or labeled, so they are
      // logged and skipped.
      Field field = FlexMlsApplication.getInstance().getDataManager().getField(fieldName);
      if (field == null || field.getType() == null) {
        // log and continue
        Log.w(LOG_TAG, String.format("Metadata not available, field will not be displayed: %s", fieldName));
        continue;
      }

      StandardFieldName standardFieldName = null;
      try {
        // valueOf throws for a null or unknown name; the catch leaves standardFieldName null,
        // which means "no standard mapping" for the exclusion and currency checks.
        String standardFieldNameString = FlexMlsApplication.getInstance().getDataManager().getStandardFieldForCustomField(field.getFieldName());
        standardFieldName = StandardFieldName.valueOf(standardFieldNameString);
      } catch (Exception e) {
        // ignore
      }

      boolean showField = true;
      if (null != standardFieldName) {
        // Standard fields on the excluded list are blanked and then skipped by the empty check
        // below.
        boolean fieldExcluded = FlexMlsApplication.getInstance().getDataManager().getFullListingDetailsExcludedFieldNames().contains(standardFieldName);
        if (fieldExcluded) {
          showField = false;
        }
      }
      if (showField) {
        fieldValue = formatFieldValue(fieldValue, field, standardFieldName);
      } else {
        fieldValue = "";
      }
      // formatFieldValue also returns "" for field types outside its switch, so those fields are
      // dropped here as well.
      if (fieldValue.isEmpty()) {
        continue;
      }
      // Boolean.valueOf accepts "true" in any letter case; a Boolean field with any other value
      // falls through and is shown as an ordinary row with its raw text.
      if (field.getFieldType().equals(FieldType.Boolean) && Boolean.valueOf(fieldValue)) {
        TextView booleanTagView = (TextView) layoutInflater.inflate(R.layout.bubble_text_view, booleanFieldsView, false);
        booleanTagView.setCompoundDrawables(null, null, null, null);
        booleanTagView.setTextColor(getResources().getColor(R.color.gray92));
        booleanTagView.setText(field.getLabel());
        booleanFieldsView.addView(booleanTagView);
        if (!booleanFieldsLayoutAdded) {
          booleanFieldsLayoutAdded = true;
          // The flow layout goes in at index 0 once, on the first true tag, so all tags of the
          // group appear above its rows; later tags join the same view.
          retList.add(0, booleanFieldsView);
          booleanFieldsView.setVisibility(View.VISIBLE);
        }
      } else {
        // Inflated against fieldsLayout for its layout parameters but not attached;
        // initListingFields adds it.
        ViewGroup listingDetailsItem = (ViewGroup) layoutInflater.inflate(R.layout.listing_details_item, fieldsLayout, false);
        TextView labelTextView = (TextView) listingDetailsItem.findViewById(R.id.label_text);
        TextView valueTextView = (TextView) listingDetailsItem.findViewById(R.id.value_text);
        labelTextView.setText(field.getLabel());
        valueTextView.setText(fieldValue);
        retList.add(listingDetailsItem);
      }
    }

    return retList;
  }

  /**
   * Returns "" for null, empty, the literal eight-asterisk string, or a field whose raw name is on
   * the excluded list. Otherwise the output depends on the field type.
   */
  private String formatFieldValue(String value, Field field, StandardFieldName standardFieldName) {

    String formattedValue = "";
    if (value == null || value.length() <= 0 || "********".equals(value) ||
        FlexMlsApplication.getInstance().getDataManager().getFullListingDetailsExcludedFieldNamesAsStrings().contains(field.getFieldName())) {
      return formattedValue;
    }
    switch (field.getFieldType()) {
      case Decimal:
        // Strips a trailing dot followed only by zeros: "350000.00" becomes "350000" and "3."
        // becomes "3", while "12.50" stays unchanged because digits other than zero follow the
        // dot.
        formattedValue = value.replaceAll("\\.0*$", "");
        if (standardFieldName != null) {
          List<StandardFieldName> currencyFormattedFields = FlexMlsApplication.getInstance().getDataManager().getCurrencyFormattedFieldNames();
          if (currencyFormattedFields.contains(standardFieldName)) {
            // convert to float
            Float constructedFloat = Float.parseFloat(formattedValue);
            formattedValue = GeneralUtil.formatPrice(constructedFloat, true);
          }
        }
        break;
      case Boolean:
      // These types are passed through as received; any other type keeps the empty result.
      case Character:
      case Date:
      case Datetime:
      case Integer:
        formattedValue = value;
        break;
      default:
        break;
    }

    return formattedValue;
  }

  @Override
  public String getTitle() {
    // Empty until listingRetrieved stores the listing; the action bar update there picks up the
    // address.
    String title = "";
    if (listing != null) {
      title = listing.getAddressLineOne();
    }
    return title;
  }

  @Override
  public boolean isSubFragment() {
    return true;
  }
}
