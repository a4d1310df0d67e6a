/*
 * Holds the search filter state for one navigation tab and turns it into a search filter string
 * through FilterBuilder in getSearchFilter. That state covers the selected property types and
 * statuses, location items, open house and tour day windows, template fields and user-added field
 * control models, the sort order and the ids of viewed listings. Type and status setters both end
 * in syncStatusWithTypes, which drops any status that no selected type supports. addDetailViews,
 * addCriteria and initAddedCriteria build a FieldControl for each model into a container. The
 * instance is Parcelable, and the Parcel constructor reads fields back in exactly the order
 * writeToParcel writes them.
 */
package com.rentalio.flexmls.filter;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FieldType;
import com.rentalio.flexmls.api.FilterBuilder;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.api.ListingCacheHelper;
import com.rentalio.flexmls.api.LocationItem;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.SearchTemplate;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.api.SystemSearchInfo;
import com.rentalio.flexmls.common.FieldControl;
import com.rentalio.flexmls.common.FullFieldName;
import com.rentalio.flexmls.common.LocationItemHolder;
import com.rentalio.flexmls.common.ViewPadding;
import com.rentalio.flexmls.navigation.NavUtil;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.OnFieldChangedListener;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;

public class ViewResultsHelper extends Observable implements Parcelable {

	/**
	 * Public default span for tour days; reset sets tourDays to 0 rather than to this value.
	 */
	public static final int DEFAULT_TOUR_DAYS_RANGE = 7;

	/**
	 * Required by Parcelable; createFromParcel delegates to the private Parcel constructor.
	 */
	public static final Creator<ViewResultsHelper> CREATOR = new Creator<ViewResultsHelper>() {

		@Override
		public ViewResultsHelper[] newArray(int size) {
			return new ViewResultsHelper[size];
		}

		@Override
		public ViewResultsHelper createFromParcel(Parcel in) {
			return new ViewResultsHelper(in);
		}
	};

	private static final String LOG_TAG = GeneralUtil.logTagForClass(ViewResultsHelper.class);

	/**
	 * Fixed at construction; reset uses it to look up the tab's listings provider Uri, and the
	 * factory's storeState groups helpers by it.
	 */
	private final int tabIndex;

	/**
	 * Recreated on every reset from the tab's listings provider Uri; setDynamicUri and the Parcel
	 * constructor forward dynamicUri to it.
	 */
	private ListingCacheHelper listingCacheHelper;
	private FilterBuilder filterBuilder;
	private SearchFilterOrigin filterOrigin;
	private LocationItemHolder locationItemHolder;
	/**
	 * Both constructors call reset, which replaces these nulls with empty lists before any other
	 * use.
	 */
	private List<PropertyType> selectedPropertyTypes = null;
	private List<ListField> selectedPropertyStatuses = null;
	private int openHouseDays;
	private int tourDays;

	/**
	 * Template-derived models built by addDetailViews; addedFieldControlModels holds models
	 * appended by addCriteria, and getSearchFilter combines both.
	 */
	private List<FieldControlModel> fieldControlModels;
	private List<FieldControlModel> addedFieldControlModels;
	private SearchTemplate searchTemplate;
	private String filterTitle;
	private String simpleFilterString;
	private String sortOrder;
	private String savedSearchId;
	private String cartId;
	private int listingsCount;
	private List<FieldControlModel> offMarketDateFieldModels;
	private String contactId;
	private String[] mlsIds;
	private String dynamicUri;
	/**
	 * Ids of the listings that have been displayed to the user.
	 */
	private Set<String> viewedListings;

	/********************************************************************
	 * CONSTRUCTORS
	 */

	public ViewResultsHelper(final int tabIndex) {
		this.tabIndex = tabIndex;
		// Set before reset because reset never touches filterOrigin, so the origin also survives
		// setTemplate.
		filterOrigin = SearchFilterOrigin.IN_APP_CREATED;
		reset();
	}

