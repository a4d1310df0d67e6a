/*
 * Counts as hidden whenever the collections tab is not the current tab, so API errors then go to
 * the parent fragment's handler.
 */
package com.rentalio.flexmls.collections;

import android.content.Context;

import com.rentalio.flexmls.navigation.NavUtil;
import com.rentalio.flexmls.navigation.TabHolder;

public class CollectionsAdapter extends BaseCollectionsAdapter {

    public CollectionsAdapter(Context context, int resource, String contactId) {
        super(context, resource, contactId);
    }

    protected boolean isHidden() {
        return !NavUtil.isCurrentTab(TabHolder.COLLECTIONS);
    }
}
