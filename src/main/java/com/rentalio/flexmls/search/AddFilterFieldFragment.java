/*
 * Shows a full-screen dialog where the user picks extra searchable fields to filter on, listed
 * under headers for the first selected property type plus an added agent/office group. onCreate
 * restores three string lists, and onCreateView wires the buttons, the search box and the list.
 * loadData then builds a flat list of group headers, each followed by its field rows, and hands it
 * to the adapter. Typing runs FieldFilter over the adapter's original list and swaps in a reduced
 * list that shares the same row objects, so selections survive filtering. OK sends the selected
 * Field objects to the target fragment; Cancel reports CANCEL with no data.
 */
package com.rentalio.flexmls.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.FOSFieldGroup;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Dialog for picking the fields to filter on
 */
public class AddFilterFieldFragment extends FullScreenDialog {
	private static final String LOG_TAG = GeneralUtil.logTagForClass(AddFilterFieldFragment.class);

	/**
	 * newInstance and onSaveInstanceState write the same keys, so onCreate reads the lists
	 * identically from whichever bundle getArgs returns.
	 */
	private static final String ARGS_KEY_PROPERTY_TYPES = "args_key_property_types_list";
	private static final String ARGS_KEY_FILTERED_FIELDS = "args_key_filtered_fields";
	private static final String ARGS_KEY_EXCLUDED_FIELDS = "args_key_excluded_fields";

	/**
	 * Property type codes: the first one chooses the field groups, and a field is listed only if
	 * it is visible in every one of them.
	 */
	private ArrayList<String> propertyTypes;
	/**
	 * Field names already being filtered on; they are left out of the list.
	 */
	private ArrayList<String> filteredFields;
	/**
	 * Field names that must never be offered; they are also left out.
	 */
	private ArrayList<String> excludedFields;
	private ProgressBar progressBar;
	private AddFieldItemAdapter adapter;
	private EditText searchText;

	public static AddFilterFieldFragment newInstance(final ArrayList<String> propertyTypes, final ArrayList<String> filteredFields, final ArrayList<String> excludedFields) {
		final AddFilterFieldFragment newFragment = new AddFilterFieldFragment();

		final Bundle args = new Bundle();
		args.putStringArrayList(ARGS_KEY_PROPERTY_TYPES, propertyTypes);
		args.putStringArrayList(ARGS_KEY_FILTERED_FIELDS, filteredFields);
		args.putStringArrayList(ARGS_KEY_EXCLUDED_FIELDS, excludedFields);
		newFragment.setArguments(args);

		return newFragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArgs(savedInstanceState);
		if (args != null) {
			propertyTypes = args.getStringArrayList(ARGS_KEY_PROPERTY_TYPES);
			filteredFields = args.getStringArrayList(ARGS_KEY_FILTERED_FIELDS);
			excludedFields = args.getStringArrayList(ARGS_KEY_EXCLUDED_FIELDS);
		}

		if (propertyTypes.isEmpty()) {
			Log.e(LOG_TAG, "No property types available!");
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the current lists so a recreated dialog rebuilds the same list without relying on
		// the original arguments.
		outState.putStringArrayList(ARGS_KEY_PROPERTY_TYPES, propertyTypes);
		outState.putStringArrayList(ARGS_KEY_FILTERED_FIELDS, filteredFields);
		outState.putStringArrayList(ARGS_KEY_EXCLUDED_FIELDS, excludedFields);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.add_filter_field_fragment, container, false);

		progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);

		final TextView okButton = (TextView) layout.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// getSelectedFields reads the unfiltered list, so a field selected before the
				// search text hid it is still returned.
				final FilterFieldIntent intent = new FilterFieldIntent(adapter.getSelectedFields());
				final Fragment targetFragment = getTargetFragment();
				// A result is sent only when the target implements FragmentResultListener. The
				// target request code is used as an index into RequestCode.values(), so it must be
				// a valid ordinal.
				if (targetFragment instanceof FragmentResultListener) {
					((FragmentResultListener) targetFragment).onFragmentResult(
							FragmentResultListener.RequestCode.values()[getTargetRequestCode()], FragmentResultListener.ResultCode.OK, intent);
				}