	private ViewResultsHelper(final Parcel in) {
		tabIndex = in.readInt();
		// reset must run first: it creates the empty lists that readTypedList and readList append
		// into, which would otherwise be null.
		reset();
		searchTemplate = in.readParcelable(SearchTemplate.class.getClassLoader());
		in.readTypedList(selectedPropertyTypes, PropertyType.CREATOR);
		in.readTypedList(selectedPropertyStatuses, ListField.CREATOR);
		locationItemHolder = in.readParcelable(LocationItemHolder.class.getClassLoader());
		openHouseDays = in.readInt();
		tourDays = in.readInt();
		simpleFilterString = in.readString();
		sortOrder = in.readString();
		listingCacheHelper = in.readParcelable(ListingCacheHelper.class.getClassLoader());
		// Stored as an ordinal, so the SearchFilterOrigin constant order must be the same when
		// reading as when writing.
		filterOrigin = SearchFilterOrigin.values()[in.readInt()];
		filterTitle = in.readString();
		// Written with the untyped writeList, so it is read with a class loader rather than a
		// CREATOR.
		in.readList(fieldControlModels, FieldControlModel.class.getClassLoader());
		in.readList(addedFieldControlModels, FieldControlModel.class.getClassLoader());
		savedSearchId = in.readString();
		cartId = in.readString();
		listingsCount = in.readInt();
		in.readTypedList(offMarketDateFieldModels, FieldControlModel.CREATOR);
		contactId = in.readString();
		dynamicUri = in.readString();
		// The parcelled cache helper is reapplied the restored dynamicUri so both stay consistent.
		listingCacheHelper.setDynamicUri(dynamicUri);
		// Parcel has no set type; the ids travel as a string list and are turned back into a
		// HashSet here.
		List<String> list = new ArrayList<String>();
		in.readStringList(list);
		viewedListings = new HashSet<String>(list);
		mlsIds = in.createStringArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Write order must match the Parcel constructor's read order field for field; nested
		// parcelables are written with flags 0.
		dest.writeInt(tabIndex);
		dest.writeParcelable(searchTemplate, 0);
		dest.writeTypedList(selectedPropertyTypes);
		dest.writeTypedList(selectedPropertyStatuses);
		dest.writeParcelable(locationItemHolder, 0);
		dest.writeInt(openHouseDays);
		dest.writeInt(tourDays);
		dest.writeString(simpleFilterString);
		dest.writeString(sortOrder);
		dest.writeParcelable(listingCacheHelper, 0);
		dest.writeInt(filterOrigin.ordinal());
		dest.writeString(filterTitle);
		dest.writeList(fieldControlModels);
		dest.writeList(addedFieldControlModels);
		dest.writeString(savedSearchId);
		dest.writeString(cartId);
		dest.writeInt(listingsCount);
		dest.writeTypedList(offMarketDateFieldModels);
		dest.writeString(contactId);
		dest.writeString(dynamicUri);
		// Copied into an ArrayList because the Parcel writes lists; iteration order does not
		// matter since it is read back into a set.
		dest.writeStringList(new ArrayList<String>(viewedListings));
		dest.writeStringArray(mlsIds);


	}

	/********************************************************************
	 * Public Methods
	 */

