/*
 * Base fragment for screens driven by NavManager: it supplies default NavigableFragment answers
 * and keeps its args Bundle and back stack entry across recreation. onSaveInstanceState writes
 * both under private keys, and onCreate reads them back and then enables the options menu.
 * Resuming or becoming unhidden reports the fragment to NavManager, and presses of the home button
 * are forwarded to it.
 */
package com.rentalio.flexmls.util;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.rentalio.flexmls.nav.NavManager;

public class NavFragment extends Fragment implements NavigableFragment {

	private static final String ARGS_KEY = "nav_fragment_args";
	private static final String BACK_STACK_ENTRY_KEY = "nav_fragment_back_stack_entry";
	private static final String LOG_TAG = "NavFragment";

	/**
	 * Shared by every instance as the default onBackPressed result, so writing into it would
	 * change what all later back presses return.
	 */
	private static final Bundle emptyBundle = new Bundle();

	private Bundle args;
	private NavigableFragmentBackStackEntry backStackEntry;

	@Override
	public String getTitle() {
		return "Not Implemented";
	}

	@Override
	public boolean isSubFragment() {
		return false;
	}

	@Override
	public boolean areTabsShown() {
		return true;
	}

	@Override
	public Bundle onBackPressed() {
		return emptyBundle;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			NavManager.instance().onActionBarHomeClicked();
		}
		// The home press is forwarded but still handed to the superclass, so this method does not
		// itself report it as consumed.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean shouldRetainInstance() {
		return false;
	}

	@Override
	public void setArgs(Bundle args) {
		this.args = args;
	}

	@Override
	public Bundle getArgs() {
		return args;
	}

	@Override
	public NavigableFragmentBackStackEntry getBackStackEntry() {
		return backStackEntry;
	}

	@Override
	public void setBackStackEntry(NavigableFragmentBackStackEntry backStackEntry) {
		this.backStackEntry = backStackEntry;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(BACK_STACK_ENTRY_KEY, backStackEntry);
		outState.putBundle(ARGS_KEY, args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {

			// Each key is checked first so that a saved state without it leaves the field as it
			// is; the key is removed once read.
			if (savedInstanceState.containsKey(BACK_STACK_ENTRY_KEY)) {
				backStackEntry = savedInstanceState.getParcelable(BACK_STACK_ENTRY_KEY);
				savedInstanceState.remove(BACK_STACK_ENTRY_KEY);
			}

			if (savedInstanceState.containsKey(ARGS_KEY)) {
				args = savedInstanceState.getBundle(ARGS_KEY);
				savedInstanceState.remove(ARGS_KEY);
			}
		}

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// every fragment starts with the custom action bar view disabled
		NavManager.instance().getActionBar().setDisplayShowCustomEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reports the fragment to NavManager on every resume, including a return from another
		// activity.
		NavManager.instance().fragmentResumed(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			// Showing a hidden fragment does not trigger onResume, so becoming visible is reported
			// separately here.
			NavManager.instance().fragmentShown(this);
		}
	}
}
