/*
 * Keeps one stack of fragments for each main tab and decides which fragment is on screen, along
 * with the action bar title, the up button and the tab bar. Callers get the shared object from
 * instance() and must call init(activity) before any method that touches the activity, action bar
 * or tab views. Navigation requests from updateNav, tab clicks and back presses resolve a fragment
 * through fetchOrCreateNavFragment, show it with switchFragment, and record it with
 * addToBackStack, which also renumbers every stack entry. Fragments report back through
 * fragmentShown and fragmentResumed, which put them at their recorded position and refresh the
 * tab, action bar and tab-bar state.
 */
package com.rentalio.flexmls.nav;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.NavFragment;
import com.rentalio.flexmls.util.NavigableFragment;
import com.rentalio.flexmls.util.NavigableFragmentBackStackEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * The nav manager is the central brain the app's UI. It manages what fragment
 * is displayed. It manages things like the action bar and tabs.
 */
public class NavManager implements View.OnClickListener {
	private static final String LOG_TAG = "NavManager";
	/**
	 * Created lazily by instance() and reset to null by onDestroy, so the next instance() starts
	 * with empty stacks and SEARCH selected.
	 */
	private static NavManager instance = null;
	/**
	 * Chooses which stack getCurrentFragment reads from; updateNav and setCurrentTab change it.
	 */
	private MainNavTab currentTab;
	/**
	 * The constructor fills in a stack for every MainNavTab value, so get(tab) always returns a
	 * stack for an enum value. The top of a stack is that tab's visible fragment.
	 */
	private HashMap<MainNavTab, Stack<NavigableFragment>> tabBackStacks = new HashMap<MainNavTab, Stack<NavigableFragment>>(
			5);

	private ActionBar actionBar;
	private View tabsView;
	private Activity activity;

	private NavManager() {
		for (MainNavTab tab : MainNavTab.values()) {
			tabBackStacks.put(tab, new Stack<NavigableFragment>());
		}
		currentTab = MainNavTab.SEARCH;
	}

	public static NavManager instance() {
		if (instance == null) {
			instance = new NavManager();
		}
		return instance;
	}

	/**
	 * The tab views are looked up in the activity, so its layout must already contain them or
	 * initTabs fails on the first setOnClickListener.
	 */
	public void init(Activity activity) {
		this.activity = activity;

		initActionBar();
		initTabs();
	}