	/**
	 * Reset this instance.
	 */
	public void reset() {
		// Collections are replaced with new instances rather than cleared, so lists handed out
		// earlier by getters no longer reflect this helper; contactId, listingsCount and
		// filterOrigin are left as they were.
		fieldControlModels = new LinkedList<FieldControlModel>();
		addedFieldControlModels = new LinkedList<FieldControlModel>();
		offMarketDateFieldModels = new LinkedList<FieldControlModel>();
		locationItemHolder = new LocationItemHolder();
		selectedPropertyTypes = new LinkedList<PropertyType>();
		selectedPropertyStatuses = new LinkedList<ListField>();
		openHouseDays = 0;
		tourDays = 0;
		// Sort order is a direction sign followed by a field name; the default sorts ascending by
		// CurrentPrice.
		sortOrder = '+' + StandardFieldName.CurrentPrice.name();
		listingCacheHelper = new ListingCacheHelper(NavUtil.getTab(tabIndex).getListingsProviderUri());
		filterBuilder = new FilterBuilder();
		filterTitle = "";
		searchTemplate = null;
		simpleFilterString = "";
		dynamicUri = "";
		savedSearchId = "";
		cartId = "";
		// viewedListings is cleared here as well, so a reset or new template forgets which
		// listings were shown.
		resetViewedListings();
		mlsIds = new String[0];
	}

	public List<FieldControlModel> getOffMarketDateFieldModels() {
		return offMarketDateFieldModels;
	}

	public void setOffMarketDateFieldModels(final List<FieldControlModel> offMarketDateFieldModels) {
		this.offMarketDateFieldModels = offMarketDateFieldModels;
	}

	public void setTemplate(final SearchTemplate template) {
		// reset clears the previous template's models, so addDetailViews finds fieldControlModels
		// empty and rebuilds them from the new template.
		reset();
		searchTemplate = template;
	}

	public SearchTemplate getSearchTemplate() {
		return searchTemplate;
	}

	public void setSelectedPropertyTypesBasedOnTemplate() {
		// Without a template the current type selection is left unchanged.
		if (searchTemplate == null) {
			return;
		}
		List<PropertyType> propertyTypes = FlexMlsApplication.getInstance().getDataManager().getPropertyTypes();
		// Removes from the list returned by the data manager every type that does not support the
		// template's property type codes, then copies the rest into the selection.
		ListIterator<PropertyType> it = propertyTypes.listIterator();
		while (it.hasNext()) {
			PropertyType pt = it.next();
			if (!pt.supportsCodes(searchTemplate.getPropertyTypeCodes())) {
				it.remove();
			}
		}
		setSelectedPropertyTypes(propertyTypes);
	}

	public synchronized List<PropertyType> getSelectedPropertyTypes() {
		return selectedPropertyTypes;
	}

	public void setSelectedPropertyTypes(final List<PropertyType> types) {
		// Clears and refills rather than replacing, so the held list instance stays the same;
		// statuses are then filtered against the new types.
		selectedPropertyTypes.clear();
		selectedPropertyTypes.addAll(types);
		syncStatusWithTypes();
	}

	public List<ListField> getSelectedPropertyStatuses() {
		return selectedPropertyStatuses;
	}

	public void setSelectedPropertyStatuses(final List<ListField> statuses) {
		selectedPropertyStatuses.clear();
		// Each status goes through addSelectedPropertyStatus, so duplicates by equals are skipped
		// and each add is synced against the selected types.
		for (ListField statusField : statuses) {
			addSelectedPropertyStatus(statusField);
		}
		syncStatusWithTypes();
	}

	/**
	 * Used to get tab index for which this <code>ViewResultsHelper</code> was
	 * created with.
	 *
	 * @return the tab id.
	 */
	public int getTabIndex() {
		return tabIndex;
	}

	public void setSelectedPropertyStatusesBasedOnTemplate() {
		// Collects the standard status names to keep; when system search info is missing or has no
		// defaults, "Active" and "Active Under Contract" are used.
		List<String> standardStatuses = new LinkedList<String>();

		SystemSearchInfo ssi = FlexMlsApplication.getInstance().getDataManager().getSystemSearchInfo();
		String[] newSearchDefaultMlsStatus = (ssi == null) ? null : ssi.getNewSearchDefaultMlsStatus();
		if ((newSearchDefaultMlsStatus == null) || (newSearchDefaultMlsStatus.length == 0)) {
			standardStatuses.add("Active");
			standardStatuses.add("Active Under Contract");
		} else {
			for (String standardStatus : newSearchDefaultMlsStatus) {
				standardStatuses.add(standardStatus);
			}
		}

		List<ListField> propertyStatuses = FlexMlsApplication.getInstance().getDataManager().getPropertyStatuses();

		//remove statuses from our list if their standard status is not one of the defaults.
		ListIterator<ListField> i = propertyStatuses.listIterator();
		// With the fallback defaults, a status whose standard status is "Pending" is removed and
		// one marked "Active" is kept.
		while (i.hasNext()) {
			ListField field = i.next();
			if (!standardStatuses.contains(field.getStandardStatus())) {
				i.remove();
			}
		}
		setSelectedPropertyStatuses(propertyStatuses);
	}

