/*
 * Feeds a pager from the shared TabHolder. Page count, fragments and titles all come from the tab
 * at each position, so page order follows the holder's array.
 */
package com.rentalio.flexmls.navigation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {


    private Context context;

    public TabFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return TabHolder.instance().size();
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the tab's cached fragment, which is null if reflection failed.
        return NavUtil.getTab(i).getFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(NavUtil.getTab(position).getTitleRes());
    }
}
