/*
 * ViewPager whose pages are the main tabs. Callers must call init before use to attach the tab
 * adapter. Icon and title lookups read straight from the shared tabs by index.
 */
package com.rentalio.flexmls.navigation;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TabViewPager extends ViewPager {

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(FragmentActivity fragmentActivity) {
        setAdapter(
                new TabFragmentPagerAdapter(fragmentActivity.getSupportFragmentManager(), fragmentActivity));
    }

    public int getPageIconRes(int index) {
        return NavUtil.getTab(index).getIconRes();
    }

    public int getPageTitleRes(int index) {
        return NavUtil.getTab(index).getTitleRes();
    }
}