	public int getOpenHouseDays() {
		return openHouseDays;
	}

	public void setOpenHouseDays(final int days) {
		openHouseDays = days;
	}

	public int getTourDays() {
		return tourDays;
	}

	public void setTourDays(final int days) {
		tourDays = days;
	}

	/**
	 * Gets the contactId for this helper.
	 *
	 * @return the contact id
	 */
	public String getContactId() {
		return contactId;
	}

	/**
	 * Sets the contactId for this helper.
	 *
	 * @param contactId
	 * 		the contact id
	 */
	public void setContactId(final String contactId) {
		this.contactId = contactId;
	}

	public String[] getMlsIds() {
		return mlsIds;
	}

	public void setMlsIds(String[] mlsIds) {
		this.mlsIds = mlsIds;
	}

	/**
	 * Used to get the dynamic URI (if available)
	 *
	 * @return the dynamic URI
	 */
	public String getDynamicUri() {
		return dynamicUri;
	}

	/**
	 * Sets the dynamic uri value (if available) and passes it on to the listing cache helper.
	 */
	public void setDynamicUri(final String dynamicUri) {
		this.dynamicUri = dynamicUri;
		listingCacheHelper.setDynamicUri(dynamicUri);
	}

	/**
	 * If no types selected, use all property types.
	 *
	 * @return a delimited string of selected type codes
	 */
	public String getSelectedPropertyTypesSearchParam() {
		List<PropertyType> typesToUse;
		// An empty selection means all configured property types.
		if (selectedPropertyTypes.size() == 0) {
			typesToUse = FlexMlsApplication.getInstance().getDataManager().getPropertyTypes();
		} else {
			typesToUse = selectedPropertyTypes;
		}
		// A TreeSet drops codes shared between types and sorts them: types with codes {B, A} and
		// {A, C} give the list [A, B, C] for delimiting.
		final Set<String> types = new TreeSet<>();
		for (PropertyType type : typesToUse) {
			types.addAll(type.getAllMlsCodes());
		}

		return GeneralUtil.createDelimitedList(new ArrayList<String>(types), "", ",");
	}

	/**
	 * If no statuses are selected, display All as text field value.
	 */
	public String getSelectedPropertyStatusesTextFieldContent() {
		getSelectedPropertyStatuses();
		String content;

		// Shows "All" both when nothing is selected and when every configured status is selected;
		// with 5 configured and 2 selected, the two names are joined with the comma separator,
		// read through the "name" property by reflection.
		int configured = FlexMlsApplication.getInstance().getDataManager().getPropertyStatuses().size();
		if (selectedPropertyStatuses.size() == 0 || selectedPropertyStatuses.size() == configured) {
			content = FlexMlsApplication.getInstance().getContext().getString(R.string.all);
		} else {
			content = GeneralUtil.createDelimitedListViaReflection(selectedPropertyStatuses, "name", FlexMlsApplication.getInstance()
					.getContext()
					.getString(R.string.separator_comma_space));
		}

		return content;
	}

	public void addSelectedPropertyStatus(final ListField statusField) {
		// Relies on ListField equality; the sync that follows can immediately drop the new status
		// if no selected type supports it.
		if (!selectedPropertyStatuses.contains(statusField)) {
			selectedPropertyStatuses.add(statusField);
			syncStatusWithTypes();
		}
	}

