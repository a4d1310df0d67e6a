/*
 * Builds the editing widget for one search-filter field and keeps the field's model in step with
 * what the user does. The field name picks the widget. The listing-agent and listing-office fields
 * get a picker panel with role toggles, and every other field gets a plain text box. The text box
 * writes each edit back into the model. The picker panel reads four related field definitions from
 * the application's DataManager, shows a toggle only for each role whose field is searchable, and
 * opens a member picker when tapped. Toggles, the logic option and finished name loading all call
 * search() after the model is updated.
 */
package com.rentalio.flexmls.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.contacts.MembersFragment;
import com.rentalio.flexmls.filter.AgentFieldControlModel;
import com.rentalio.flexmls.filter.FieldControlModel;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.OnFieldChangedListener;
import com.rentalio.flexmls.util.TaskListener;

import java.util.List;

/**
 * A FieldControl provides a field subset with a label and a listener for the field change.
 */
public class FieldControl extends BaseFieldControl {
    public FieldControl(LayoutInflater inflater, FieldControlModel fieldControlModel,
            ViewGroup parentLayout, ViewPadding viewPadding, List<PropertyType> propTypes,
            OnFieldChangedListener onFieldChangedListener) {
        super(inflater, fieldControlModel, parentLayout, viewPadding, propTypes, onFieldChangedListener);
    }

