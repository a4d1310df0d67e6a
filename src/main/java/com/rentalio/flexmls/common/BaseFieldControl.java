/*
 * Builds one search-filter row and adds it to a container: a label, an on/off switch and an editor
 * chosen by the FieldControlModel (a boolean field group, a field with a list, or a character,
 * integer/decimal, date or boolean field). Every editor writes user input back into that shared
 * model, and changes reach the outside through onFieldChangedListener. Most editors call search(),
 * which only notifies the listener; list dialogs notify it directly. The constructor must store
 * the listener, model and property types before building views, because view setup and its
 * callbacks read them.
 */
package com.rentalio.flexmls.common;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.FOSFieldGroup;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FieldType;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.filter.FieldControlModel;
import com.rentalio.flexmls.results.DatePickerDialogHelper;
import com.rentalio.flexmls.ui.FlowLayout;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.OnFieldChangedListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BaseFieldControl {

  private static final String LOG_TAG = GeneralUtil
      .logTagForClass(BaseFieldControl.class);

  /**
   * Passed unchanged to the field value chooser dialog for list fields.
   */
  private final List<PropertyType> propertyTypes;
  /**
   * Replaced by whichever init method matches the field; the switch shows or hides it.
   */
  protected View editView;
  protected FieldControlModel fieldControlModel;

  protected OnFieldChangedListener onFieldChangedListener;

  /**
   * Fields are assigned before addFieldViewToContainer runs, since setupEditView and the listeners
   * it installs read fieldControlModel, propertyTypes and onFieldChangedListener.
   */
  public BaseFieldControl(
      final LayoutInflater layoutInflater,
      final FieldControlModel fieldControlModel, final ViewGroup container,
      ViewPadding viewPadding, List<PropertyType> propertyTypes,
      OnFieldChangedListener onFieldChangedListener) {
    this.onFieldChangedListener = onFieldChangedListener;
    this.fieldControlModel = fieldControlModel;
    this.propertyTypes = propertyTypes;
    addFieldViewToContainer(layoutInflater, fieldControlModel, container,
        viewPadding);
  }

  /**
   * Inflates the row without attaching it, sets its label, builds the editor, then attaches the
   * finished row to the container.
   */
  private void addFieldViewToContainer(final LayoutInflater layoutInflater,
      final FieldControlModel fieldControlModel, final ViewGroup container,
      ViewPadding viewPadding) {
    ViewGroup fieldLayout = (ViewGroup) layoutInflater.inflate(
        R.layout.field_layout, container, false);
    fieldLayout.setPadding(viewPadding.getLeft(), viewPadding.getTop(),
        viewPadding.getRight(), viewPadding.getBottom());
    TextView labelView = (TextView) fieldLayout.findViewById(R.id.label);
    String fieldLabelText;
    if (!fieldControlModel.isBooleanFieldGroup()) {
      final String fieldName = getField().getFieldName();
      // Agent and office id fields get the localized member and office strings instead of the
      // field's own label.
      if (StandardFieldName.ListAgentId.name().equals(fieldName)) {
        fieldLabelText = container.getContext().getString(R.string.member);
      } else if (StandardFieldName.ListOfficeId.name().equals(fieldName)) {
        fieldLabelText = container.getContext().getString(R.string.office);
      } else {
        fieldLabelText = getField().getLabel();
      }
    } else {
      // Boolean groups have no single Field, so the label comes from the data manager's group of
      // that name, with "UNKNOWN" when no such group exists.
      FOSFieldGroup fosFieldGroup = FlexMlsApplication.getInstance()
          .getDataManager()
          .getFieldGroup(fieldControlModel.getBooleanFieldGroupName());
      if (fosFieldGroup != null) {
        fieldLabelText = fosFieldGroup.getLabel();
      } else {
        fieldLabelText = "UNKNOWN";
      }
    }
    labelView.setText(fieldLabelText);

    setupEditView(layoutInflater, fieldLayout);
    fieldLayout.setVisibility(View.VISIBLE);
    container.addView(fieldLayout);
  }

  /**
   * Returns early, leaving editView unset and the switch unwired, when the model has neither a
   * field nor a boolean group.
   */
  private void setupEditView(final LayoutInflater layoutInflater,
      final ViewGroup fieldLayout) {
    if (fieldControlModel.getField() == null
        && !fieldControlModel.isBooleanFieldGroup())
      return;

    // One SearchInitiator is shared by all text inputs of this control.
    final SearchInitiator searchInitiator = new SearchInitiator();
    // A plain placeholder keeps editView non-null when the field type matches none of the branches
    // below.
    editView = new View(fieldLayout.getContext());
    FieldType fieldType = null;
    if (fieldControlModel.getField() != null) {
      fieldType = fieldControlModel.getField().getFieldType();
    }
    // Checked before getField().hasList() because a boolean-group model may have no field.
    if (fieldControlModel.isBooleanFieldGroup()) {
      initEditViewBooleanGroup(layoutInflater, fieldLayout);
    } else if (fieldControlModel.getField().hasList()) {
      initEditViewHasList(layoutInflater, fieldLayout);
    } else if (fieldType != null) {
      if (FieldType.Character.equals(fieldType)) {
        initEditViewCharacter(layoutInflater, fieldLayout, searchInitiator);
      } else if ((FieldType.Integer.equals(fieldType) || FieldType.Decimal
          .equals(fieldType))) {
        initEditFieldNumber(layoutInflater, fieldLayout, searchInitiator,
            FieldType.Integer == fieldType);
      } else if (FieldType.Date.equals(fieldType)) {
        initEditViewDate(layoutInflater, fieldLayout, searchInitiator);
      } else if (FieldType.Boolean.equals(fieldType)) {
        // Boolean fields get a generated Yes/No list stored on the Field itself, then use the same
        // list chooser as list fields.
        fieldControlModel.getField().setFieldList(buildStandardBooleanList());
        initEditViewHasList(layoutInflater, fieldLayout);
      }
    } else {
      // Reached only when the field has no list and no type; the placeholder view is then used.
      Log.e(LOG_TAG,
          String.format("Unable to create correct view for field: %s",
              fieldControlModel.getField()));
    }

    // Hidden by default; initSwitchAndEditView makes it visible when the model is already checked.
    editView.setVisibility(View.GONE);
    initSwitchAndEditView((ViewGroup) fieldLayout.findViewById(R.id.switch_layout),
        editView);
    fieldLayout.addView(editView);
  }

  /**
   * Shows the group's selected values as items in a flow layout, and opens a chooser dialog on
   * tap.
   */
  private void initEditViewBooleanGroup(final LayoutInflater layoutInflater,
      final ViewGroup fieldLayout) {
    editView = layoutInflater.inflate(R.layout.has_list_layout, fieldLayout,
        false);
    final TextView textView = (TextView) editView
        .findViewById(R.id.has_list_label);
    final FlowLayout flowLayout = (FlowLayout) editView
        .findViewById(R.id.selected_items_layout);
    textView.setText(fieldLayout.getResources().getText(
        R.string.select_items));

    // Draws the current selection once so a rebuilt control shows what the model already holds.
    layoutBooleanGroupSubFields(fieldControlModel, flowLayout, textView);

    // A false result from the chooser leaves both the display and the listener untouched.
    final CompletionListener booleanFieldGroupListener = new CompletionListener() {
      @Override
      public void complete(boolean result) {
        if (result) {
          layoutBooleanGroupSubFields(fieldControlModel, flowLayout, textView);
          onFieldChangedListener.onFieldChanged();
        }
      }
    };

    View.OnClickListener searchBooleanFieldGroupListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        UiUtil.showBooleanFieldGroupChooserDialog(fieldControlModel,
            FlexMlsApplication.getInstance().getMainActivity(),
            booleanFieldGroupListener);
      }
    };

    // Both views open the chooser, so a tap works whether the placeholder text or the item layout
    // is showing.
    editView.setOnClickListener(searchBooleanFieldGroupListener);
    flowLayout.setOnClickListener(searchBooleanFieldGroupListener);
  }

  /**
   * With selections, clears the flow layout before adding one item per selected ListField, so a
   * redraw does not duplicate items, and hides the prompt text; with none, only the prompt is
   * shown.
   */
  private void layoutBooleanGroupSubFields(FieldControlModel fieldControlModel,
      FlowLayout flowLayout, TextView textView) {
    if (fieldControlModel.getSelectedValues().size() > 0) {
      flowLayout.removeAllViews();
      for (final ListField listField : fieldControlModel.getSelectedValues()) {
        UiUtil.addSelectedListField(FlexMlsApplication.getInstance()
            .getMainActivity(), listField, flowLayout);
      }
      textView.setVisibility(View.GONE);
      flowLayout.setVisibility(View.VISIBLE);
    } else {
      textView.setVisibility(View.VISIBLE);
      flowLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Builds the date editor, which has two modes: absolute from/to dates and a relative quantity,
   * unit and direction.
   */
  private void initEditViewDate(final LayoutInflater layoutInflater,
      final ViewGroup fieldLayout, final SearchInitiator searchInitiator) {
    editView = layoutInflater.inflate(R.layout.date_range_absolute_or_relative,
        fieldLayout, false);
    final ViewGroup fromDateViewGroup = (ViewGroup) editView
        .findViewById(R.id.from_date_viewgroup);
    final ViewGroup toDateViewGroup = (ViewGroup) editView
        .findViewById(R.id.to_date_viewgroup);
    final TextView fromDateTextView = (TextView) editView
        .findViewById(R.id.from_date_text);
    final TextView toDateTextView = (TextView) editView
        .findViewById(R.id.to_date_text);
    // A rebuilt control shows the date group that the model's relative flag chose.
    editView.findViewById(R.id.absolute_date_viewgroup).setVisibility(
        fieldControlModel.isDateRelative() ? View.GONE : View.VISIBLE);
    editView.findViewById(R.id.relative_date_viewgroup).setVisibility(
        fieldControlModel.isDateRelative() ? View.VISIBLE : View.GONE);
    // Default-locale date format, reused for the initial text and for every picked date.
    final DateFormat df = DateFormat.getDateInstance();
    fromDateTextView.setText(df.format(fieldControlModel.getFromDate()));
    toDateTextView.setText(df.format(fieldControlModel.getToDate()));
    fromDateViewGroup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The picker-on flag is set before the dialog opens and cleared when a date is picked, so
        // a control rebuilt meanwhile can reopen the dialog.
        fieldControlModel.setFromDatePickerOn(true);
        new DatePickerDialogHelper().showDatePickerDialog(
            fieldControlModel.getFromDate(),
            new DatePickerDialogHelper.DatePickerCallback() {
              @Override
              public void datePicked(Date date) {
                fieldControlModel.setFromDatePickerOn(false);
                fieldControlModel.setFromDate(date);
                fromDateTextView.setText(df.format(date));
                search();
              }
            });
      }
    });
    toDateViewGroup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fieldControlModel.setToDatePickerOn(true);
        new DatePickerDialogHelper().showDatePickerDialog(
            fieldControlModel.getToDate(),
            new DatePickerDialogHelper.DatePickerCallback() {
              @Override
              public void datePicked(Date date) {
                fieldControlModel.setToDatePickerOn(false);
                fieldControlModel.setToDate(date);
                toDateTextView.setText(df.format(date));
                search();
              }
            });
      }
    });
    // Posting the click to the current thread's queue makes it run after this setup returns,
    // reopening a dialog that was open when the control was rebuilt.
    if (fieldControlModel.isFromDatePickerOn()) {
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          fromDateViewGroup.performClick();
        }
      });
    }
    if (fieldControlModel.isToDatePickerOn()) {
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          toDateViewGroup.performClick();
        }
      });
    }

    final EditText quantityEditText = (EditText) editView
        .findViewById(R.id.quantity_edit_text);
    final TextView unitTextView = (TextView) editView
        .findViewById(R.id.unit_text_view);
    final TextView directionTextView = (TextView) editView
        .findViewById(R.id.direction);
    final String directionBackRes = fieldLayout.getResources().getString(
        R.string.back_lowercase);
    final String directionAheadRes = fieldLayout.getResources().getString(
        R.string.ahead_lowercase);
    final String unitDaysRes = fieldLayout.getResources().getString(
        R.string.days_lowercase);
    final String unitMonthsRes = fieldLayout.getResources().getString(
        R.string.months_lowercase);
    final String unitYearsRes = fieldLayout.getResources().getString(
        R.string.years_lowercase);

    // The model stores one signed quantity: the sign is the direction and the text shows the
    // magnitude, so -3 displays as "3" with "back".
    quantityEditText.setText("" + Math.abs(fieldControlModel.getDateQuantity()));
    unitTextView.setText(localizeDateUnit(fieldLayout.getContext(),
        fieldControlModel.getDateUnit()));
    // Zero counts as back, since only positive quantities read as ahead.
    directionTextView.setText(fieldControlModel.getDateQuantity() > 0 ? directionAheadRes : directionBackRes);

    directionTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the direction negates the quantity, for example 5 to -5; a quantity of 0 stays 0
        // and keeps the "back" label.
        fieldControlModel.setDateQuantity(-fieldControlModel.getDateQuantity());
        if (fieldControlModel.getDateQuantity() > 0) {
          directionTextView.setText(directionAheadRes);
        } else {
          directionTextView.setText(directionBackRes);
        }
        search();
      }
    });

    // Each tap cycles days to months to years and back to days; an unrecognized unit is left
    // unchanged but still triggers search().
    unitTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if ("days".equals(fieldControlModel.getDateUnit())) {
          fieldControlModel.setDateUnit("months");
          unitTextView.setText(unitMonthsRes);
        } else if ("months".equals(fieldControlModel.getDateUnit())) {
          fieldControlModel.setDateUnit("years");
          unitTextView.setText(unitYearsRes);
        } else if ("years".equals(fieldControlModel.getDateUnit())) {
          fieldControlModel.setDateUnit("days");
          unitTextView.setText(unitDaysRes);
        }
        search();
      }
    });

    quantityEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      // Rebuilds the signed quantity from the text and the current direction label, so "5" with
      // "back" stores -5; no search runs here, only on focus loss or Next/Done.
      @Override
      public void afterTextChanged(Editable s) {
        String quantity = quantityEditText.getText().toString();
        int quantityInt;
        // Empty or whitespace-only input, or a number too large for an int, counts as 0.
        try {
          quantityInt = Integer.valueOf(quantity.trim());
        } catch (NumberFormatException e) {
          quantityInt = 0;
        }

        // The direction is read from the label text, which the direction listener keeps in step
        // with the sign.
        if (directionBackRes.equals(directionTextView.getText().toString())) {
          quantityInt = -quantityInt;
        }

        fieldControlModel.setDateQuantity(quantityInt);
      }
    });

    quantityEditText.setOnFocusChangeListener(searchInitiator);
    quantityEditText.setOnEditorActionListener(searchInitiator);
  }

  /**
   * Matches the unit case-insensitively; any other value gives an empty label.
   */
  private String localizeDateUnit(Context context, String dateUnit) {
    if ("days".equalsIgnoreCase(dateUnit)) {
      return context.getString(R.string.days_lowercase);
    } else if ("months".equalsIgnoreCase(dateUnit)) {
      return context.getString(R.string.months_lowercase);
    } else if ("years".equalsIgnoreCase(dateUnit)) {
      return context.getString(R.string.years_lowercase);
    } else {
      return "";
    }
  }

  /**
   * Integer fields use the integer min/max layout and decimal fields the decimal one; both keep
   * their raw text in textValue1 (min) and textValue2 (max), unparsed.
   */
  private void initEditFieldNumber(LayoutInflater layoutInflater,
      final ViewGroup fieldLayout,
      final SearchInitiator searchInitiator, boolean integer) {
    editView = layoutInflater.inflate(integer ? R.layout.input_min_max
        : R.layout.decimal_min_max, fieldLayout, false);
    final EditText editTextMin = (EditText) editView
        .findViewById(R.id.number_edit_text_min);
    final EditText editTextMax = (EditText) editView
        .findViewById(R.id.number_edit_text_max);
    // Restores any previously entered bounds before the watchers are attached.
    editTextMin.setText(fieldControlModel.getTextValue1());
    editTextMax.setText(fieldControlModel.getTextValue2());

    editTextMin.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        fieldControlModel.setTextValue1(s.toString());
      }
    });
    editTextMax.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        fieldControlModel.setTextValue2(s.toString());
      }
    });
    // Typing only updates the model; a search is triggered when either box loses focus or on
    // Next/Done.
    editTextMin.setOnFocusChangeListener(searchInitiator);
    editTextMin.setOnEditorActionListener(searchInitiator);
    editTextMax.setOnFocusChangeListener(searchInitiator);
    editTextMax.setOnEditorActionListener(searchInitiator);
  }

  /**
   * Protected so subclasses can supply another character editor; the layout's root view must be an
   * EditText for the cast below.
   */
  protected void initEditViewCharacter(LayoutInflater layoutInflater,
      final ViewGroup fieldLayout, final SearchInitiator searchInitiator) {
    editView = layoutInflater.inflate(R.layout.character_edit_text,
        fieldLayout, false);
    EditText editText = (EditText) editView;
    editText.setText(fieldControlModel.getTextValue1());
    editText.setOnFocusChangeListener(searchInitiator);
    editText.setOnEditorActionListener(searchInitiator);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        fieldControlModel.setTextValue1(s.toString());
      }
    });
  }

  /**
   * Shows the selected values joined with commas, or the "select items" prompt when none are
   * selected, and opens the value chooser on tap.
   */
  private void initEditViewHasList(final LayoutInflater layoutInflater,
      final ViewGroup fieldLayout) {
    this.editView = layoutInflater.inflate(R.layout.has_list_layout,
        fieldLayout, false);
    final TextView textView = (TextView) editView
        .findViewById(R.id.has_list_label);
    textView.setText(fieldLayout.getResources().getText(R.string.select_items));
    final String selectedValuesTextFieldContent = GeneralUtil
        .getSelectedValuesTextFieldContent(
            fieldControlModel.getSelectedValues(),
            fieldLayout.getResources().getString(R.string.select_items),
            fieldLayout.getResources().getString(R.string.separator_comma_space));
    textView.setText(selectedValuesTextFieldContent);
    editView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The chooser edits the model's selected values; on a true result the label is recomputed
        // from them and the listener is notified.
        UiUtil.showFieldValueChooserDialog(fieldControlModel,
            FlexMlsApplication.getInstance().getMainActivity(),
            propertyTypes, new CompletionListener() {
              @Override
              public void complete(boolean result) {
                if (result) {
                  textView.setText(GeneralUtil
                      .getSelectedValuesTextFieldContent(
                          fieldControlModel.getSelectedValues(),
                          fieldLayout
                              .getResources().getString(
                                  R.string.select_items),
                          fieldLayout
                              .getResources().getString(
                                  R.string.separator_comma_space)));
                  onFieldChangedListener.onFieldChanged();
                }
              }
            });
      }
    });
  }

  /**
   * Syncs the switch with the model's checked state, then keeps the model, editor visibility,
   * keyboard and date-mode button in step with later toggles.
   */
  protected void initSwitchAndEditView(final ViewGroup switchLayout,
      final View editView) {
    final Switch switchWidget = (Switch) switchLayout
        .findViewById(R.id.switch_widget);
    // The checked state is set before the listener is attached, so restoring it does not trigger a
    // search.
    switchWidget.setChecked(fieldControlModel.isChecked());
    if (fieldControlModel.isChecked()) {
      turnOn(switchLayout);
      editView.setVisibility(View.VISIBLE);
    } else {
      turnOff(switchLayout);
    }
    TextView labelView = (TextView) switchLayout.findViewById(R.id.label);
    // Tapping the label toggles the switch as if the switch itself were tapped.
    labelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switchWidget.performClick();
      }
    });
    switchWidget
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton,
              boolean newValue) {
            if (newValue) {
              UiUtil.showKeyboard(editView.getContext(), editView, 0, false);
            }
            int visibility = newValue ? View.VISIBLE : View.GONE;
            fieldControlModel.setChecked(newValue);
            editView.setVisibility(visibility);
            editView.requestFocus();
            // The focusable views inside the editor decide where the keyboard is shown or hidden.
            ArrayList<View> editViewFocusables = editView
                .getFocusables(View.FOCUS_LEFT);
            if (newValue) {
              turnOn(switchLayout);
              // Turning on brings up the soft keyboard only when the editor's first focusable is
              // an EditText.
              if (editViewFocusables.size() > 0
                  && editViewFocusables.get(0) instanceof EditText) {
                EditText editText = (EditText) editViewFocusables.get(0);
                InputMethodManager imm = (InputMethodManager) FlexMlsApplication
                    .getInstance().getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
              }
            } else {
              turnOff(switchLayout);
              // Turning off hides the keyboard only if one of the editor's EditTexts currently has
              // focus.
              for (View editViewFocusable : editViewFocusables) {
                if (editViewFocusable instanceof EditText) {
                  EditText editText = (EditText) editViewFocusable;
                  if (editText.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) FlexMlsApplication
                        .getInstance().getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                  }
                }
              }
            }
            // Every toggle, on or off, notifies the listener so results follow the switch.
            search();
          }
        });
  }

  /**
   * Builds Yes and No options, each applying to every property type code the data manager knows,
   * taken from a comma-separated list of those codes.
   */
  private static List<ListField> buildStandardBooleanList() {
    List<PropertyType> propertyTypes = FlexMlsApplication.getInstance()
        .getDataManager().getPropertyTypes();
    String propertyTypeCodes = GeneralUtil.createCommaSeparatedListViaReflection(
        propertyTypes, "code");
    List<String> options = Arrays.asList(propertyTypeCodes.split(","));
    List<ListField> listFields = new ArrayList<ListField>();
    ListField trueListField = new ListField();
    trueListField.setName("Yes");
    trueListField.setLabel("Yes");
    trueListField.setValue("Yes");
    trueListField.setAppliesTo(options);
    ListField falseListField = new ListField();
    falseListField.setName("No");
    falseListField.setLabel("No");
    falseListField.setValue("No");
    falseListField.setAppliesTo(options);
    listFields.add(trueListField);
    listFields.add(falseListField);
    return listFields;
  }

  /**
   * Only date fields get the relative/absolute toggle button; boolean groups return first because
   * they have no Field to inspect.
   */
  private void turnOn(final ViewGroup switchLayout) {
    if (fieldControlModel.isBooleanFieldGroup()) {
      return;
    }
    FieldType fieldType = fieldControlModel.getField().getFieldType();
    if (FieldType.Date.equals(fieldType)) {
      ImageButton imageButton = (ImageButton) switchLayout
          .findViewById(R.id.relative_date_button);
      final ViewGroup absoluteDateViewGroup = (ViewGroup) editView
          .findViewById(R.id.absolute_date_viewgroup);
      final ViewGroup relativeDateViewGroup = (ViewGroup) editView
          .findViewById(R.id.relative_date_viewgroup);
      imageButton.setVisibility(View.VISIBLE);
      // Each tap flips the model's relative flag, swaps which date group is visible and notifies
      // the listener.
      imageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          boolean isRelative = !fieldControlModel.isDateRelative();
          fieldControlModel.setDateRelative(isRelative);
          if (isRelative) {
            absoluteDateViewGroup.setVisibility(View.GONE);
            relativeDateViewGroup.setVisibility(View.VISIBLE);
          } else {
            absoluteDateViewGroup.setVisibility(View.VISIBLE);
            relativeDateViewGroup.setVisibility(View.GONE);
          }
          search();
        }
      });
    }
  }

  /**
   * Hides the date-mode button for every field type, including those that never show it.
   */
  private void turnOff(final ViewGroup switchLayout) {
    ImageButton imageButton = (ImageButton) switchLayout
        .findViewById(R.id.relative_date_button);
    imageButton.setVisibility(View.GONE);
  }

  public Field getField() {
    return fieldControlModel.getField();
  }

  /**
   * Does not search by itself; it only tells the listener that this field changed.
   */
  protected void search() {
    onFieldChangedListener.onFieldChanged();
  }

  /**
   * Triggers search() when a text input loses focus or the keyboard's Next or Done action fires;
   * other actions are ignored.
   */
  protected class SearchInitiator implements View.OnFocusChangeListener,
      TextView.OnEditorActionListener {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      if (!hasFocus) {
        search();
      }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      switch (actionId) {
        case EditorInfo.IME_ACTION_NEXT:
        case EditorInfo.IME_ACTION_DONE:
          search();
      }
      // Returning false leaves the keyboard's default handling of the action in place.
      return false;
    }
  }
}