	public List<ListField> getSelectedPropertyStatusesFromListView(final ListView statusListView) {
		List<ListField> selectedPropertyStatuses = new LinkedList<ListField>();
		// The checked-positions array can hold positions whose value is false, so valueAt is
		// tested before keyAt is used as the adapter position.
		SparseBooleanArray selectedStatuses = statusListView.getCheckedItemPositions();

		for (int i = 0, size = selectedStatuses.size(); i < size; i++) {
			if (selectedStatuses.valueAt(i)) {
				selectedPropertyStatuses.add((ListField) statusListView.getItemAtPosition(selectedStatuses.keyAt(i)));
			}
		}

		// Only reads the ListView; the helper's own selection is not changed.
		return selectedPropertyStatuses;
	}

	public void setSelectedPropertyStatusesToAll() {
		setSelectedPropertyStatuses(FlexMlsApplication.getInstance().getDataManager().getPropertyStatuses());
	}

	public void setSelectedPropertyTypesToAll() {
		// Selects every configured type, then filters the statuses against them like
		// setSelectedPropertyTypes.
		selectedPropertyTypes.clear();
		selectedPropertyTypes.addAll(FlexMlsApplication.getInstance().getDataManager().getPropertyTypes());
		syncStatusWithTypes();
	}

	public List<FieldControlModel> getFieldControlModels() {
		return fieldControlModels;
	}

	public void addCriteria(final LayoutInflater inflater, final ViewGroup container, final ViewPadding padding,
							final List<Field> fields, final OnFieldChangedListener onFieldChangedListener) {
		List<FieldControlModel> fieldControlModels = new LinkedList<FieldControlModel>();

		// Boolean fields that share a group name collapse into one checked group model, keyed by
		// that group name.
		Map<String, FieldControlModel> fieldGroups = new HashMap<String, FieldControlModel>();
		for (Field field : fields) {
			FieldControlModel addCriteriaFieldControlModel = null;
			if (FieldType.Boolean.equals(field.getFieldType())
					&& !Strings.isNullOrEmpty(field.getFieldGroupName())) {
				addCriteriaFieldControlModel = fieldGroups.get(field.getFieldGroupName());
				if (addCriteriaFieldControlModel == null) {
					addCriteriaFieldControlModel = new FieldControlModel();
					addCriteriaFieldControlModel.setChecked(true);
					addCriteriaFieldControlModel.setBooleanFieldGroup(true);
					addCriteriaFieldControlModel.setBooleanFieldGroupName(field.getFieldGroupName());
					fieldControlModels.add(addCriteriaFieldControlModel);

					fieldGroups.put(field.getFieldGroupName(), addCriteriaFieldControlModel);
				}

				// Create default value for the group.
				ListField listField = new ListField();
				listField.setName(FullFieldName.generateFullyQualifiedName(field.getFieldName(),
						field.getFieldGroupName()));
				listField.setLabel(field.getLabel());
				listField.setBooleanOperator("OR");
				listField.setChecked(true);

				addCriteriaFieldControlModel.getSelectedValues().add(listField);
			} else {
				// Member and office fields get an AgentFieldControlModel; every other field gets
				// one plain model each.
				if (field.isMemberField() || field.isOfficeField()) {
					addCriteriaFieldControlModel = new AgentFieldControlModel();
				} else {
					addCriteriaFieldControlModel = new FieldControlModel();
				}
				addCriteriaFieldControlModel.setField(field);
				addCriteriaFieldControlModel.setChecked(true);
				fieldControlModels.add(addCriteriaFieldControlModel);
			}
		}

		// Models are appended to addedFieldControlModels, so repeated calls accumulate criteria;
		// controls use this helper's selected types.
		for (FieldControlModel fcm : fieldControlModels) {
			this.addedFieldControlModels.add(fcm);
			new FieldControl(inflater, fcm, container, padding, getSelectedPropertyTypes(), onFieldChangedListener);
		}
	}

