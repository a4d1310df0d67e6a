package com.rentalio.flexmls.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout around the ViewPagerWithPagingToggle that is its first child in the layout. Neither
 * clips its pages, so the neighbouring photos show in the pager's padding and page margin.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager viewPager;

    public PagerContainer(Context context) {
        super(context);
        setClipChildren(false);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (ViewPager) getChildAt(0);
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Listeners are added, not replaced; each one hears every page change of the pager.
     */
    public void addPageSelectedListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }
}
