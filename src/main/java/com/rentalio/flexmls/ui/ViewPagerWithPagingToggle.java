package com.rentalio.flexmls.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe gesture can be turned off, as for a gallery with a single photo. Taps
 * still reach the pages while paging is off.
 */
public class ViewPagerWithPagingToggle extends ViewPager {

    private boolean pagingEnabled = true;

    public ViewPagerWithPagingToggle(Context context) {
        super(context);
    }

    public ViewPagerWithPagingToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
