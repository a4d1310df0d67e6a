/*
 * Renders one account row with its display name, or a fallback text when the name is empty, and
 * its initials. In the checkable layout, the row is marked checked when the account id is one of
 * the keys of the selectedAccounts map.
 */
package com.rentalio.flexmls.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.HashMap;

class MemberRowAdapter extends PeopleRowAdapter<AccountInfo> {

    /**
     * Keys are account ids; the constructor keeps the caller's map instance rather than a copy.
     */
    private HashMap<String, String> selectedAccounts = null;

    MemberRowAdapter(HashMap<String, String> selectedAccounts, Context context, int resource) {
        super(context, resource);
        this.selectedAccounts = selectedAccounts;
    }

    @Override
    protected void render(int position, View convertView, ViewGroup parent) {
        AccountInfo listItem = getItem(position);
        final TextView nameText = convertView.findViewById(R.id.name);
        final TextView initialsTextView = convertView.findViewById(R.id.initials_text_view);
        final String name = getDisplayName(listItem);
        nameText.setText(name);
        final String initials = GeneralUtil.getInitials(listItem.getFirstName(), listItem.getLastName(), name);
        initialsTextView.setText(initials);
        // The check is cleared first because a reused row view may still carry an earlier state.
        // It is set again, in the ListView as well, only when the id matches a selected key.
        if (resource == R.layout.people_list_row_checkable) {
            ((CheckedTextView) nameText).setChecked(false);
            for (String selectedAccount : selectedAccounts.keySet()) {
                if (selectedAccount.equals(listItem.getId())) {
                    CheckedTextView accountName = (CheckedTextView) nameText;
                    accountName.setChecked(true);
                    ((ListView)parent).setItemChecked(position, true);
                }
            }
        }
    }

    private String getDisplayName(AccountInfo accountInfo) {
        String result = accountInfo.getDisplayName();

        // Only an exactly empty name uses the fallback; a null name passes through unchanged.
        if ("".equals(result)) {
            result = getContext().getString(R.string.no_name_available);
        }

        return result;
    }
}
