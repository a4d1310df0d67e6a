/*
 * Renders an account row with its full name and with initials built by GeneralUtil from the first,
 * last and full names; it sets the initials view without a null check, so the row layout must
 * supply one.
 */
package com.rentalio.flexmls.people;

import android.content.Context;
import android.widget.TextView;

import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.util.GeneralUtil;

class MemberRowAdapter extends PeopleRowAdapter<AccountInfo> {
    MemberRowAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    protected void render(TextView initialsView, TextView nameView, AccountInfo data) {
        nameView.setText(data.getName());
        initialsView.setText(GeneralUtil.getInitials(data.getFirstName(), data.getLastName(), data.getName()));
    }
}