	public void initAddedCriteria(final LayoutInflater inflater, final ViewGroup container, final ViewPadding padding
			, final List<PropertyType> selectedPropertyTypes, final OnFieldChangedListener onFieldChangedListener) {
		// Clears the container and rebuilds one control per added model from the stored models;
		// the models themselves are not changed.
		container.removeAllViews();
		for (FieldControlModel fcm : addedFieldControlModels) {
			new FieldControl(inflater, fcm, container, padding, selectedPropertyTypes, onFieldChangedListener);
		}
		container.invalidate();
	}

	public void addDetailViews(final LayoutInflater inflater, final ViewGroup container, final ViewPadding padding,
							   final List<PropertyType> propertyTypes, final OnFieldChangedListener onFieldChangedListener) {
		container.removeAllViews();
		Set<String> fieldGroupsAdded = new HashSet<String>();
		// Without a template the container is only cleared.
		if (searchTemplate != null) {
			FieldControlModel fieldControlModel;
			// Models are created from the template only the first time; later calls reuse them so
			// entered values are kept.
			if (fieldControlModels.size() == 0) {
				for (Field field : searchTemplate.getFilteredFields()) {
					// A null field is logged; a model is still created for it but is never added.
					if (field == null) {
						Log.e(LOG_TAG, "Search Template field is null");
					}
					if (field != null && (field.isMemberField() || field.isOfficeField())) {
						fieldControlModel = new AgentFieldControlModel();
					} else {
						fieldControlModel = new FieldControlModel();
					}
					// check if this is a valid field to add to our filter
					if (field != null && field.getFieldName() != null && field.isSearchable()
							&& !fieldGroupsAdded.contains(field.getFieldGroupName())) {
						// Store groups that we have already added, so that we don't duplicate them.
						if (FieldType.Boolean.equals(field.getFieldType())
								&& !Strings.isNullOrEmpty(field.getFieldGroupName())) {
							fieldGroupsAdded.add(field.getFieldGroupName());
							// Group models carry only the group name, no Field.
							fieldControlModel.setBooleanFieldGroup(true);
							fieldControlModel.setBooleanFieldGroupName(field.getFieldGroupName());
						} else {
							fieldControlModel.setField(field);
						}
						fieldControlModels.add(fieldControlModel);
						new FieldControl(inflater, fieldControlModel, container, padding, propertyTypes, onFieldChangedListener);
					}
				}
			} else {
				// Models already exist, so only rebuild their controls.
				for (FieldControlModel fcm : fieldControlModels) {
					new FieldControl(inflater, fcm, container, padding, propertyTypes, onFieldChangedListener);
				}
			}

			container.invalidate();
		}
	}

	public String getSearchFilter() {
		// combine search fields to a single field list
		List<FieldControlModel> formFields = new LinkedList<FieldControlModel>();
		formFields.addAll(fieldControlModels);
		formFields.addAll(addedFieldControlModels);

		filterBuilder.setStatus(selectedPropertyStatuses)
				.setMlsIds(mlsIds)
				.setPropertyTypes(selectedPropertyTypes)
				.setOpenHouseDays(openHouseDays)
				.setTourDays(tourDays)
				.setFieldControlModels(formFields)
				.setSimpleFilterString(simpleFilterString)
				.setOffMarketDateModels(offMarketDateFieldModels)
				.setLocations(locationItemHolder.getLocationItems())
				.build();

		return filterBuilder.getSearchFilter();
	}

	public void removeSelectedLocation(final LocationItem location) {
		locationItemHolder.remove(location);
	}

	/**
	 * Sets the simple filter string.
	 *
	 * @param filterString
	 * 		the new simple filter string
	 */
	public void setSimpleFilterString(final String filterString) {
		simpleFilterString = filterString;
	}