    @Override
    protected void initEditViewCharacter(LayoutInflater inflater, ViewGroup parentLayout,
            SearchInitiator searchInitiator) {
        // The control's field name decides the widget: "ListAgentId" gets the member picker,
        // "ListOfficeId" gets the office picker, and any other name, such as a free-text field,
        // falls through to the plain text box.
        String fieldName = fieldControlModel.getField().getFieldName();
        if (StandardFieldName.ListAgentId.name().equals(fieldName)) {
            initAgentField(inflater, parentLayout, FragmentResultListener.RequestCode.GET_MEMBER);
        } else if (StandardFieldName.ListOfficeId.name().equals(fieldName)) {
            initAgentField(inflater, parentLayout, FragmentResultListener.RequestCode.GET_OFFICE);
        } else {
            // editView is the inherited field that initAgentOption and the click wiring also read.
            // It is inflated here without attaching it to parentLayout.
            editView = inflater.inflate(R.layout.character_edit_text, parentLayout, false);
            // This cast requires the root of character_edit_text to be an EditText.
            EditText editText = (EditText) editView;
            // The box is pre-filled from the model, so a rebuilt control shows the value typed
            // before.
            editText.setText(fieldControlModel.getTextValue1());
            // searchInitiator is registered for both focus changes and editor actions, so it must
            // implement both listener interfaces.
            editText.setOnFocusChangeListener(searchInitiator);
            editText.setOnEditorActionListener(searchInitiator);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is copied into the model, so textValue1 always matches the box.
                    // Typing itself does not call search().
                    fieldControlModel.setTextValue1(s.toString());
                }
            });
        }
    }

    private void initAgentField(LayoutInflater inflater, ViewGroup parentLayout,
            final FragmentResultListener.RequestCode requestCode) {
        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        Field mainField, coField, buyerField, coBuyerField;
        // The only caller passes GET_MEMBER or GET_OFFICE. The default branch returns before
        // editView or any field is set.
        switch (requestCode) {
        case GET_MEMBER:
            // These are the four role fields for agents: listing, co-listing, buyer and co-buyer.
            // Their searchability decides which toggles appear below.
            mainField = dataManager.getField(StandardFieldName.ListAgentId.name());
            coField = dataManager.getField(StandardFieldName.CoListAgentId.name());
            buyerField = dataManager.getField(StandardFieldName.BuyerAgentId.name());
            coBuyerField = dataManager.getField(StandardFieldName.CoBuyerAgentId.name());
            // The inflated layout must contain every view id looked up below, or findViewById
            // returns null and the calls on it fail.
            editView = inflater.inflate(R.layout.filter_member, parentLayout, false);
            break;
        case GET_OFFICE:
            mainField = dataManager.getField(StandardFieldName.ListOfficeId.name());
            coField = dataManager.getField(StandardFieldName.CoListOfficeId.name());
            buyerField = dataManager.getField(StandardFieldName.BuyerOfficeId.name());
            coBuyerField = dataManager.getField(StandardFieldName.CoBuyerOfficeId.name());
            editView = inflater.inflate(R.layout.filter_office, parentLayout, false);
            break;
        default:
            return;
        }

        // This cast requires that a model for ListAgentId or ListOfficeId is an
        // AgentFieldControlModel. Any other model type throws ClassCastException here.
        final AgentFieldControlModel fieldModel = (AgentFieldControlModel) fieldControlModel;
        // The AND/OR logic toggle is always set up, unlike the role toggles, which depend on
        // searchability.
        initAgentOption(fieldModel.isLogicAnd(), R.id.logic_option, new TaskListener<Boolean>() {
            @Override public void finish(boolean success, Boolean checked) {
                fieldModel.setLogicAnd(checked);
            }
        });
        // A search runs once the agent names have been filled into the panel, whatever the success
        // flag says.
        fieldModel.updateAgentNames(inflater, (ViewGroup) editView, new CompletionListener() {
            @Override public void complete(boolean success) {
                search();
            }
        });

        // open the members picker when the field is clicked
        View.OnClickListener memberListener = new View.OnClickListener() {
                // Each tap creates a new picker. The request code tells it whether to pick members
                // or offices, and the model's current accounts are passed in as the starting
                // selection.
                @Override public void onClick(View v) {
                    new MembersFragment()
                            .setRequestCode(requestCode)
                            .setSelectedAccounts(fieldModel.getAccounts())
                            .show(FlexMlsApplication.getInstance().getMainActivity().getSupportFragmentManager());
                }
            };
        // The same listener goes on three views, so tapping the prompt, the empty-state text or
        // the list of chosen agents all open the picker.
        editView.findViewById(R.id.select_text_view).setOnClickListener(memberListener);
        editView.findViewById(R.id.no_selection_text_view).setOnClickListener(memberListener);
        editView.findViewById(R.id.agents_layout).setOnClickListener(memberListener);

        // A role whose field is not searchable has its flag forced to false, so an earlier true
        // value cannot reach the search. Its toggle is not passed to initAgentOption, so it keeps
        // whatever visibility the layout gives it.
        if (mainField.isSearchable()) {
            initAgentOption(fieldModel.isListChecked(), R.id.list_option, new TaskListener<Boolean>() {
                @Override public void finish(boolean success, Boolean checked) {
                    fieldModel.setListChecked(checked);
                }
            });
        } else {
            fieldModel.setListChecked(false);
        }
        if (coField.isSearchable()) {
            initAgentOption(fieldModel.isCoListChecked(), R.id.co_list_option, new TaskListener<Boolean>() {
                @Override public void finish(boolean success, Boolean checked) {
                    fieldModel.setCoListChecked(checked);
                }
            });
        } else {
            fieldModel.setCoListChecked(false);
        }
        if (buyerField.isSearchable()) {
            initAgentOption(fieldModel.isBuyerChecked(), R.id.buyer_option, new TaskListener<Boolean>() {
                @Override public void finish(boolean success, Boolean checked) {
                    fieldModel.setBuyerChecked(checked);
                }
            });
        } else {
            fieldModel.setBuyerChecked(false);
        }
        if (coBuyerField.isSearchable()) {
            initAgentOption(fieldModel.isCoBuyerChecked(), R.id.co_buyer_option, new TaskListener<Boolean>() {
                @Override public void finish(boolean success, Boolean checked) {
                    fieldModel.setCoBuyerChecked(checked);
                }
            });
        } else {
            fieldModel.setCoBuyerChecked(false);
        }
    }

    /**
     * Looks up the toggle inside editView, so it may run only after editView has been inflated. It
     * applies the stored value, shows the view and wires the click handler.
     */
    private void initAgentOption(final boolean optionValue, int optionResourceId, final TaskListener<Boolean> taskListener) {
        final CheckedTextView option = (CheckedTextView) editView.findViewById(optionResourceId);
        option.setChecked(optionValue);
        option.setVisibility(View.VISIBLE);
        // toggle the option and search again
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is reported to the model before search() runs, so the search sees
                // the updated flag. For example, a toggle showing checked becomes unchecked, and
                // finish(true, false) is called first.
                option.setChecked(!option.isChecked());
                taskListener.finish(true, option.isChecked());
                search();
            }
        });
    }
}