	private void initActionBar() {
		// getActionBar can return null for an activity without an action bar; configuration is
		// then skipped, and updateActionBar logs an error on each later call.
		actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(activity.getString(R.string.app_name));
		}
	}

	private void initTabs() {
		tabsView = (View) activity.findViewById(R.id.nav_tabs);

		View searchTab = activity.findViewById(R.id.search_tab);
		View hotSheetTab = activity.findViewById(R.id.hot_sheet_tab);
		View collectionsTab = activity.findViewById(R.id.collections_tab);
		View peopleTab = activity.findViewById(R.id.people_tab);
		View moreTab = activity.findViewById(R.id.more_tab);

		searchTab.setOnClickListener(this);
		hotSheetTab.setOnClickListener(this);
		collectionsTab.setOnClickListener(this);
		peopleTab.setOnClickListener(this);
		moreTab.setOnClickListener(this);

		// Binding each enum constant to its view lets onClick map a clicked view back to a tab
		// through findByView, and lets updateTabSelectedAppearance reach each tab's indicators.
		MainNavTab.SEARCH.setView(searchTab);
		MainNavTab.HOT_SHEET.setView(hotSheetTab);
		MainNavTab.COLLECTIONS.setView(collectionsTab);
		MainNavTab.PEOPLE.setView(peopleTab);
		MainNavTab.MORE.setView(moreTab);

		// Matches the SEARCH value that the constructor gives currentTab.
		searchTab.setSelected(true);
	}

	public MainNavTab getCurrentTab() {
		return currentTab;
	}

	/**
	 * Returns the top of the current tab's stack, or null when that stack is empty.
	 */
	public NavigableFragment getCurrentFragment() {
		Stack<NavigableFragment> tabBackstack = tabBackStacks.get(currentTab);
		NavigableFragment result = null;
		if (tabBackstack.size() > 0) {
			result = tabBackstack.peek();
		}
		return result;
	}

	/**
	 * Only changes what the FragmentManager shows; the back stacks are left to the callers.
	 */
	private void switchFragment(NavigableFragment fromFragment,
			NavigableFragment toFragment) {
		Fragment fromFrag = (Fragment) fromFragment;
		Fragment toFrag = (Fragment) toFragment;

		long startTime = SystemClock.elapsedRealtime();
		// Hides and shows in one transaction; when there is no previous fragment, or it is the
		// target itself, the target is only shown.
		if (null != fromFrag && !fromFrag.equals(toFrag)) {
			activity.getFragmentManager().
					beginTransaction().
					setTransition(0).
					hide(fromFrag).
					show(toFrag).
					commit();
		} else {
			activity.getFragmentManager().
					beginTransaction().
					show(toFrag).
					commit();
		}
		long elapsed = SystemClock.elapsedRealtime() - startTime;

	}

	public void updateActionBar(NavigableFragment fragment) {
		updateActionBar(fragment.getTitle(), fragment.isSubFragment());
	}

	public ActionBar getActionBar() {
		return actionBar;
	}

	/**
	 * navUpToHome turns the action bar's up arrow on for sub-fragments.
	 */
	private void updateActionBar(String title, boolean navUpToHome) {
		SpannableString spannableString = new SpannableString(title);

		if (null != actionBar) {
			actionBar.setTitle(spannableString);
			actionBar.setDisplayHomeAsUpEnabled(navUpToHome);
		} else {
			// The exception is created only to put a stack trace into the log; it is never thrown.
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			Log.e(LOG_TAG, "Action Bar should not be null", ex);
		}
	}

	public void invalidateOptionsMenu() {
		activity.invalidateOptionsMenu();
	}

	public void showTabs(boolean show) {
		if (show) {
			tabsView.setVisibility(View.VISIBLE);
		} else {
			tabsView.setVisibility(View.GONE);
		}
	}

	public boolean onBackPressed() {
		return onBackPressed(1, new Bundle());
	}

	/**
	 * Returns true only when the pop happened; false leaves the stack unchanged.
	 */
	public boolean onBackPressed(int stepsToGoBack, Bundle args) {
		boolean result = false;
		NavigableFragment frag = getCurrentFragment();
		if (null != frag) {
			// When a fragment is on screen, the Bundle it returns replaces the caller's args.
			args = frag.onBackPressed();
		}
		result = backPressedForTab(currentTab, stepsToGoBack, args);
		return result;
	}

	private boolean backPressedForTab(MainNavTab tab, int stepsToGoBack, Bundle args) {
		Stack<NavigableFragment> stack = tabBackStacks.get(tab);
		boolean result = false;
		// The strict comparison always leaves at least one fragment. A stack of 3 with 2 steps
		// drops to 1, and a stack of 2 with 2 steps does nothing.
		if (null != stack && stack.size() > stepsToGoBack) {
			NavigableFragment fromFragment = getCurrentFragment();
			for (int i = 0; i < stepsToGoBack; i++) {
				popFragment(tab);
			}
			// The revealed fragment is already the stack top, so addToBackStack does not push it a
			// second time; it only receives args and is shown.
			updateNav(tab, fromFragment, getCurrentFragment(), args);
			result = true;
		}
		return result;
	}

	private void popFragment(MainNavTab tab) {
		Stack<NavigableFragment> stack = tabBackStacks.get(tab);
		NavigableFragment poppedFragment = stack.pop();
		// Fragments that retain their instance stay in the FragmentManager, so
		// fetchOrCreateNavFragment can find them again by tag.
		if (!poppedFragment.shouldRetainInstance()) {
			removeFragment(poppedFragment);
		}
	}

	private void removeFragment(NavigableFragment navigableFragment) {
		activity.getFragmentManager().beginTransaction().
				remove((Fragment) navigableFragment).commit();
	}

	@Override
	public void onClick(View v) {
		MainNavTab selectedTab = MainNavTab.findByView(v);
		// Clicking the tab that is already selected does nothing.
		if (selectedTab != getCurrentTab()) {
			FlurryUtil.logTabChange(getCurrentTab(), selectedTab);
			updateNav(selectedTab);
		}
	}

	// Shows the selected indicator on the given tab and the unselected indicator on all others.
	private void updateTabSelectedAppearance(MainNavTab selectedTab) {
		for (MainNavTab tab : MainNavTab.values()) {
			boolean selected = tab.equals(selectedTab);
			// Each tab view must have been set by initTabs and must contain both the selected and
			// the unselected indicator children.
			View selectedView = tab.getView().findViewById(R.id.selected);
			View unselectedView = tab.getView().findViewById(R.id.unselected);
			selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
			unselectedView.setVisibility(selected ? View.GONE : View.VISIBLE);
		}
	}

	// Click listener for the action bar home button.
	public void onActionBarHomeClicked() {
		onBackPressed();
	}

	public void updateNav(NavigableFragment fragment) {
		updateNav(currentTab, fragment);
	}

	/**
	 * Uses the tab argument rather than currentTab, and changes currentTab last, so a tab switch
	 * hides the old tab's top and pushes onto the new tab's stack.
	 */
	public void updateNav(MainNavTab tab, NavigableFragment fromFragment, NavigableFragment toFragment) {
		switchFragment(fromFragment, toFragment);
		addToBackStack(tab, toFragment);
		currentTab = tab;
	}

	public void updateNav(MainNavTab tab, NavigableFragment fromFragment, NavigableFragment toFragment, Bundle args) {
		toFragment.setArgs(args);
		updateNav(tab, fromFragment, toFragment);
	}

	public void updateNav(MainNavTab tab, NavigableFragment toFragment) {
		// getCurrentFragment still reads the old tab here, so that tab's top is the fragment that
		// gets hidden.
		updateNav(tab, getCurrentFragment(), toFragment);
	}

	/**
	 * Pushes only when toFragment is not already the top. For example, reselecting a tab whose top
	 * is F passes F back in, and the stack does not grow.
	 */
	private void addToBackStack(MainNavTab tab, NavigableFragment toFragment) {
		NavigableFragment firstFrag = getFirstFragment(tab);
		if (null == firstFrag || !firstFrag.equals(toFragment)) {
			tabBackStacks.get(tab).push(toFragment);
		}
		Fragment toFrag = (Fragment) toFragment;
		// This is only logged; the fragment stays on the stack.
		if (null == toFrag.getActivity()) {
			Log.w(LOG_TAG, String.format("Fragment added to back stack but not attached to an activity: %s", toFrag));
		}
		updateFragmentsBackStackEntries();
	}

	/**
	 * Gives every fragment in every stack its tab and index, with the bottom of a stack at 0;
	 * fragmentShown later uses these entries to put a fragment back in place.
	 */
	private void updateFragmentsBackStackEntries() {
		for (MainNavTab tab : MainNavTab.values()) {
			Stack<NavigableFragment> tabStack = tabBackStacks.get(tab);
			for (int i = 0; i < tabStack.size(); i++) {
				NavigableFragmentBackStackEntry backStackEntry = new NavigableFragmentBackStackEntry(tab, i);
				tabStack.get(i).setBackStackEntry(backStackEntry);
			}
		}
	}

	public void updateNav(Class<?> clazz) {
		updateNav(currentTab, clazz, null);
	}

	public void updateNav(MainNavTab tab, Class<?> clazz) {
		updateNav(tab, clazz, null);
	}

	public void updateNav(Class<?> clazz, Bundle args) {
		updateNav(currentTab, clazz, args);
	}

	public void updateNav(MainNavTab tab, Class<?> clazz, Bundle args) {
		NavigableFragment fragment = fetchOrCreateNavFragment(tab, clazz, args);
		updateNav(tab, fragment);
	}

	public NavigableFragment fetchOrCreateNavFragment(Class<?> clazz) {
		return fetchOrCreateNavFragment(currentTab, clazz, null);
	}

	public NavigableFragment fetchOrCreateNavFragment(Class<?> clazz, Bundle args) {
		return fetchOrCreateNavFragment(currentTab, clazz, args);
	}

	public NavigableFragment fetchOrCreateNavFragment(MainNavTab tab, Class<?> clazz) {
		return fetchOrCreateNavFragment(tab, clazz, null);
	}

	/**
	 * Returns null without creating anything when clazz is not a NavigableFragment. Otherwise it
	 * reuses the fragment tagged for this tab and class, or builds one with the no-argument
	 * constructor.
	 */
	public NavigableFragment fetchOrCreateNavFragment(MainNavTab tab, Class<?> clazz, Bundle args) {
		NavigableFragment fragment = null;
		if (!NavigableFragment.class.isAssignableFrom(clazz)) {
			Log.e(LOG_TAG, "Class must be a NavigableFragment");
		} else {
			fragment = (NavigableFragment) activity.getFragmentManager()
					.findFragmentByTag(getFragmentTag(tab, clazz));

			if (fragment == null) {
				try {
					// The cast requires a NavFragment; a failed cast or instantiation is caught
					// and logged below.
					fragment = (NavFragment) clazz.newInstance();
					if (fragment instanceof Fragment) {
						Fragment frag = (Fragment) fragment;
						frag.setRetainInstance(true);
					}
					// The new fragment is added hidden, so it becomes visible only when
					// switchFragment shows it.
					activity.getFragmentManager().beginTransaction()
							.add(R.id.content_layout, (Fragment) fragment, getFragmentTag(tab, clazz))
							.hide((Fragment) fragment).commit();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Programming error: cannot create new instance of class", e);
				}
			}
			fragment.setArgs(args);
		}

		return fragment;
	}

	private String getFragmentTag(MainNavTab tab, Class<?> clazz) {
		// The tag is unique per tab and class, so the same class opened in two tabs gets separate
		// instances. For example, SEARCH with NavManager gives
		// "SEARCH-com.rentalio.flexmls.nav.NavManager".
		return tab.name() + "-" + clazz.getName();
	}

	/**
	 * Going back to a tab restores its current top; only an empty stack builds the tab's root
	 * fragment class.
	 */
	public void updateNav(MainNavTab tab) {
		NavigableFragment fragment = getFirstFragment(tab);
		if (null == fragment) {
			fragment = fetchOrCreateNavFragment(tab, tab.getFragmentClass());
		}
		updateNav(tab, fragment);
	}

	/**
	 * Returns the top of the stack (the last one pushed), not the bottom, or null when the stack
	 * is empty.
	 */
	private NavigableFragment getFirstFragment(MainNavTab tab) {
		NavigableFragment fragment = null;
		Stack<NavigableFragment> tabBackStack = tabBackStacks.get(tab);
		if (tabBackStack.size() > 0) {
			fragment = tabBackStack.peek();
		}
		return fragment;
	}

	/**
	 * The fragment must already carry a back stack entry, which addToBackStack sets through
	 * updateFragmentsBackStackEntries.
	 */
	public void fragmentShown(NavigableFragment fragment) {
		NavigableFragment beforeShownCurrentFragment = getCurrentFragment();
		NavigableFragmentBackStackEntry backStackEntry = fragment.getBackStackEntry();
		Stack<NavigableFragment> tabBackStack = tabBackStacks.get(backStackEntry.getTab());
		if (tabBackStack.size() > backStackEntry.getPosition() &&
				fragment != tabBackStack.get(backStackEntry.getPosition()) ||
				tabBackStack.size() >= backStackEntry.getPosition() + 1) {
		}

		// Pads with nulls up to the recorded position. For example, position 2 in a stack of size
		// 1 pushes two nulls to reach size 3, and then index 2 is set.
		while (tabBackStack.size() <= backStackEntry.getPosition()) {
			tabBackStack.push(null);
		}
		tabBackStack.set(backStackEntry.getPosition(), fragment);

		NavigableFragment currentFragment = getCurrentFragment();
		// If placing this fragment changed the current tab's top, the previous top is hidden.
		if (beforeShownCurrentFragment != currentFragment && beforeShownCurrentFragment != null) {
			activity.getFragmentManager().beginTransaction()
					.hide((Fragment) beforeShownCurrentFragment)
					.commit();
		}
		// Only the fragment that ends up on top refreshes the tab indicators, the action bar and
		// the tab-bar visibility; any other fragment is hidden again.
		if (currentFragment == fragment) {
			updateTabSelectedAppearance(getCurrentTab());
			updateActionBar(fragment);
			showTabs(fragment.areTabsShown());
		} else if (fragment != null) {
			activity.getFragmentManager().beginTransaction()
					.hide((Fragment) fragment)
					.commit();
		}

	}

	public void fragmentResumed(NavigableFragment fragment) {
		// if the fragment is unknown, we need to make it the displayed fragment
		if (fragmentIsUnknown(fragment)) {
			fragmentShown(fragment);
		}
	}

	/**
	 * Compares by identity, and the labeled break leaves both loops at the first match.
	 */
	private boolean fragmentIsUnknown(NavigableFragment fragment) {
		boolean result = true;
		tabCheck:
		for (MainNavTab tab : MainNavTab.values()) {
			Stack<NavigableFragment> backStack = tabBackStacks.get(tab);
			Iterator<NavigableFragment> iterator = backStack.iterator();
			while (iterator.hasNext()) {
				NavigableFragment frag = iterator.next();
				if (fragment == frag) {
					result = false;
					break tabCheck;
				}
			}
		}
		return result;
	}

	public void showActionBar(boolean show) {
		if (show) {
			actionBar.show();
		} else {
			actionBar.hide();
		}
	}

	/**
	 * A positive count shows the number; zero or a negative count hides the badge.
	 */
	public void setCollectionsTabBadge(int count) {
		TextView badgeTextView = (TextView) MainNavTab.COLLECTIONS
				.getView().findViewById(R.id.badge_text_view);
		if (count > 0) {
			badgeTextView.setText("" + count);
			badgeTextView.setVisibility(View.VISIBLE);
		} else {
			badgeTextView.setVisibility(View.GONE);
		}
		badgeTextView.invalidate();
	}

	public void onDestroy() {
		for (MainNavTab tab : MainNavTab.values()) {
			// The enum constants keep their views past the activity's life, so they are cleared
			// here.
			tab.setView(null);
		}
		instance = null;
	}

	/**
	 * Only sets the field; no fragment is switched and the tab appearance is not updated.
	 */
	public void setCurrentTab(MainNavTab currentTab) {
		this.currentTab = currentTab;
	}

}