	/**
	 * Get the sort order for this helper.
	 *
	 * @return current sort order, format SORT_DIR + COLUMN_NAME
	 */
	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * Set the sort order. Format should be but not enforced/validated: "SORT_DIR
	 * + COLUMN".
	 *
	 * @param order
	 * 		sort order column name with plus/minus symbol on the left
	 */
	public void setSortOrder(final String order) {
		sortOrder = order;
	}

	public Uri getListingsProvider() {
		// Looks the Uri up from the tab each time, independent of dynamicUri and the cache helper.
		return NavUtil.getTab(tabIndex).getListingsProviderUri();
	}

	public ListingCacheHelper getListingCacheHelper() {
		return listingCacheHelper;
	}

	public SearchFilterOrigin getFilterOrigin() {
		return filterOrigin;
	}

	public void setFilterOrigin(final SearchFilterOrigin origin) {
		filterOrigin = origin;
	}

	public String getFilterTitle() {
		return filterTitle;
	}

	public void setFilterTitle(final String listingsTitle) {
		filterTitle = listingsTitle;
	}

	public LocationItemHolder getLocationItemHolder() {
		return locationItemHolder;
	}

	public void setLocationItemHolder(final LocationItemHolder holder) {
		locationItemHolder = holder;
	}

	public String getSavedSearchId() {
		return savedSearchId;
	}

	public void setSavedSearchId(final String savedSearchId) {
		this.savedSearchId = savedSearchId;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(final String cartId) {
		this.cartId = cartId;
	}

	public List<FieldControlModel> getAddedFieldControlModels() {
		return addedFieldControlModels;
	}

	public int getListingsCount() {
		return listingsCount;
	}

	public void setListingsCount(final int listingsCount) {
		this.listingsCount = listingsCount;
	}

	public Set<String> getViewedListings() {
		// Returns the live set; resetViewedListings installs a new set, so a set returned earlier
		// keeps the old ids.
		return viewedListings;
	}

	public void resetViewedListings() {
		this.viewedListings = new HashSet<String>();
	}

	/**
	 * Adds the viewed listing.
	 *
	 * @param listingId
	 * 		the listing id
	 */
	public void addViewedListing(final String listingId) {
		this.viewedListings.add(listingId);
	}

	/********************************************************************
	 * Private Methods
	 */

	/**
	 * Used to note whether or not there are search fields.
	 * It leverages the filter builder.
	 *
	 * @return true if the search fields produce a filter
	 */
	public boolean searchFieldsEntered() {
		String filter = "";
		// Uses a fresh FilterBuilder fed only the template models, so added criteria, types,
		// statuses and locations do not count; true when that filter is non-empty.
		FilterBuilder fBuilder = new FilterBuilder();
		fBuilder.setFieldControlModels(fieldControlModels).build();
		filter = fBuilder.getSearchFilter();
		return !Strings.isNullOrEmpty(filter);
	}

	/**
	 * Helper method - it ensures that the selected statuses are
	 * consistent with the selected property types.
	 */
	private void syncStatusWithTypes() {
		// With no selected types the statuses are left as they are.
		if (!selectedPropertyTypes.isEmpty()) {
			// The survivors are collected in temp and the list is refilled afterwards, so the list
			// is not modified while it is being iterated.
			List<ListField> status = selectedPropertyStatuses;
			List<ListField> temp = new ArrayList<ListField>();

			for (ListField listField : status) {
				for (PropertyType printer : selectedPropertyTypes) {
					// A status is kept when any selected type supports its appliesTo codes; break
					// keeps it from being added twice, and order is preserved.
					if (printer.supportsCodes(listField.getAppliesTo())) {
						temp.add(listField);
						break;
					}
				}
			}

			selectedPropertyStatuses.clear();
			selectedPropertyStatuses.addAll(temp);
		}
	}


}
