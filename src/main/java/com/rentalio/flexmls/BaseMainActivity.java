/*
 * Builds one tab bar item per TabHolder entry and keeps the bar in step with a TabViewPager. A tap
 * on an item only moves the pager, without animation. The pager's page-selected callback then
 * marks the item selected, logs the old and new tab to Flurry and posts TAB_CHANGE on the
 * EventBus. The current index is held in currentTabIndex, saved with the instance state and
 * restored in onCreate. Bus events reach the activity only between onStart and onStop.
 */
package com.rentalio.flexmls;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.flexmls.events.BusEvent;
import com.rentalio.flexmls.events.TabBarBadgeEvent;
import com.rentalio.flexmls.navigation.NavUtil;
import com.rentalio.flexmls.navigation.Tab;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.navigation.TabViewPager;
import com.rentalio.flexmls.util.FlurryUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts the main tabs under the action bar (which holds the tabs' menus): a TabViewPager with the
 * tab bar below it. It reports tab changes on the bus, shows the Collections badge and hands the
 * location permission result on to the fragments.
 */
public abstract class BaseMainActivity extends AppCompatActivity {

    private TabViewPager tabViewPager;
    private TextView[] tabViews;
    private TextView[] badgeViews;
    private int currentTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabViewPager = (TabViewPager) findViewById(R.id.tab_view_pager);
        tabViewPager.init(this);

        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        // badgeViews is filled in the same order as the bar, so the index from getIndexForTab
        // addresses both arrays.
        int count = TabHolder.instance().size();
        tabViews = new TextView[count];
        badgeViews = new TextView[count];
        for (int i = 0; i < count; i++) {
            View tabView = getLayoutInflater().inflate(R.layout.tab_bar_item, tabBar, false);
            tabViews[i] = (TextView) tabView.findViewById(R.id.tab_title);
            tabViews[i].setText(tabViewPager.getPageTitleRes(i));
            tabViews[i].setCompoundDrawablesWithIntrinsicBounds(0, tabViewPager.getPageIconRes(i), 0, 0);
            badgeViews[i] = (TextView) tabView.findViewById(R.id.tab_badge);
            // Fixed copy of the loop counter, because the anonymous listener can only capture an
            // effectively final value.
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection state is not set here; it follows through the page change listener
                    // below when the page actually changes.
                    tabViewPager.setCurrentItem(index, false);
                }
            });
            tabBar.addView(tabView);
        }

        tabViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Read before selectTab so the previous tab can be logged; after selectTab the
                // same call gives the new tab.
                Tab oldTab = getCurrentTab();
                selectTab(position);
                FlurryUtil.logTabChange(oldTab, getCurrentTab());
                EventBus.getDefault().post(BusEvent.TAB_CHANGE);
            }
        });

        // A fresh start opens tab 0. selectTab is called directly because setCurrentItem does not
        // report a page that is already current, such as tab 0 on a new pager, so the listener
        // would not mark it.
        int tabIndex = savedInstanceState == null ? 0 : savedInstanceState.getInt(Constant.ARGS_KEY_TAB_INDEX, 0);
        selectTab(tabIndex);
        tabViewPager.setCurrentItem(tabIndex, false);
    }

    /**
     * Stores the index and marks only the matching item selected; every other item is cleared.
     */
    private void selectTab(int index) {
        currentTabIndex = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key onCreate reads, so a recreated activity reopens the same tab.
        outState.putInt(Constant.ARGS_KEY_TAB_INDEX, currentTabIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, and paired with the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(TabBarBadgeEvent event) {
        TextView badge = badgeViews[getIndexForTab(event.getTab())];
        int count = event.getCount();
        // A count of 150 shows Constant.MAX_ITEM_DISPLAY, 5 shows "5", and 0 or less hides the
        // badge.
        badge.setText(count > 99 ? Constant.MAX_ITEM_DISPLAY : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty result array posts nothing, and fragments
        // learn of the grant only through LOCATION_ACCESS_GRANTED.
        if (requestCode == Constant.PERMISSIONS_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(BusEvent.LOCATION_ACCESS_GRANTED);
        }
    }

    public Tab getCurrentTab() {
        return NavUtil.getTab(currentTabIndex);
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public int getIndexForTab(Tab tab) {
        return TabHolder.instance().indexOf(tab);
    }
}