				UiUtil.showKeyboard(getActivity(), v, 0, false);

				dismiss();
			}
		});

		final TextView cancelButton = (TextView) layout.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Cancel dismisses first and then reports CANCEL with a null intent, so the
				// listener must accept null data.
				dismiss();
				final Fragment targetFragment = getTargetFragment();
				if (targetFragment instanceof FragmentResultListener) {
					((FragmentResultListener) targetFragment).onFragmentResult(
							FragmentResultListener.RequestCode.values()[getTargetRequestCode()], FragmentResultListener.ResultCode.CANCEL, null);
				}
			}
		});

		searchText = (EditText) layout.findViewById(R.id.search_text);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				// ignored
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// ignored
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Filtering is asynchronous through Android's Filter. FieldFilter lower-cases the
				// labels too, so matching ignores case.
				final String text = searchText.getText().toString().toLowerCase();
				adapter.getFilter().filter(text);
			}
		});

		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				if (!hasFocus) {
					UiUtil.showKeyboard(getActivity(), v, 0, false);
				}
			}
		});

		final ListView listView = (ListView) layout.findViewById(R.id.list_view);
		// The check image is drawn from AddFieldItem.isSelected in getView, not from this choice
		// state, so several rows can show as selected at once.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setSelector(R.drawable.pressable_selector);

		adapter = new AddFieldItemAdapter(getActivity(), listView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The position indexes the currently filtered list, so it matches the row the user
				// sees.
				final AddFieldItem fieldItem = adapter.getItem(position);
				// Group headers are skipped here; the adapter also reports them as disabled.
				if (!fieldItem.isGroup()) {
					fieldItem.setSelected(!fieldItem.isSelected());
					listView.setItemChecked(position, fieldItem.isSelected());
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Runs synchronously, so the progress bar is shown and hidden within this one call.
		loadData();

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadData() {
		progressBar.setVisibility(View.VISIBLE);
		// Only the first property type decides which groups are fetched; the other types matter
		// only in the visibility check below.
		final String propertyTypeCode = propertyTypes.get(0);

		// build groups/fields list
		final List<AddFieldItem> itemList = new ArrayList<>();

		// create agent/office group
		final FOSFieldGroup agentOfficeGroup = createGroup(new StandardFieldName[] {StandardFieldName.ListAgentId, StandardFieldName.ListOfficeId}, propertyTypeCode, getString(R.string.agent_office));

		// The groups are copied into a new list because the agent/office group is inserted next,
		// which keeps the data manager's own list unchanged.
		final List<FOSFieldGroup> fieldGroups = new ArrayList<FOSFieldGroup>(FlexMlsApplication.getInstance().getDataManager().getFieldGroupsForPropertyType(propertyTypeCode));

		// With groups [A, B] the result is [A, agent/office, B]. With no groups, agent/office is
		// the only group.
		if (fieldGroups.isEmpty()) {
			fieldGroups.add(agentOfficeGroup);
		} else {
			fieldGroups.add(1, agentOfficeGroup);
		}

		for (final FOSFieldGroup fieldGroup : fieldGroups) {
			final AddFieldItem addFieldItem = new AddFieldItem(true, fieldGroup.getLabel());
			final List<AddFieldItem> children = new ArrayList<AddFieldItem>();
			// now add fields for each field
			final List<String> fieldNames = fieldGroup.getOrderedFieldNames();
			for (final String fieldName : fieldNames) {
				// get field
				final Field field = FlexMlsApplication.getInstance().getDataManager().getField(fieldName);

				// skip fields not visible for any property type
				if (field.getMlsVisiblePropertyTypes() == null || field.getMlsVisiblePropertyTypes().length == 0) {
					continue;
				}

				final List<String> mlsVisiblePropertyTypes = Arrays.asList(field.getMlsVisiblePropertyTypes());
				// Example: selected types [A, B] and a field visible in [A, C]. B is missing, so
				// the loop breaks with false and the field is dropped.
				boolean inEveryPropertyType = true;
				for (final String selectedPropertyType : propertyTypes) {
					if (!mlsVisiblePropertyTypes.contains(selectedPropertyType)) {
						inEveryPropertyType = false;
						break;
					}
				}

				// A field is listed only if it is searchable, not excluded, not already filtered
				// on, and visible in every selected type.
				if (field.isSearchable() && !excludedFields.contains(fieldName) && !filteredFields.contains(fieldName) && inEveryPropertyType) {

					// use custom labels for the agent and office fields
					final String tempGAfieldName = field.getFieldName();
					final String label;
					if (StandardFieldName.ListAgentId.name().equals(tempGAfieldName)) {
						label = getString(R.string.member);
					} else if (StandardFieldName.ListOfficeId.name().equals(tempGAfieldName)) {
						label = getString(R.string.office);
					} else {
						label = field.getLabel();
					}

					// Each row keeps its parent header and its Field; the Field is what OK
					// returns.
					children.add(new AddFieldItem(false, label, fieldName).setParent(addFieldItem).setField(field));
				}
			}
			// A group with no remaining fields is left out entirely, so no empty header appears.
			// Its children list is what filtering and select-all walk.
			if (!children.isEmpty()) {
				itemList.add(addFieldItem);
				itemList.addAll(children);
				addFieldItem.setChildren(children);
			}
		}

		// The adapter stores this list as both the visible list and the original list.
		adapter.setFieldItemList(itemList);

		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Builds an extra group from standard field names. A name the data manager cannot resolve is
	 * left out, so the group may have fewer fields than given.
	 */
	private static FOSFieldGroup createGroup(final StandardFieldName[] fieldNames, final String propertyTypeCodes, final String labelCode) {
		final FOSFieldGroup group = new FOSFieldGroup();
		group.setLabel(labelCode);
		group.setPropertyTypeCode(propertyTypeCodes);

		final List<String> orderedFieldNames = new ArrayList<String>();

		for (final StandardFieldName field : fieldNames) {
			final com.rentalio.flexmls.api.Field tempField = FlexMlsApplication.getInstance().getDataManager().getField(field.name());
			if (tempField != null) {
				orderedFieldNames.add(tempField.getFieldName());
			}
		}

		group.setOrderedFieldNames(orderedFieldNames);

		return group;
	}

	/**
	 * The selected list lives in a Java field, not in the Intent extras, so the listener receives
	 * it only through this object reference.
	 */
	public static class FilterFieldIntent extends Intent {
		private List<Field> selectedFields;

		public FilterFieldIntent(final List<Field> selectedFields) {
			this.selectedFields = selectedFields;
		}

		public List<Field> getSelectedFields() {
			return selectedFields;
		}
	}

	/**
	 * Cached per row view. image is null for header views and selectAll is null for field rows;
	 * getView checks for both cases.
	 */
	private static class ViewHolder {
		public TextView text;
		public TextView selectAll;
		public ImageView image;
	}

	/**
	 * Builds the visible list from the adapter's original list, one group at a time, using each
	 * group's children list.
	 */
	private static class FieldFilter extends Filter {

		private AddFieldItemAdapter adapter;

		private FieldFilter(final AddFieldItemAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		protected FilterResults performFiltering(final CharSequence constraint) {
			// An empty constraint is contained in every label, so it restores the full list.
			final String filterString = constraint.toString().toLowerCase();

			final FilterResults results = new FilterResults();

			final List<AddFieldItem> originalItems = adapter.getOriginalFieldItemList();

			final int count = originalItems.size();

			final List<AddFieldItem> filteredItems = new ArrayList<AddFieldItem>(count);

			for (final AddFieldItem item : originalItems) {
				// Field rows are reached only through their group's children, so top-level
				// non-group items are skipped.
				if (!item.isGroup()) {
					continue;
				}

				// When the header matches, the original group item and all its children are kept.
				if (item.getLabel().toLowerCase().contains(filterString)) {
					// group name contains filter
					// just add full group with all children
					filteredItems.add(item);
					filteredItems.addAll(item.getChildren());
				} else {
					// need to find children that contain filter
					final List<AddFieldItem> filteredChildren = new ArrayList<AddFieldItem>();
					for (final AddFieldItem child : item.getChildren()) {
						if (child.getLabel().toLowerCase().contains(filterString)) {
							filteredChildren.add(child);
						}
					}
					if (!filteredChildren.isEmpty()) {
						// add group and filtered children
						final AddFieldItem groupAddFieldItem = new AddFieldItem(true, item.getLabel(), item.getFieldName());
						groupAddFieldItem.setChildren(filteredChildren);
						filteredItems.add(groupAddFieldItem);
						filteredItems.addAll(filteredChildren);
					}
				}
			}

			results.values = filteredItems;
			results.count = filteredItems.size();

			return results;
		}

		@Override
		protected void publishResults(final CharSequence constraint, final FilterResults results) {
			// Runs on the UI thread, so the adapter's list is swapped there.
			adapter.setFilteredFieldItemList((List<AddFieldItem>) results.values);
		}
	}

	/**
	 * One row of the list, either a group header or a field row. selected is used only for field
	 * rows. selectAll is used only for headers, where true means the next tap selects every child.
	 */
	private static class AddFieldItem {
		private boolean selected;

		private boolean isGroup;
		private String label;
		private String fieldName;
		private List<AddFieldItem> children;
		private AddFieldItem parent;
		private Field field;
		private boolean selectAll = true;

		private AddFieldItem(final boolean isGroup, final String label, final String fieldName) {
			this.isGroup = isGroup;
			this.label = label;
			this.fieldName = fieldName;
		}

		private AddFieldItem(final boolean isGroup, final String label) {
			this(isGroup, label, null);
		}

		public boolean isGroup() {
			return isGroup;
		}

		public String getLabel() {
			return label;
		}

		public void setSelected(final boolean selected) {
			this.selected = selected;
		}

		public boolean isSelected() {
			return selected;
		}

		public String getFieldName() {
			return fieldName;
		}

		public List<AddFieldItem> getChildren() {
			return children;
		}

		public void setChildren(final List<AddFieldItem> children) {
			this.children = children;
		}

		public AddFieldItem getParent() {
			return parent;
		}

		public AddFieldItem setParent(final AddFieldItem parent) {
			this.parent = parent;
			return this;
		}

		public Field getField() {
			return field;
		}

		public AddFieldItem setField(final Field field) {
			this.field = field;
			return this;
		}

		public boolean isSelectAll() {
			return selectAll;
		}

		public void setSelectAll(final boolean selectAll) {
			this.selectAll = selectAll;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(getLabel()).append(" selected: ").append(isSelected()).append(" group: ").append(isGroup());
			sb.append(" select all: ").append(isSelectAll());
			return sb.toString();
		}
	}

	/**
	 * Holds the full list and the currently visible list. Row objects are shared between them, so
	 * a selection made in either list shows in both.
	 */
	private static class AddFieldItemAdapter extends BaseAdapter implements Filterable {
		private Context context;
		private List<AddFieldItem> filteredFieldItemList = new ArrayList<AddFieldItem>();
		private List<AddFieldItem> originalFieldItemList = new ArrayList<AddFieldItem>();
		private ListView listView;
		private Filter filter;

		private AddFieldItemAdapter(final Context context, final ListView listView) {
			this.context = context;
			this.listView = listView;
			this.filter = new FieldFilter(this);
		}

		/**
		 * Walks the original list, so fields hidden by the current filter are included, in list
		 * order.
		 */
		public List<Field> getSelectedFields() {
			final List<Field> selectedFields = new ArrayList<Field>();

			for (final AddFieldItem fieldItem : originalFieldItemList) {
				if (!fieldItem.isGroup() && fieldItem.isSelected()) {
					selectedFields.add(fieldItem.getField());
				}
			}

			return selectedFields;
		}

		public void setFieldItemList(final List<AddFieldItem> itemList) {
			this.filteredFieldItemList = itemList;
			// The unmodifiable view wraps the same list object rather than a copy.
			this.originalFieldItemList = Collections.unmodifiableList(itemList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return filteredFieldItemList.size();
		}

		@Override
		public AddFieldItem getItem(final int position) {
			return filteredFieldItemList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Returning false for headers makes them unclickable in the ListView.
		 */
		@Override
		public boolean isEnabled(final int position) {
			return !getItem(position).isGroup();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types (0 for headers, 1 for field rows) ensure a recycled view always has
			// the matching layout, which the ViewHolder reuse relies on.
			return 2;
		}

		@Override
		public int getItemViewType(final int position) {
			return getItem(position).isGroup() ? 0 : 1;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final AddFieldItem fieldItem = filteredFieldItemList.get(position);

			final LayoutInflater inflater = LayoutInflater.from(context);

			ViewHolder holder;

			View view = convertView;

			if (view == null) {
				TextView text;
				ImageView image = null;
				TextView selectAll = null;

				if (fieldItem.isGroup()) {
					view = inflater.inflate(R.layout.add_field_list_header, null);
					text = (TextView) view.findViewById(R.id.header);
					selectAll = (TextView) view.findViewById(R.id.select_all);
				} else {
					view = inflater.inflate(R.layout.add_field_list_row, null);
					text = (TextView) view.findViewById(R.id.label);
					image = (ImageView) view.findViewById(R.id.check_box_on);
				}

				holder = new ViewHolder();
				holder.text = text;
				holder.image = image;
				holder.selectAll = selectAll;

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.text.setText(fieldItem.getLabel());
			if (holder.image != null) {
				holder.image.setVisibility(fieldItem.isSelected() ? View.VISIBLE : View.GONE);
			}
			// The click listener is set on every bind because a recycled header view may now show
			// a different group.
			if (holder.selectAll != null) {
				final ViewHolder viewHolder = holder;
				holder.selectAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Example: the flag is true, so every child becomes selected, the flag
						// flips to false, and the button text changes to deselect_all. The next
						// tap reverses this.
						final boolean selectAll = fieldItem.isSelectAll();
						fieldItem.setSelectAll(!selectAll);
						for (final AddFieldItem child : fieldItem.getChildren()) {
							child.setSelected(selectAll);
							// The child's position is looked up in the visible list, because the
							// ListView's checked state is indexed by visible position.
							listView.setItemChecked(filteredFieldItemList.indexOf(child), selectAll);
						}
						viewHolder.selectAll.setText(selectAll ? R.string.deselect_all : R.string.select_all);
						notifyDataSetChanged();
					}
				});
				// Keeps the button text in step with the flag when the view is bound or rebound.
				holder.selectAll.setText(fieldItem.isSelectAll() ? R.string.select_all : R.string.deselect_all);
			}

			return view;
		}

		@Override
		public Filter getFilter() {
			return filter;
		}

		List<AddFieldItem> getOriginalFieldItemList() {
			return originalFieldItemList;
		}

		/**
		 * Only the visible list changes; the original list stays whole for the next filter pass
		 * and for getSelectedFields.
		 */
		public void setFilteredFieldItemList(final List<AddFieldItem> filteredFieldItemList) {
			this.filteredFieldItemList = filteredFieldItemList;
			notifyDataSetChanged();
		}
	}

}
